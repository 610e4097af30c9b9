/*
 * Click listener on a CloudVpnActivity button; onClick gets a LayoutInflater for the activity and
 * does nothing more.
 */
package com.pelsavio.vpn.demo.activity;

import android.view.LayoutInflater;
import android.view.View;

final class DeleteUntrustListClickListener implements android.view.View.OnClickListener {
	
    DeleteUntrustListClickListener(CloudVpnActivity cloudvpnactivity) {
        activity = cloudvpnactivity;
    }

    public void onClick(View view) {  
        LayoutInflater factory = LayoutInflater.from(activity); 
    }

    final CloudVpnActivity activity;
}
