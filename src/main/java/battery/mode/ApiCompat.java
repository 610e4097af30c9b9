/*
 * Static helpers that each forward their arguments to one Android framework call, so callers get a
 * plain static entry point for each newer API. None keeps any state.
 */
package battery.mode;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.media.MediaDescription;
import android.net.Uri;
import android.security.keystore.KeyGenParameterSpec;
import android.telephony.SmsMessage;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;

import com.pelsavio.tmmssuite.antimalware.ui.calmerix.SafeInstaller;

import java.math.BigInteger;

public abstract class ApiCompat {
    public static Notification.Action.Builder createActionBuilder(Icon icon, CharSequence charSequence, PendingIntent pendingIntent) {
        return new Notification.Action.Builder(icon, charSequence, pendingIntent);
    }

    /**
     * Sets the key certificate's serial number to 1 and returns the same builder, so the call can
     * sit inside a builder chain.
     */
    public static KeyGenParameterSpec.Builder withSerialNumberOne(KeyGenParameterSpec.Builder builder) {
        return builder.setCertificateSerialNumber(BigInteger.ONE);
    }

    /**
     * The format string comes first here but second in createFromPdu, so the two arguments are
     * swapped when forwarded.
     */
    public static SmsMessage createSmsMessage(String str, byte[] bArr) {
        return SmsMessage.createFromPdu(bArr, str);
    }

    public static void setMediaUri(MediaDescription.Builder builder, Uri uri) {
        builder.setMediaUri(uri);
    }

    public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic textDirectionHeuristic) {
        builder.setTextDirection(textDirectionHeuristic);
    }

    /**
     * Always uses request code 100, so the permission result callback has to match that value.
     */
    public static void requestPermissions(SafeInstaller safeInstaller, String[] strArr) {
        safeInstaller.requestPermissions(strArr, 100);
    }
}
