/*
 * Holds one view reference so it can be reused later.
 */
package app.crash;

import android.view.View;

public final class ViewHolder {
   public View view;
}
