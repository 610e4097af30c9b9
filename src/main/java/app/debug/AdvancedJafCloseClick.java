/*
 * Finishes AdvancedJAFActivity when clicked and writes nothing, unlike the save handler, which
 * stores pending changes before it finishes.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

public final class AdvancedJafCloseClick implements android.view.View.OnClickListener {
    public final AdvancedJAFActivity activity;

    public AdvancedJafCloseClick(AdvancedJAFActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
