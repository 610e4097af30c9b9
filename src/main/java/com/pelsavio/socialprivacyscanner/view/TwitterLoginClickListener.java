/*
 * Dispatches TwitterLoginFragment view clicks to static handlers by mode. The order differs from
 * FacebookLoginClickListener: 0 dismisses the connection issue, 1 handles the promise dialog, and
 * any other value signs in.
 */
package com.pelsavio.socialprivacyscanner.view;

import android.view.View;

public final class TwitterLoginClickListener implements View.OnClickListener {
    public final int mode;
    public final TwitterLoginFragment fragment;

    public TwitterLoginClickListener(TwitterLoginFragment twitterLoginFragment, int mode) {
        this.mode = mode;
        this.fragment = twitterLoginFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        switch (this.mode) {
            case 0:
                TwitterLoginFragment.onConnectionIssueDismissClick(this.fragment, it);
                return;
            case 1:
                TwitterLoginFragment.onPromiseDialogClick(this.fragment, it);
                return;
            default:
                TwitterLoginFragment.onSignInClick(this.fragment, it);
                return;
        }
    }
}
