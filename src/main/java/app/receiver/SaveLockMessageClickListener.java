package app.receiver;

import com.pelsavio.tmmspersonal.R;

import android.view.View;
import android.widget.Toast;

import app.prefs.PrefsHolder;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.EditLockMessage;

/**
 * Saves the text typed in the lock-screen message field to preferences and closes the editor.
 *
 * <p>If the field is non-empty the text is stored as the {@code "MESSAGE"} preference
 * value via the app-wide {@link PrefsHolder}. If the field is empty a toast informs the user
 * and the activity finishes without saving.</p>
 */
public final class SaveLockMessageClickListener implements View.OnClickListener {

    public final EditLockMessage activity;

    public SaveLockMessageClickListener(EditLockMessage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditLockMessage activity = this.activity;
        String message = activity.messageEdit.getText().toString();
        // Only an empty field is refused; text made only of spaces counts as non-empty and is
        // saved.
        if (message.length() != 0) {
            PrefsHolder.prefs.putString("MESSAGE", message);
        } else {
            Toast.makeText(activity.getApplicationContext(),
                    R.string.antitheft_locking_message_empty,
                    Toast.LENGTH_LONG).show();
        }
        // The editor closes in both branches, so an empty entry leaves the stored "MESSAGE" value
        // unchanged.
        activity.finish();
    }
}
