package app.receiver;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import app.packages.LoginSuccessEvent;
import push.RegistrationResultEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import strings.StringUtils2;
import app.log.Logger2;

/**
 * Callback for the result of registering the device for push messages.
 *
 * <p>Both results dismiss the progress dialog and call
 * {@link LostDeviceProtectionActivity#updateLocationSetting()}. On failure an error dialog is
 * shown for the {@link LoginSuccessEvent#errorCode} of the result.</p>
 */
public final class RegistrationResultCallback implements Function1 {

    public final int mode;
    public final LostDeviceProtectionActivity activity;

    public RegistrationResultCallback(LostDeviceProtectionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg) {
        LostDeviceProtectionActivity a = this.activity;
        switch (mode) {
            // Mode 0 expects a RegistrationResultEvent and any other mode a LoginSuccessEvent; an argument
            // of the wrong type throws ClassCastException.
            case 0: {
                RegistrationResultEvent registrationResult = (RegistrationResultEvent) arg;
                Logger2.debug(LostDeviceProtectionActivity.LOG_TAG, "register C2DM sucessfully");
                if (a.progressDialog != null) {
                    // A dismiss that throws still clears the field, so progressDialog is null
                    // after either path.
                    try {
                        a.progressDialog.dismiss();
                        a.progressDialog = null;
                    } catch (Exception e) {
                        a.progressDialog = null;
                    }
                }
                // The location setting is refreshed on both success and failure.
                a.updateLocationSetting();
                return Unit.INSTANCE;
            }
            default: {
                LoginSuccessEvent loginSuccessEvent = (LoginSuccessEvent) arg;
                // The code comes as text; one that is not a number shows the default dialog.
                int errorCode;
                try {
                    errorCode = Integer.parseInt(loginSuccessEvent.errorCode);
                } catch (NumberFormatException e) {
                    errorCode = -1;
                }
                Logger2.error(LostDeviceProtectionActivity.LOG_TAG, StringUtils2.withPrefix(errorCode, "regiset c2dm err:"));
                if (a.progressDialog != null) {
                    try {
                        a.progressDialog.dismiss();
                        a.progressDialog = null;
                    } catch (Exception e) {
                        a.progressDialog = null;
                    }
                }
                a.updateLocationSetting();
                // Error codes map to dialog ids with different numbers. For example, 1003 shows
                // dialog 1001 and 1004 shows 1002. Codes 1001, 1002 and any unlisted code share
                // dialog 1003, and 1006 and 1007 share dialog 1005.
                switch (errorCode) {
                    case 1001:
                        a.showDialog(1003);
                        break;
                    case 1002:
                        a.showDialog(1003);
                        break;
                    case 1003:
                        a.showDialog(1001);
                        break;
                    case 1004:
                        a.showDialog(1002);
                        break;
                    case 1005:
                        a.showDialog(1004);
                        break;
                    case 1006:
                        a.showDialog(1005);
                        break;
                    case 1007:
                        a.showDialog(1005);
                        break;
                    default:
                        a.showDialog(1003);
                        break;
                }
                // This flag is cleared only on failure, after the dialog has been requested.
                a.shouldCheckSettings = false;
                return Unit.INSTANCE;
            }
        }
    }
}
