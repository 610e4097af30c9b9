/*
 * Shows a dialog offering to add a shortcut, with close and yes buttons, each wired through a
 * debouncer to its own click handler. For five language codes, onCreate stacks the buttons
 * vertically. showIfNeeded starts the dialog unless the tip is disabled, and first records that it
 * was auto-shown. BoastActivity reads that record, so it does not open the tip again.
 */
package com.pelsavio.optimizer.ui;

import com.pelsavio.tmmspersonal.R;

import app.debug.ShortcutTipCloseClick;
import app.debug.ShortcutTipOpenClick;
import app.guide.listener.DebouncedClickListener;
import app.log.AppGlobals;
import app.prefs.PrefsHolder;
import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.pelsavio.tmmssuite.tracker.BaseActivity;

import java.util.Locale;

public class ShortcutTipActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_shortcut_tip_layout);
        AppUtils.initDialogWindow(this);

        View closeButton = findViewById(R.id.btn_close);
        View yesButton = findViewById(R.id.btn_yes);

        String language = Locale.getDefault().getLanguage();
        // For these five languages the buttons are stacked: the container turns vertical, the
        // facing side margins are set to 0, and a 6 dp top margin separates the yes button.
        if ("ru".equalsIgnoreCase(language)
                || "it".equalsIgnoreCase(language)
                || "nl".equalsIgnoreCase(language)
                || "de".equalsIgnoreCase(language)
                || "es".equalsIgnoreCase(language)) {
            LinearLayout linearContainer = findViewById(R.id.shortcut_tip_container);
            linearContainer.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.MarginLayoutParams closeButtonLayoutParams = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
            closeButtonLayoutParams.rightMargin = 0;
            closeButton.setLayoutParams(closeButtonLayoutParams);
            ViewGroup.MarginLayoutParams yesButtonLayoutParams = (ViewGroup.MarginLayoutParams) yesButton.getLayoutParams();
            yesButtonLayoutParams.leftMargin = 0;
            yesButtonLayoutParams.topMargin = AppUtils.dpToPx(AppGlobals.appContext, 6.0f);
            yesButton.setLayoutParams(yesButtonLayoutParams);
        }

        closeButton.setOnClickListener(new DebouncedClickListener(new ShortcutTipCloseClick(this)));
        yesButton.setOnClickListener(new DebouncedClickListener(new ShortcutTipOpenClick(this)));
    }

    public static void showIfNeeded(Context context) {
        // The auto-shown flag is written only when the tip is actually launched. While the tip is
        // disabled nothing is recorded, and callers keep checking.
        if (!AppUtils.isShortcutTipDisabled()) {
            PrefsHolder.prefs.putBoolean("system_tuner_shortcut_tip_auto_shown", true);
            Intent intent = new Intent(context, ShortcutTipActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        }
    }
}
