package app.whatsnew;

/** The log tag of the what's-new prompt of the main screen. */
public final class WhatsNewHelper {

    public static final String TAG = "WhatsNewHelper";

    private WhatsNewHelper() {
    }
}
