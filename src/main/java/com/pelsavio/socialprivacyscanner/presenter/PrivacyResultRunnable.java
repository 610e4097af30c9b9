/*
 * A Runnable that calls a static PrivacyResultPresenter method with the captured activity and
 * presenter. It calls runAddPrivacyConcerns for classId 0 and runAddFixedRecords for any other id.
 * The id is fixed at construction, so each instance always takes the same branch.
 */
package com.pelsavio.socialprivacyscanner.presenter;

import androidx.fragment.app.FragmentActivity;

public final class PrivacyResultRunnable implements Runnable {
    public final int classId;
    public final FragmentActivity activity;
    public final PrivacyResultPresenter mPresenter;

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                PrivacyResultPresenter.runAddPrivacyConcerns(this.activity, this.mPresenter);
                return;
            default:
                PrivacyResultPresenter.runAddFixedRecords(this.activity, this.mPresenter);
                return;
        }
    }

    public PrivacyResultRunnable(FragmentActivity fragmentActivity, PrivacyResultPresenter privacyResultPresenter, int i) {
        this.classId = i;
        this.activity = fragmentActivity;
        this.mPresenter = privacyResultPresenter;
    }
}
