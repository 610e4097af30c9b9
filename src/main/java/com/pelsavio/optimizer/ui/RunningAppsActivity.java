/*
 * Lists running apps and cleans or force-stops the ones the user selects. Intent extras pick the
 * mode. forceStop survives only if the accessibility service is enabled and, outside auto mode on
 * API above 23, overlay permission is granted. While scanState is 1, onStart calls startScan.
 * startScan either runs a full scan on a background thread or loads a single package and posts
 * messages 100, 200 and 300 to the handler. updateState logs each state and reconfigures the
 * action button. In autoOptimize mode the window is hidden, the clean click happens on its own,
 * and the activity finishes once cleaning is done.
 */
package com.pelsavio.optimizer.ui;

import com.pelsavio.tmmspersonal.R;

import app.hub2.ReceiverRegistrar;
import app.debug.AppEntry;
import app.debug.AppListAdapter;
import app.debug.AppMemoryCleaner;
import app.debug.OptimizeClickListener;
import app.debug.OverlayTask;
import app.debug.RetryClickListener;
import app.dialog.ItemClickListener;
import app.dispatch.TaskRunner;
import app.guide.listener.DebouncedClickListener;
import app.log.Logger2;
import app.messages.DispatchHandler;
import app.permission.util.SystemUtils;
import app.receiver.CallStateListener;
import app.receiver.MultiActionReceiver;
import s.f;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.B1_2;

import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RunningAppsActivity extends TrackedMenuActivity {
    /**
     * Takes the codes 1 to 6 named in updateState. It starts at 1 (WAITING) and startScan moves it
     * to 2.
     */
    public int scanState = 1;
    public AppMemoryCleaner scanThread = null;
    public boolean forceStop = false;
    public boolean autoOptimize = false;
    public static final int DEFAULT_MODE = 0;
    public String checkingPackage = null;
    public String finishedToast = null;
    /**
     * Built in the constructor. In force-stop mode, its e field holds the scan thread.
     */
    public final B1_2 dialogState;
    public final ArrayList appItems = new ArrayList();
    public long startTime = 0;
    public Button actionButton;
    public View emptyView;
    public ListView appList;
    public AppListAdapter appAdapter;
    public int cleanedCount = 0;
    public int totalCount = 0;
    public float progress = 0;
    public DispatchHandler handler;
    /**
     * Each listener is created once. updateState wraps it in a new DebouncedClickListener every
     * time it is attached.
     */
    public final OptimizeClickListener cleanClickListener = new OptimizeClickListener(this);
    public final RetryClickListener scanClickListener = new RetryClickListener(this);
    public boolean resultShown = false;
    public boolean optimizing = false;
    public boolean useAppFreezeData = false;
    public int pendingCount = 0;
    public final MultiActionReceiver screenReceiver = new MultiActionReceiver(RunningAppsActivity.this, 19);
    public final CallStateListener phoneStateListener = new CallStateListener(RunningAppsActivity.this, 2);

    public RunningAppsActivity() {
        B1_2 state = new B1_2();
        state.b = null;
        state.a = null;
        state.c = null;
        state.d = Boolean.FALSE;
        dialogState = state;
    }

    /**
     * Sets only use_force_stop. Every other extra read in onCreate falls back to false or null.
     */
    public static void start(Context context, boolean useForceStop) {
        Intent intent = new Intent(context, RunningAppsActivity.class);
        intent.putExtra("use_force_stop", useForceStop);
        context.startActivity(intent);
    }

    public final void reportProgress(boolean enabled, float translation, String progress) {
        // SDK_INT never exceeds 100000 on a real release, so the overlay is posted when forceStop
        // is set and accessibility is enabled, which is re-checked on each call.
        if (android.os.Build.VERSION.SDK_INT <= 100000 && forceStop && TmA11yService.isAccessibilityServiceEnabled(this)) {
            try {
                this.runOnUiThread(new OverlayTask(this, enabled, translation, progress));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new DispatchHandler(this, 8);
        scanState = 1;
        appAdapter = new AppListAdapter(this, appItems);
        Intent intent = getIntent();
        checkingPackage = intent.getStringExtra("checking_pkg");
        finishedToast = intent.getStringExtra("checking_finished_toast");
        autoOptimize = intent.getBooleanExtra("auto_optimize", false);
        forceStop = intent.getBooleanExtra("use_force_stop", false);
        useAppFreezeData = intent.getBooleanExtra("use_app_freeze_data", false);
        // Narrows the mode. For example, if the extra is true but accessibility is off, forceStop
        // becomes false, the plain clean mode is used and no receiver is registered.
        forceStop = forceStop && TmA11yService.isAccessibilityServiceEnabled(this);
        if (!autoOptimize && android.os.Build.VERSION.SDK_INT > 23) {
            forceStop = forceStop && SystemUtils.canDrawOverlays(this);
        }
        // The screen receiver is registered only in force-stop mode. onDestroy unregisters it
        // under the same test, so forceStop must not change between the two.
        if (forceStop) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // From API 33 on, registration goes through ReceiverRegistrar instead of the plain call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ReceiverRegistrar.register(this, screenReceiver, filter);
            } else {
                registerReceiver(screenReceiver, filter);
            }
        }
        setContentView(R.layout.a_ramsaver_main);
        getSupportActionBar().setTitle(forceStop ? R.string.clean_now : R.string.string_add_whitelist);
        TextView textView = findViewById(R.id.tv_force_mode_uninstall);
        textView.setText(forceStop ? R.string.force_stop_use_secure : R.string.force_stop_ad_message);
        if (!forceStop) {
            textView.setVisibility(View.GONE);
        }

        this.actionButton = findViewById(R.id.button_action);
        this.emptyView = findViewById(R.id.nothing_view);
        this.appList = findViewById(R.id.app_list);
        this.appList.setOnItemClickListener(new ItemClickListener(this, 1));
        if (forceStop) {
            // The force-stop cleaner gets this activity and true as extra arguments, and is also
            // stored in dialogState.e.
            scanThread = new AppMemoryCleaner(this, this, true, null, handler);
            this.dialogState.e = scanThread;
            this.actionButton.setText(R.string.force_stop_button_finish);
        } else {
            scanThread = new AppMemoryCleaner(this, null, false, null, handler);
        }
        // returnToOptimizer is cleared in auto mode, and the window is made fully transparent so
        // the run happens without visible UI.
        scanThread.returnToOptimizer = !autoOptimize;
        if (autoOptimize) {
            getWindow().getDecorView().setAlpha(0f);
        }


        new WeakReference<>(this);
        // TelephonyManager.listen can throw SecurityException when the phone-state permission is
        // missing. Catching it lets onCreate finish without call-state updates.
        try {
            ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // With app-freeze data, the clean action fires right away with a null view instead of
        // waiting for a tap.
        if (useAppFreezeData) {
            cleanClickListener.onClick(null);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger2.debug("RunningAppsActivity", "onDestroy");

        if (forceStop) {
            unregisterReceiver(screenReceiver);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        TelephonyManager telephonymanager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonymanager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the force-stop thread is alive, back is consumed, so the user cannot leave
        // mid-run.
        if (keyCode == KeyEvent.KEYCODE_BACK && forceStop && scanThread != null && scanThread.isAlive()) {
            Logger2.info("RunningAppsActivity", "Force Stopping, ignore the back key");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Only the WAITING state triggers a scan. In any later state, returning to the screen just
        // re-attaches the adapter and keeps the earlier results.
        if (this.scanState == 1) {
            try {
                this.startScan();
            } catch (Exception exception) {
                // scan failures are ignored here
            }
        } else {
            this.appList.setAdapter(this.appAdapter);
        }
    }

    public final void startScan() {
        this.appItems.clear();
        // The adapter is disabled and cleared while a scan is under way.
        this.appAdapter.disabled = true;
        this.appAdapter.notifyDataSetChanged();
        this.appAdapter.notifyDataSetChanged();
        // The assignment inside the call sets scanState to 2 and reconfigures the button in one
        // step.
        this.updateState(this.scanState = 2);
        // With no target package, the full scan runs on a new thread through TaskRunner. Otherwise
        // one package is loaded on the calling thread, and the three messages reach the handler in
        // the order they are posted.
        if (TextUtils.isEmpty(checkingPackage)) {
            AppMemoryCleaner cleaner = this.scanThread;
            new Thread(new TaskRunner(cleaner, 21)).start();
            return;
        }
        handler.obtainMessage(100, null).sendToTarget();

        AppEntry appEntry = scanThread.loadAppInfo(checkingPackage, false);
        handler.obtainMessage(200, appEntry).sendToTarget();
        handler.obtainMessage(300, appEntry).sendToTarget();
    }

    public final void updateState(int state) {
        String stateString;
        switch (state) {
            case 1:
                stateString = "WAITING";
                break;

            case 2:
                stateString = "SCANNING";
                break;

            case 3:
                stateString = "FINISHED_SCAN";
                break;

            case 4:
                stateString = "CLEANNING";
                break;

            case 5:
                stateString = "FINISHED_CLEAN";
                break;

            case 6:
                stateString = "UN_OPTIMIZEABLE";
                break;

            default:
                // throw null raises NullPointerException, so any state outside 1 to 6 aborts the
                // call.
                throw null;
        }

        Logger2.debug("RunningAppsActivity", "Memory State:".concat(stateString));

        // The second switch keys on f.d(state), not on state, so its case numbers need not match
        // the state codes above.
        switch (f.d(state)) {
            case 1:
                // Case 1 attaches the retry listener but leaves the button disabled and grey.
                actionButton.setOnClickListener(new DebouncedClickListener(scanClickListener));
                actionButton.setEnabled(false);
                actionButton.setTextColor(getResources().getColor(R.color.text_gray));
                actionButton.setText(R.string.resfishing);
                appList.setAdapter(appAdapter);
                break;

            case 2:
                // The clean button is enabled only while at least one app is checked.
                if (appAdapter.getCheckedItems().size() <= 0) {
                    actionButton.setEnabled(false);
                    actionButton.setTextColor(getResources().getColor(R.color.text_gray));
                } else {
                    actionButton.setEnabled(true);
                    actionButton.setTextColor(getResources().getColor(R.color.set_blue_color));
                }
                actionButton.setText(forceStop ? R.string.force_stop_button_finish : R.string.cleannow);
                actionButton.setOnClickListener(new DebouncedClickListener(cleanClickListener));
                appList.setAdapter(appAdapter);
                // Auto mode presses clean itself, which is how the hidden run goes on without the
                // user.
                if (autoOptimize) {
                    this.cleanClickListener.onClick(actionButton);
                }
                break;

            case 5:
                // The toast uses the application context, so it still shows after finish().
                if (autoOptimize) {
                    finish();
                    if (!TextUtils.isEmpty(finishedToast)) {
                        Toast.makeText(getApplicationContext(), finishedToast, Toast.LENGTH_LONG).show();
                    }
                }

                // These lines run even after finish() in auto mode, leaving the button disabled
                // and grey.
                actionButton.setEnabled(false);
                actionButton.setText(forceStop ? R.string.force_stop_button_finish : R.string.cleannow);
                actionButton.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }
}
