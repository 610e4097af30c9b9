package com.pelsavio.vpn.providers.policy;

import android.content.Context;

import com.pelsavio.vpn.providers.ProviderManager;

/** Keeps the VPN policy list current through the periodic CheckPolicyTask. */
public class PolicyProvider implements ProviderManager.Provider {
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
        CheckPolicyTask.getInstance(context).startCheck();
    }

    /** Re-applies the latest policy list now; before init there is nothing to update. */
    public void update() {
        if (context == null) {
            throw new IllegalStateException("PolicyProvider not initialised");
        }
        CheckPolicyTask.getInstance(context).forceUpdate();
    }
}
