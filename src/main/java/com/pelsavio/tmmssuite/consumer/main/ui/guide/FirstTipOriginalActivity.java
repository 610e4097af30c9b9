/*
 * Shows the first-run tips page over the main screen and records that the user has seen it.
 * onCreate opens the page only while the main entry activity is live, publishes itself in the
 * static instance field, and swaps one tip's text on devices with a hardware menu key. Closing
 * goes through a debounced listener, or through back press, which marks the tip seen;
 * onBackPressed and onDestroy both clear instance.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.guide;

import app.guide.listener.DebouncedClickListener;

import app.log.AppLog;

import app.guide.FirstTipCloseListener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

import app.prefs.PrefsHolder;

import app.util.AppUtils;

/**
 * 首次提示界面，仅在主页存在且未结束时显示。
 */
public class FirstTipOriginalActivity extends BaseActivity {
    public static final String logTag = AppLog.tagFor(FirstTipOriginalActivity.class);

    /**
     * Holds the page while it is open; it is null before onCreate passes the entry check and after
     * back press or destruction.
     */
    public static FirstTipOriginalActivity instance = null;

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        AppLog.debug(logTag, "Open the first time tips page...");
        AppUtils.applyScreenSettings(this);

        Activity entry = TmmsSuiteComMainEntry.getCurrentEntry();
        // Without a live main entry the page finishes at once, before setContentView and before
        // instance is set.
        if (entry == null || entry.isFinishing()) {
            finish();
            return;
        }

        instance = this;

        setContentView(2131558614);
        final Context context = getApplicationContext();
        TextView item_1_text_hidden_report = (TextView) findViewById(2131364093);
        TextView item_1_text_or_report = (TextView) findViewById(2131364095);

        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        // On devices with a permanent menu key, one text and the menu image are hidden and the
        // other text is shown instead.
        if (viewConfig.hasPermanentMenuKey()) {
            ImageView buttonMenuImageHide = (ImageView) findViewById(2131362721);
            item_1_text_hidden_report.setVisibility(View.GONE);
            buttonMenuImageHide.setVisibility(View.GONE);
            item_1_text_or_report.setVisibility(View.VISIBLE);
        }
        final Button imageButton = findViewById(2131362086);
        // The close action is FirstTipCloseListener, reached through a DebouncedClickListener
        // wrapper.
        imageButton.setOnClickListener(new DebouncedClickListener(new FirstTipCloseListener(this)));
    }

    @Override
    public final void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        AppLog.debug(logTag, "Close the first time tips page...");
        // Back press counts as seeing the tip, so it is recorded before finishing, and instance is
        // cleared now rather than later in onDestroy.
        PrefsHolder.markFirstTipSeen();
        finish();
        instance = null;
    }

}
