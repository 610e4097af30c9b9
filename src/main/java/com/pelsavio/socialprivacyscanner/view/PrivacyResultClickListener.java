/*
 * Routes clicks from PrivacyResultFragment views to that fragment's static handlers by a fixed
 * mode: 0 rescans, 1 logs out, and every other value dismisses the privacy hint. The stored
 * fragment lets the static handlers act on that instance.
 */
package com.pelsavio.socialprivacyscanner.view;

import android.view.View;

public final class PrivacyResultClickListener implements View.OnClickListener {
    public final int mode;
    public final PrivacyResultFragment fragment;

    public PrivacyResultClickListener(PrivacyResultFragment privacyResultFragment, int mode) {
        this.mode = mode;
        this.fragment = privacyResultFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        switch (this.mode) {
            case 0:
                PrivacyResultFragment.onRescanClick(this.fragment, it);
                return;
            case 1:
                PrivacyResultFragment.onLogoutClick(this.fragment, it);
                return;
            default:
                PrivacyResultFragment.dismissPrivacyHint(this.fragment, it);
                return;
        }
    }
}
