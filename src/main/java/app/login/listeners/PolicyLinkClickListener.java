/*
 * Opens a legal or policy page in an external viewer when a link on the welcome screen is tapped,
 * with one page per mode. Modes 0 to 2 get a URL from SecurityHelper.buildMoreDetailUrl using two
 * fixed string keys, and any other mode opens a fixed web address. Each branch sends an
 * ACTION_VIEW intent. If no app can handle it, the ActivityNotFoundException is only printed, so
 * the tap has no visible effect.
 */
package app.login.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.guard.SecurityHelper;

import com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity;

public final class PolicyLinkClickListener implements View.OnClickListener {
    /**
     * 0, 1 and 2 pick a URL built from keys; any other value opens the fixed address.
     */
    public final int mode;
    public final WelcomeActivity activity;

    public PolicyLinkClickListener(WelcomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.activity;

        switch (mode) {
            case 0:
                int i = WelcomeActivity.DEFAULT_CODE;
                // getClass() throws NullPointerException if the activity is null, which stops the
                // branch before the intent is built.
                context.getClass();
                Intent intent0 = new Intent("android.intent.action.VIEW");
                intent0.setData(Uri.parse(SecurityHelper.buildMoreDetailUrl(context, "GDPR", "LGLDataCollect")));
                // Catching ActivityNotFoundException keeps a device without a matching viewer from
                // crashing on the tap.
                try {
                    context.startActivity(intent0);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                break;

            case 1: {
                i = WelcomeActivity.DEFAULT_CODE;
                context.getClass();
                Intent intent1 = new Intent("android.intent.action.VIEW");
                intent1.setData(Uri.parse(SecurityHelper.buildMoreDetailUrl(context, "Full", "EULA")));
                try {
                    context.startActivity(intent1);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }

                break;
            }

            case 2: {
                i = WelcomeActivity.DEFAULT_CODE;
                context.getClass();
                Intent intent2 = new Intent("android.intent.action.VIEW");
                intent2.setData(Uri.parse(SecurityHelper.buildMoreDetailUrl(context, "Full", "LGLPriv")));
                try {
                    context.startActivity(intent2);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }

                break;
            }

            default: {
                i = WelcomeActivity.DEFAULT_CODE;
                context.getClass();
                Intent intent3 = new Intent("android.intent.action.VIEW");
                // Unlike the other branches, this URL is a constant and does not depend on the
                // context.
                intent3.setData(Uri.parse("https://www.vendor.example/ja_jp/about/legal/privacy-policy/handling.html"));
                try {
                    context.startActivity(intent3);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }

                break;
            }
        }
    }
}
