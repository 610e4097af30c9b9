/*
 * Shows a transparent overlay for a home-screen shortcut and starts a background memory pass.
 * onCreate uses static timestamps to decide which badges appear and collects eight icon and label
 * views. It then starts the slide-in animation at the first pre-draw, positioned from the intent's
 * source bounds, and reads the available memory. onStart starts a new AppMemoryCleaner each time
 * it runs, with memory measurement off and results going to trackingHandler, and records a
 * tracking event.
 */
package com.pelsavio.optimizer.ui;

import com.pelsavio.tmmspersonal.R;

import app.debug.AnimationEndListener;
import app.debug.AppMemoryCleaner;
import app.debug.PreDrawLayoutListener;
import app.hub2.DeviceUtils;
import app.log.Logger2;
import app.messages.DispatchHandler;
import app.util.AppUtils;

import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public class MemoryShortCutActivity extends BaseActivity {

    /**
     * The static timestamps live for as long as the process does, so they carry over between
     * openings of this screen.
     */
    public static long lastCleanTime = 0;
    public static long lastBoostTime = 0;

    public RelativeLayout animationLayer = null;

    /**
     * labels and items are parallel arrays of eight ids each. Slot i in displays takes items[i],
     * and slot i in itemViews takes labels[i].
     */
    public final int[] labels = new int[]{R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4,
            R.id.name_1, R.id.name_2, R.id.name_3, R.id.name_4};
    public final int[] items = new int[]{R.id.icon_01, R.id.icon_02, R.id.icon_03, R.id.icon_04,
            R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4};

    public View topBadge, bottomBadge, contentView, loadingView, footerView;
    public View rootView;
    public final ImageView[] displays = new ImageView[8];
    public final View[] itemViews = new View[8];
    public PackageManager packageManager;
    public int index = 0;
    public final DispatchHandler trackingHandler = new DispatchHandler(MemoryShortCutActivity.this, 7);

    public long memoryUsage = 0;

    public boolean showCleanup = false;
    public boolean showBoost = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        Logger2.debug("MemoryShortCutActivity", "onCreate");
        setContentView(R.layout.memory_shortcut_main_layout);
        AppUtils.setupWindow(this);

        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.flags = param.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        getWindow().setAttributes(param);

        long now = System.currentTimeMillis();
        // 30*60*1000 is 1,800,000 ms, or 30 minutes. For example, a first open at time t shows
        // cleanup; an open at t+10 min does not; an open at t+31 min shows it and resets the
        // timestamp.
        if (now - lastCleanTime >= 30 * 60 * 1000) {
            showCleanup = true;
            lastCleanTime = now;
        }

        // This holds whenever the clock has not moved back past the stored time, so showBoost is
        // set on practically every open.
        if (now - lastBoostTime >= 0) {
            showBoost = true;
            lastBoostTime = now;
        }

        packageManager = AppUtils.getPackageManager();
        rootView = findViewById(R.id.root_view);
        rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
        animationLayer = (RelativeLayout) findViewById(R.id.custome_spin_indeterminate_layout);
        topBadge = findViewById(R.id.top_background);
        bottomBadge = findViewById(R.id.bottom_background);
        contentView = findViewById(R.id.view_item_container);
        footerView = findViewById(R.id.footer_button);

        loadingView = findViewById(R.id.progress_custom_layout);
        for (int i = 0; i < items.length; i++) {
            ImageView e = (ImageView) findViewById(items[i]);
            displays[i] = e;
            View item = (View) findViewById(labels[i]);
            itemViews[i] = item;
        }

        loadingView.setVisibility(View.INVISIBLE);
        // Both badges are hidden only when neither cleanup nor boost is due.
        if (!showBoost && !showCleanup) {
            bottomBadge.setVisibility(View.GONE);
            topBadge.setVisibility(View.GONE);
        }

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_list);
        anim.setAnimationListener(new AnimationEndListener(this, 1));

        // getSourceBounds is null when the launcher gives no bounds. The value is passed on to the
        // pre-draw listener unchanged.
        Rect AnimationRect = getIntent().getSourceBounds();
        animationLayer.getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this, AnimationRect, anim, 0));
        memoryUsage = DeviceUtils.getAvailableMemory(getApplicationContext());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger2.debug("MemoryShortCutActivity", "onDestroy");
    }

    @Override
    public final void onStart() {
        super.onStart();
        Logger2.debug("MemoryShortCutActivity", "onStart");
        // Runs on every onStart, so each return to the foreground starts another cleaner thread.
        AppMemoryCleaner cleaner = new AppMemoryCleaner(this, null, false, null, trackingHandler);
        cleaner.measureMemory = false;
        cleaner.start();

        FireBaseTracker.getInstance(this).trackSystemTunerShortCutOpt();
    }
}
