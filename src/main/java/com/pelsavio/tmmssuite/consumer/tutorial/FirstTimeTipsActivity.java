/*
 * Shows a one-time tips screen on top of the main entry screen. The screen uses a Roboto font and
 * adapts its hint to devices with a hardware menu key. onCreate opens the screen only if the main
 * entry activity exists and is not finishing; it then stores itself in the static instance so
 * finishExisting can close it from elsewhere. The Done button and Back both go through closePage,
 * which marks the tips as shown in AppSettings and then finishes. closePage, onDestroy and
 * finishExisting each clear the static reference.
 */
package com.pelsavio.tmmssuite.consumer.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.socialprivacyscanner.util.StringUtil;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.LogTagUtil;

public class FirstTimeTipsActivity extends BaseActivity {
    final private static String logTag = LogTagUtil.makeTag(FirstTimeTipsActivity.class);

    /**
     * The live tips screen, or null. It is set only after onCreate passes its main-entry check.
     */
    private static FirstTimeTipsActivity instance = null;

    /**
     * Locked on the class, so two callers cannot both finish the same instance. The reference is
     * cleared even when the activity was already finishing.
     */
    public synchronized static void finishExisting() {
        if (instance != null && !instance.isFinishing()) {
            instance.finish();
        }
        instance = null;
    }

    @SuppressLint("NewApi")
    private void initViews() {
        setContentView(R.layout.first_time_tips);

        Context ctx = getApplicationContext();
        Typeface typeface = StringUtil.getRobotoRegularFont(ctx);

        TextView tvWelcome = (TextView)findViewById(R.id.tv_welcome);
        TextView tvTmms = (TextView)findViewById(R.id.tv_tmms_intro);
        TextView tvPressMenu = (TextView)findViewById(R.id.tv_menu_assist);
        TextView tvPressMenuNoOverflow = (TextView)findViewById(R.id.tv_menu_assist_no_overflow);
        tvWelcome.setTypeface(typeface);
        tvTmms.setTypeface(typeface);
        tvPressMenu.setTypeface(typeface);
        tvPressMenuNoOverflow.setTypeface(typeface);

        // hasPermanentMenuKey needs API 14. Older devices keep false and therefore show the
        // overflow-icon hint.
        boolean hasMenuKey = false;
        if (Build.VERSION.SDK_INT >= 14) {
            ViewConfiguration viewConfig = ViewConfiguration.get(ctx);
            hasMenuKey = viewConfig.hasPermanentMenuKey();
        }
        // With a hardware menu key, the overflow icon and its text are hidden and the no-overflow
        // text is shown instead.
        if (hasMenuKey) {
            ImageView menuOverflow = (ImageView)findViewById(R.id.iv_bar_overflow);
            tvPressMenu.setVisibility(View.GONE);
            menuOverflow.setVisibility(View.GONE);
            tvPressMenuNoOverflow.setVisibility(View.VISIBLE);
        }

        Button tipsDone = (Button)findViewById(R.id.btn_tips_done);
        tipsDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    private void closePage() {
        Logger.info(logTag, "Close the first time tips page...");
        // Setting the flag here means the Done button and Back both mark the tips as seen.
        AppSettings.setFirstTimeTipsShown();
        finish();
        instance = null;
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info(logTag, "Open the first time tips page...");
        ActivityHelper.initActivity(this);
        Activity mainEntry = TmmsSuiteComMainEntry.getCurrentEntry();
        // With no live main entry, the activity closes before it inflates views or registers
        // itself in instance.
        if (mainEntry == null ||
            (mainEntry != null && mainEntry.isFinishing())) {
            finish();
            return;
        }
        instance = this;

        initViews();
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
