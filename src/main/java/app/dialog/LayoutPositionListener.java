/*
 * Positions guide overlays once the view tree has been laid out, picking the screen by a mode
 * fixed at construction. Modes 0 and 1 place a pointer icon under a switch, offset by half its
 * controller width, and drop a tip panel just below the switch. Mode 2 lines up a lock hint icon
 * and title with a shared point. Any other mode computes that point from a parental-controls view.
 * The point lives in the static ParentalControlsActivity.holeLocation, so the default mode must
 * have run before mode 2 reads it. Each branch then unregisters the listener, so a registration
 * acts on one layout pass only.
 */
package app.dialog;

import com.pelsavio.tmmspersonal.R;

import android.view.View;
import android.view.ViewTreeObserver;

import com.pelsavio.tmmssuite.consumer.parentalControls.page.HintLockSettingActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ParentalControlsActivity;

import app.receiver.LostDeviceProtectionFragment;

final public class LayoutPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final public int mode;
    final public Object target;
    /**
     * The observer this listener was added to, kept so the listener can remove itself afterwards.
     */
    final public ViewTreeObserver observer;

    public LayoutPositionListener(Object obj, ViewTreeObserver viewTreeObserver, int i) {
        mode = i;
        target = obj;
        observer = viewTreeObserver;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        int left;
        int left3;
        int top;
        int top2;
        ViewTreeObserver viewTreeObserver;
        ViewTreeObserver viewTreeObserver2;
        switch (this.mode) {
            case 0:
                LdpSettingsPage ldpSettingsPage = (LdpSettingsPage) target;
                // A visible prompt above the options pushes them down, so its top is added to the
                // y value. A hidden prompt adds 0.
                int top3 = ldpSettingsPage.adminPromptLayout.isShown() ? ldpSettingsPage.adminPromptLayout.getTop() : 0;
                if (ldpSettingsPage.cameraOptionLayout != null) {
                    left3 = ldpSettingsPage.cameraOptionLayout.getLeft();
                    top2 = ldpSettingsPage.cameraOptionLayout.getTop() + top3;
                } else {
                    left3 = 0;
                    top2 = top3;
                }
                if (ldpSettingsPage.cameraSwitch != null) {
                    // Example: option layout left 16 and top 100, prompt top 40, switch left 200,
                    // controller width 60, top 10, height 30. That gives x = 16+200+30 = 246 and y
                    // = 100+40+10+30 = 180. A 24-wide icon is set to x 234 so its centre sits on
                    // 246. Integer halving truncates odd widths.
                    left3 += (ldpSettingsPage.cameraSwitch.getLeft() + (ldpSettingsPage.cameraSwitch.getControllerWidth() / 2));
                    top2 += ldpSettingsPage.cameraSwitch.getTop() + ldpSettingsPage.cameraSwitch.getHeight();
                }
                if (ldpSettingsPage.helpIcon != null) {
                    ldpSettingsPage.helpIcon.setX(left3 - (ldpSettingsPage.helpIcon.getWidth() / 2));
                }
                if (ldpSettingsPage.tipLayout != null) {
                    ldpSettingsPage.tipLayout.setY(top2);
                }
                viewTreeObserver = observer;
                viewTreeObserver2 = viewTreeObserver;
                // Removing after the first pass stops repositioning on every later layout. isAlive
                // is checked because calling a dead observer throws IllegalStateException.
                if (viewTreeObserver2.isAlive()) {
                    viewTreeObserver2.removeGlobalOnLayoutListener(this);
                    return;
                }
                return;
            case 1:
                LostDeviceProtectionFragment lostDeviceProtectionFragment = (LostDeviceProtectionFragment) target;
                // Same calculation as mode 0, using the fragment's permission prompt, header,
                // locate switch, guide icon and guide layout.
                int top4 = lostDeviceProtectionFragment.permissionPromptLayout.isShown() ? lostDeviceProtectionFragment.permissionPromptLayout.getTop() : 0;
                if (lostDeviceProtectionFragment.headerLayout != null) {
                    left = lostDeviceProtectionFragment.headerLayout.getLeft();
                    top = lostDeviceProtectionFragment.headerLayout.getTop() + top4;
                } else {
                    left = 0;
                    top = top4;
                }
                if (lostDeviceProtectionFragment.locateSwitch != null) {
                    left += (lostDeviceProtectionFragment.locateSwitch.getLeft() + (lostDeviceProtectionFragment.locateSwitch.getControllerWidth() / 2));
                    top += lostDeviceProtectionFragment.locateSwitch.getTop() + lostDeviceProtectionFragment.locateSwitch.getHeight();
                }
                if (lostDeviceProtectionFragment.guideIcon != null) {
                    lostDeviceProtectionFragment.guideIcon.setX(left - (lostDeviceProtectionFragment.guideIcon.getWidth() / 2));
                }
                if (lostDeviceProtectionFragment.guideLayout != null) {
                    lostDeviceProtectionFragment.guideLayout.setY(top);
                }
                viewTreeObserver = observer;
                viewTreeObserver2 = viewTreeObserver;
                if (viewTreeObserver2.isAlive()) {
                    viewTreeObserver2.removeGlobalOnLayoutListener(this);
                    return;
                }
                return;
            case 2:
                HintLockSettingActivity hintLockSettingActivity = (HintLockSettingActivity) target;
                int[] iArr = ParentalControlsActivity.holeLocation;
                int i = iArr[0];
                View imageView = hintLockSettingActivity.iconView;
                // The icon is moved so its centre sits on the shared x, and the title is shifted
                // by the same distance. Example: x 300, icon width 40, icon left 100 gives a shift
                // of 300-20-100 = 180. The icon goes to x 280 and the title to its left plus 180.
                float width = ((i - (imageView.getWidth() / 2)) - imageView.getLeft());
                View imageView2 = hintLockSettingActivity.iconView;
                imageView2.setX(iArr[0] - (imageView2.getWidth() / 2));
                View lockTextView = hintLockSettingActivity.titleText;
                lockTextView.setX(lockTextView.getLeft() + width);
                viewTreeObserver = observer;
                viewTreeObserver2 = viewTreeObserver;
                if (viewTreeObserver2.isAlive()) {
                    viewTreeObserver2.removeGlobalOnLayoutListener(this);
                    return;
                }
                return;
            default:
                View findViewById = ((ParentalControlsActivity) target).findViewById(R.id.permission_group);
                if (findViewById != null) {
                    // getLocationOnScreen writes the view's top-left into holeLocation. x is then
                    // moved to the horizontal centre, while y stays at the top edge. If the view
                    // is absent, the earlier values are left unchanged.
                    findViewById.getLocationOnScreen(ParentalControlsActivity.holeLocation);
                    int[] iArr2 = ParentalControlsActivity.holeLocation;
                    iArr2[0] = iArr2[0] + (findViewById.getWidth() / 2);
                }
                viewTreeObserver = observer;
                viewTreeObserver2 = viewTreeObserver;
                if (viewTreeObserver2.isAlive()) {
                    viewTreeObserver2.removeGlobalOnLayoutListener(this);
                    return;
                }
                return;
        }
    }
}
