package app.evrivo.ui;

import android.view.View;

import com.pelsavio.billingsecurity.ui.EvriVoActivity;

/**
 * Click handler on EvriVoActivity. Both action values create the shortcut, so the action number
 * makes no difference to the result.
 */
public final class EvriVoClickListener implements View.OnClickListener {
    public final int action;
    public final EvriVoActivity activity;

    public EvriVoClickListener(EvriVoActivity evriVoActivity, int i) {
        this.action = i;
        this.activity = evriVoActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EvriVoActivity evriVoActivity = this.activity;
        switch (this.action) {
            case 0:
                String str = EvriVoActivity.TAG;
                evriVoActivity.createShortcut();
                return;
            default:
                String str2 = EvriVoActivity.TAG;
                evriVoActivity.createShortcut();
                return;
        }
    }
}
