/*
 * Runs one memory-clean pass on screen and then shows its result. onCreate wires two helpers to
 * layout views: a RowAnimator drives the progress header and a BoastResultView drives the result
 * screen, and each is backed by a DispatchHandler. pendingStart, set in onCreate and consumed in
 * onResume, decides whether onResume starts an AppMemoryCleaner thread. That thread gets the
 * static pendingItems list and this activity's handler. onDestroy cancels animations, flags the
 * thread as cancelled, empties both handlers' queues and drops the static state and the result
 * view's activity reference.
 */
package com.pelsavio.optimizer.ui;

import com.pelsavio.tmmspersonal.R;

import app.debug.AppMemoryCleaner;
import app.debug.BoastCancelListener;
import app.debug.BoastResultView;
import app.guide.listener.DebouncedClickListener;
import app.log.Logger2;
import app.manager.holder.RowAnimator;
import app.messages.DispatchHandler;
import app.prefs.PrefsHolder;
import app.receiver.ClickDispatcher;
import app.report.listener.ActivityMessageHandler;
import androidx.appcompat.app.ActionBar;
import app.util.AppUtils;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.ArrayList;

public class BoastActivity extends TrackedActivity {
    /**
     * Static, so shared by every instance. It is passed as-is to the cleaner in onResume and set
     * to null in onDestroy, so a later instance sees null unless it is filled again before the
     * pass starts.
     */
    public static ArrayList pendingItems;
    public static ActivityMessageHandler sharedState;
    public DispatchHandler handler;
    public RowAnimator progressPanel;
    public BoastResultView dialogPanel;
    /**
     * Stays null until onResume starts a pass. onDestroy stops the thread only by setting its
     * cancelled flag, so the thread must check that flag itself.
     */
    public AppMemoryCleaner killThread = null;
    public long startTime = 0;
    public int progressStep = 0;
    /**
     * True while a clean pass still has to be started. onResume clears it before starting the
     * thread, so later resumes of the same instance do not start a second thread.
     */
    public boolean pendingStart = false;

    public boolean forceStop = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_memory_kills);
        ActionBar supportActionBar = getSupportActionBar();
        // ORing in 16, the value of ActionBar.DISPLAY_SHOW_CUSTOM, keeps the existing display
        // options and adds custom-view display.
        supportActionBar.setDisplayOptions(supportActionBar.getDisplayOptions() | 16);
        supportActionBar.show();
        supportActionBar.setDisplayHomeAsUpEnabled(false);
        supportActionBar.setTitle(null);

        forceStop = getIntent().getBooleanExtra("use_force_stop", false);

        this.handler = new DispatchHandler(this, 5);
        // Every view field is set from the layout before resetState runs, because resetState works
        // on these views.
        RowAnimator progressController = new RowAnimator();
        progressController.innerPanel = null;
        progressController.titleText = null;
        progressController.subtitleText = null;
        progressController.panelTwo = null;
        progressController.cancelButton = null;
        progressController.activity = this;
        progressController.boastLayout = findViewById(R.id.boastLayout);
        progressController.innerPanel = findViewById(R.id.normalview);
        progressController.animated = findViewById(R.id.header_area);
        progressController.panelTwo = findViewById(R.id.circleview);
        progressController.subtitleText = (TextView) findViewById(R.id.percent_text);
        progressController.titleText = (TextView) findViewById(R.id.status_text);
        progressController.cancelButton = findViewById(R.id.btnWifi);
        progressController.backgroundOne = findViewById(R.id.bg_content_layout);
        progressController.backgroundTwo = findViewById(R.id.card_layout);
        progressController.resetState();
        this.progressPanel = progressController;

        BoastResultView progressAdapter = new BoastResultView();
        // The result view gets its own DispatchHandler. onDestroy clears that handler separately
        // from the activity's handler.
        progressAdapter.dialog = new DispatchHandler(progressAdapter, 6);
        progressAdapter.activity = this;
        progressAdapter.footer = findViewById(R.id.finish_layout);
        progressAdapter.resultLayout = progressAdapter.activity.findViewById(R.id.result_layout);
        progressAdapter.container = progressAdapter.activity.findViewById(R.id.optimize_layout);
        progressAdapter.titleView = (TextView) progressAdapter.activity.findViewById(R.id.title_text);
        progressAdapter.subtitleView = (TextView) progressAdapter.activity.findViewById(R.id.header_text);
        progressAdapter.durationText = (TextView) progressAdapter.activity.findViewById(R.id.time_message);
        progressAdapter.memoryText = (TextView) progressAdapter.activity.findViewById(R.id.memory_message);
        progressAdapter.batteryText = (TextView) progressAdapter.activity.findViewById(R.id.bat_message);
        progressAdapter.bottomView = progressAdapter.activity.findViewById(R.id.button_center);
        progressAdapter.rightView = progressAdapter.activity.findViewById(R.id.button_right);
        Button exitButton = (Button) progressAdapter.activity.findViewById(R.id.button_left);
        exitButton.setOnClickListener(new DebouncedClickListener(new ClickDispatcher(progressAdapter, 8)));
        this.dialogPanel = progressAdapter;

        // On first creation (no saved state) a pass always starts. After a recreate with saved
        // state, a pass starts again only if isPortaitOnly() returns true.
        pendingStart = isPortaitOnly() || savedInstanceState == null;

        AppUtils.setVisibility(4, this.progressPanel.cancelButton);
        progressController = this.progressPanel;
        // The cancel button's clicks go through the debouncer to a BoastCancelListener bound to
        // this activity.
        BoastCancelListener cancelListener = new BoastCancelListener(this);
        progressController.cancelButton.setOnClickListener(new DebouncedClickListener(cancelListener));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.progressPanel.cancelAnimations();
        sharedState = null;
        pendingItems = null;
        if (killThread != null) {
            Logger2.log("KillProcessThread cancel");
            killThread.cancelled = true;
        }
        // The shortcut tip opens only when the result view is not finished and the tip has not
        // been auto-shown yet. showIfNeeded sets that same preference, so the tip appears at most
        // once through this path.
        if (!dialogPanel.finished && !PrefsHolder.prefs.getBoolean("system_tuner_shortcut_tip_auto_shown", false)) {
            ShortcutTipActivity.showIfNeeded(this);
        }
        // Pending messages are removed so none reach this activity after it is destroyed. The
        // handler is then nulled.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (dialogPanel.dialog != null) {
            dialogPanel.dialog.removeCallbacksAndMessages(null);
            dialogPanel.dialog = null;
        }
        // Breaks the link from the result view back to the destroyed activity.
        dialogPanel.activity = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pendingStart) {
            pendingStart = false;
            // The cleaner gets the static item list and this activity's handler, which it reports
            // to while it runs.
            killThread = new AppMemoryCleaner(this, null, false, pendingItems, handler);
            killThread.start();
            progressPanel.animateIn(100);
        }
    }
}
