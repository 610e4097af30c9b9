/*
 * Plain holder that pairs a list item view with its position, title and timestamp.
 */
package app.info;

import android.view.View;

public final class AppViewHolder {
  public long timestamp;
  public View itemView;
  public int position;
  public String title;
}
