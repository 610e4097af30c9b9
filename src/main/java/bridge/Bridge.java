package bridge;

import android.view.View;

/** Hides a view and takes it out of the layout. */
public final class Bridge {

    public Bridge() {
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
