/*
 * Click listener that closes the hint-lock setting activity it was built with. The mode given at
 * construction picks a switch branch, but all four branches (0, 1, 2 and any other value) end the
 * same way by calling finish() on that activity. Changing the mode therefore does not change what
 * the user sees.
 */
package app.lock.ui;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.parentalControls.page.HintLockSettingActivity;

public final class HintLockFinishClickListener implements View.OnClickListener {
    public final int mode;
    public final HintLockSettingActivity activity;

    public HintLockFinishClickListener(HintLockSettingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                int hintType = HintLockSettingActivity.DEFAULT_HINT_TYPE;
                activity.finish();
                return;
            }
            case 1: {
                int hintType2 = HintLockSettingActivity.DEFAULT_HINT_TYPE;
                activity.finish();
                return;
            }
            case 2: {
                int hintType3 = HintLockSettingActivity.DEFAULT_HINT_TYPE;
                activity.finish();
                return;
            }
            default: {
                int hintType4 = HintLockSettingActivity.DEFAULT_HINT_TYPE;
                activity.finish();
                return;
            }
        }
    }
}
