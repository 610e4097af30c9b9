/*
 * Finishes ShortcutTipActivity when clicked, doing nothing else before it closes.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.ShortcutTipActivity;

public final class ShortcutTipCloseClick implements android.view.View.OnClickListener {
    public final ShortcutTipActivity activity;

    public ShortcutTipCloseClick(ShortcutTipActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
