package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.e_2;

public final class AnalyticsClickListener implements View.OnClickListener {
    public final MainUiHost mainUi;

    public AnalyticsClickListener(MainUiHost mainUi) {
        this.mainUi = mainUi;
    }

    @Override
    public void onClick(View view) {
        Context context = mainUi.context;

        e_2.p(context, "TMMS_main");
    }
}
