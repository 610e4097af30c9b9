package styling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/** Window set-up shared by overlay and dialog-like activities, and app launching by package. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Untitled, full-screen window for a tips overlay; call before setContentView. */
    public static void applyWindowFlags(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Transparent window background, so the screen below shows through the overlay. */
    public static void applyTheme(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Dialog-like activity: full width, content height. */
    public static void initActivity(Activity activity) {
        activity.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /** Starts the launcher activity of packageName; returns false when it has none. */
    public static boolean doStartAppWithPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
