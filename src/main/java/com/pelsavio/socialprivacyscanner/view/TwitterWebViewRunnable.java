/*
 * Runnable form of three TwitterWebViewFragment callbacks, chosen by mode. 0 runs the login
 * callback, 1 the script-object callback, and any other mode the script-object done callback, each
 * receiving the stored fragment.
 */
package com.pelsavio.socialprivacyscanner.view;

public final class TwitterWebViewRunnable implements Runnable {
    public final int mode;
    public final TwitterWebViewFragment fragment;

    public TwitterWebViewRunnable(TwitterWebViewFragment twitterWebViewFragment, int mode) {
        this.mode = mode;
        this.fragment = twitterWebViewFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                TwitterWebViewFragment$loginTW$1.onLoginCallback(this.fragment);
                return;
            case 1:
                TwitterWebViewFragment$setupLoginWV$JsObject.onJsCallback(this.fragment);
                return;
            default:
                TwitterWebViewFragment$setupLoginWV$JsObject.onJsCallbackDone(this.fragment);
                return;
        }
    }
}
