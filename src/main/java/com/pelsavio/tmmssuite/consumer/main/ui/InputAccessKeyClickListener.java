package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

/** The "input access key" link of SwitchAccountActivity: opens the access-key screen, as back does. */
public final class InputAccessKeyClickListener implements View.OnClickListener {
    public final SwitchAccountActivity activity;

    public InputAccessKeyClickListener(SwitchAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openInputAccessKey();
    }
}
