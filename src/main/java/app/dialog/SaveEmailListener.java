/*
 * Validates the typed notification email address. A valid address is stored under
 * "snoop_camera_email_address" and the screen closes; otherwise a long toast appears and the
 * screen stays open.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.EditEmailAddressActivity;

import app.prefs.PrefsHolder;
import app.util.AppUtils;

final public class SaveEmailListener implements View.OnClickListener {
    final public EditEmailAddressActivity activity;

    public SaveEmailListener(EditEmailAddressActivity editEmailAddressActivity) {
        activity = editEmailAddressActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        EditEmailAddressActivity editEmailAddressActivity;
        String b;
        Toast makeText;
        editEmailAddressActivity = activity;
        b = editEmailAddressActivity.emailField.getText().toString();
        // Empty input and malformed input each get their own toast message.
        if (!TextUtils.isEmpty(b)) {
            if (b.matches("^(?=.{6,80}$)([A-Za-z0-9_\\-]+[\\.])*[A-Za-z0-9_\\-]+@([A-Za-z0-9_\\-]+)\\.([A-Za-z0-9_\\-]+[\\.]?)*([A-Za-z0-9_\\-]*[A-Za-z][A-Za-z])$")) {
                PrefsHolder.mmkv.putString("snoop_camera_email_address", b);
                editEmailAddressActivity.finish();
                return;
            }
            makeText = Toast.makeText(editEmailAddressActivity.getApplicationContext(), 2131887237, 1);
        } else {
            makeText = Toast.makeText(editEmailAddressActivity.getApplicationContext(), 2131888357, 1);
        }
        makeText.show();
    }
}
