/*
 * Routes a click to one of three static FacebookLoginFragment handlers, chosen by the mode fixed
 * at construction, so one listener class serves several views of the same fragment instance.
 */
package com.pelsavio.socialprivacyscanner.view;

import android.view.View;

public final class FacebookLoginClickListener implements View.OnClickListener {
    public final int mode;
    public final FacebookLoginFragment fragment;

    public FacebookLoginClickListener(FacebookLoginFragment facebookLoginFragment, int mode) {
        this.mode = mode;
        this.fragment = facebookLoginFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        // Mode 0 signs in and 1 dismisses the connection issue; any other value, not only 2, shows
        // the promise dialog.
        switch (this.mode) {
            case 0:
                FacebookLoginFragment.onSignInClicked(this.fragment, it);
                return;
            case 1:
                FacebookLoginFragment.dismissConnectionIssue(this.fragment, it);
                return;
            default:
                FacebookLoginFragment.showPromiseDialog(this.fragment, it);
                return;
        }
    }
}
