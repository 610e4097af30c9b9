// Stand-in for NiceSpinner's selection listener (org.angmarch.views, JitPack only, not served here).
package org.angmarch.views;

import android.view.View;

public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
