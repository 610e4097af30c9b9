package app.receiver;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.EditLockMessage;

/**
 * Cancels the lock-message editor without saving any changes.
 *
 * <p>Simply finishes the {@link EditLockMessage} activity.</p>
 */
public final class CancelEditClickListener implements View.OnClickListener {

    public final EditLockMessage activity;

    public CancelEditClickListener(EditLockMessage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing typed in messageEdit is written, so the stored "MESSAGE" value stays as it was.
        activity.finish();
    }
}
