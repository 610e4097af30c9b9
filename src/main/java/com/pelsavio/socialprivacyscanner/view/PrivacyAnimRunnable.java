/*
 * Runnable that either starts the push-up animation of a PrivacyResultAnimController (mode 0) or
 * runs the AU task of a PrivacyScannerMainEntry (any other mode).
 */
package com.pelsavio.socialprivacyscanner.view;

public final class PrivacyAnimRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public PrivacyAnimRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The untyped target is cast only when run, so it must be the class that matches the mode.
        switch (this.mode) {
            case 0:
                PrivacyResultFragment.PrivacyResultAnimController.startPushUpAnim((PrivacyResultFragment.PrivacyResultAnimController) this.target);
                return;
            default:
                PrivacyScannerMainEntry$auProcessHandler$mAUTask$1.runAuTask((PrivacyScannerMainEntry) this.target);
                return;
        }
    }
}
