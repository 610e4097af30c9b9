/*
 * Runnable that runs one deferred step on a PrivacyResultFragment, picked by mode. 0 finishes a
 * delayed update, 1 handles layout readiness, 2 handles the error-dialog timeout, 3 calls
 * logoutTwitter, and any other value retries the delayed update.
 */
package com.pelsavio.socialprivacyscanner.view;

public final class PrivacyResultRunnable implements Runnable {
    public final int mode;
    public final PrivacyResultFragment fragment;

    public PrivacyResultRunnable(PrivacyResultFragment privacyResultFragment, int mode) {
        this.mode = mode;
        this.fragment = privacyResultFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Because default catches every value other than 0 to 3, an unexpected mode triggers a
        // retry of the delayed update rather than failing.
        switch (this.mode) {
            case 0:
                PrivacyResultFragment.onDelayedUpdateFinish(this.fragment);
                return;
            case 1:
                PrivacyResultFragment.onLayoutReady(this.fragment);
                return;
            case 2:
                PrivacyResultFragment.onErrorDialogTimeout(this.fragment);
                return;
            case 3:
                PrivacyResultFragment.logoutTwitter(this.fragment);
                return;
            default:
                PrivacyResultFragment.onDelayedUpdateRetry(this.fragment);
                return;
        }
    }
}
