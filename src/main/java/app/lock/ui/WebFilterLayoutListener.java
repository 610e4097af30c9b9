/*
 * One-shot global-layout listener that positions overlay views of a WebsiteFilterFragment once the
 * layout has sizes. Mode 0 centres the warning icon over the enable switch; every other mode
 * centres the marker icon and places the tutorial layout just below the switch. Both branches
 * unregister from the ViewTreeObserver they were given, so each registration runs once.
 */
package app.lock.ui;

import android.view.ViewTreeObserver;

public final class WebFilterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final WebsiteFilterFragment fragment;
    public final ViewTreeObserver observer;
    public final int mode;

    public WebFilterLayoutListener(WebsiteFilterFragment f, ViewTreeObserver vto, int m) {
        fragment = f;
        observer = vto;
        mode = m;
    }

    @Override
    public final void onGlobalLayout() {
        switch (mode) {
            // Adds up view offsets. For example: warningLayout top 100 when shown, container left
            // 16 and top 40, switch left 200, top 30, height 60 and controller width 80. Then mx =
            // 16 + 200 + 40 = 256 and my = 100 + 40 + 30 + 60 = 230. A 24 px marker gets x 244 and
            // the tutorial gets y 230.
            default: {
                WebsiteFilterFragment f = fragment;
                int mx = 0;
                int my = 0;
                if (f.warningLayout.isShown()) {
                    my = f.warningLayout.getTop();
                }
                if (f.levelContainer != null) {
                    mx = f.levelContainer.getLeft();
                    my = my + f.levelContainer.getTop();
                }
                if (f.enableSwitch != null) {
                    mx = mx + f.enableSwitch.getLeft()
                            + (int) (f.enableSwitch.getControllerWidth() / 2);
                    my = my + f.enableSwitch.getTop()
                            + f.enableSwitch.getHeight();
                }
                if (f.markerIcon != null) {
                    f.markerIcon.setX((float) (mx - (int) (f.markerIcon.getWidth() / 2)));
                }
                if (f.tutorialLayout != null) {
                    f.tutorialLayout.setY((float) my);
                }
                // Removing the listener here stops repositioning on every later layout pass; an
                // observer that is no longer alive cannot be used, hence the check.
                if (observer.isAlive()) {
                    observer.removeGlobalOnLayoutListener(this);
                }
                break;
            }
            // Example: content left 0, container left 16, switch left 200 and width 100 give x =
            // 266. A 40 px warning icon then gets x 246, so its centre sits over the switch's
            // midpoint.
            case 0: {
                WebsiteFilterFragment f2 = fragment;
                int x = 0;
                if (f2.contentLayout != null) {
                    x = f2.contentLayout.getLeft();
                }
                if (f2.levelContainer != null) {
                    x = x + f2.levelContainer.getLeft();
                }
                if (f2.enableSwitch != null) {
                    x = x + f2.enableSwitch.getLeft()
                            + (int) (f2.enableSwitch.getWidth() / 2);
                }
                if (f2.warningIcon != null) {
                    f2.warningIcon.setX((float) (x - (int) (f2.warningIcon.getWidth() / 2)));
                }
                if (observer.isAlive()) {
                    observer.removeGlobalOnLayoutListener(this);
                }
                break;
            }
        }
    }
}
