/*
 * Click handler that asks its SwitchAccountActivity to open the access key input, whichever view
 * was clicked.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

public final class SwitchAccountClickListener implements View.OnClickListener {
    public final SwitchAccountActivity activity;

    public SwitchAccountClickListener(SwitchAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openInputAccessKey();
    }
}
