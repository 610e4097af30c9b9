/*
 * A click listener whose onClick reads AppConstants.DEFAULT_KEY into a local and does nothing
 * else.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

import app.task4.AppConstants;

public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        String value = AppConstants.DEFAULT_KEY;
    }
}
