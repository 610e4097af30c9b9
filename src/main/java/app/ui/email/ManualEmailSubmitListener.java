/*
 * Validates the address typed into ManualAddEmailAddress and saves it through
 * EmailStore.replaceEmail in place of the activity's original email. Invalid input shows a toast
 * and keeps the screen open. Success, an unchanged address, or the empty-input case in edit mode
 * closes it.
 */
package app.ui.email;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.settings.ui.ManualAddEmailAddress;

import emaildata.EmailStore;

import java.util.regex.Pattern;

public final class ManualEmailSubmitListener implements View.OnClickListener {
    public final ManualAddEmailAddress activity;

    public ManualEmailSubmitListener(ManualAddEmailAddress activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ManualAddEmailAddress activity = this.activity;
        String email = activity.emailField.getText().toString();
        if (!Pattern.compile("^([\\w\\-]+)([\\w\\.\\-]*)@([\\w\\-]+)\\.([\\w\\-]*)\\w+([-.]\\w+)*$").matcher(email).find()) {
            if (!activity.editMode || !"".equals(email)) {
                ManualAddEmailAddress.showToast(activity, 2131886840);
                return;
            }
            // Empty input in edit mode alternates the entry between "fake1" and "fake2"
            activity.emailStore.getClass();
            if (EmailStore.emails.contains("fake1")) {
                EmailStore emailStore = activity.emailStore;
                String originalEmail = activity.email;
                emailStore.getClass();
                EmailStore.replaceEmail(originalEmail, "fake2");
            } else {
                EmailStore emailStore = activity.emailStore;
                String originalEmail = activity.email;
                emailStore.getClass();
                EmailStore.replaceEmail(originalEmail, "fake1");
            }
            activity.finish();
            return;
        }
        if (email.equals(activity.email)) {
            activity.finish();
            return;
        }
        // Each getClass() call only forces a null check on emailStore, because replaceEmail and
        // emails are static.
        EmailStore emailStore = activity.emailStore;
        String originalEmail = activity.email;
        emailStore.getClass();
        // -2 and -1 are failure codes with distinct toasts that leave the screen open; any other
        // value counts as success.
        int result = EmailStore.replaceEmail(originalEmail, email);
        if (result == -2) {
            ManualAddEmailAddress.showToast(activity, 2131886838);
            return;
        }
        if (result == -1) {
            ManualAddEmailAddress.showToast(activity, 2131886839);
            return;
        }
        ManualAddEmailAddress.showToast(activity, 2131887600);
        activity.finish();
    }
}
