/*
 * Click listener that CloudVpnActivity attaches to one of its buttons; it keeps the activity, but
 * its onClick does nothing.
 */
package com.pelsavio.vpn.demo.activity;

import android.view.View;

final class AddUntrustListClickListener implements android.view.View.OnClickListener {
	
    AddUntrustListClickListener(CloudVpnActivity cloudvpnactivity) {
        activity = cloudvpnactivity;
    }

    public void onClick(View view) {
    }

    final CloudVpnActivity activity;
}
