/*
 * Runs a staged check screen: a wifi check, an integrity check and then an app check, each shown
 * as a progress row that becomes a result row. onCreate binds the views and registers for
 * EventBus. It then starts AppHelper's background refresh, sets stage 1 and starts scanTimer.
 * AppLoadedEvent names then move stage forward; when scanTimer is null, the handler shows that
 * result and starts the next check. The static appIcon fills the header, and onDestroy unregisters
 * and cancels both timers.
 */
package com.pelsavio.billingsecurity.ui;

import app.guide.listener.DebouncedClickListener;

import app.log.AppGlobals;
import app.log.Logger2;

import app.manager.holder.ScanSettingsBinding;

import app.tutorial.ViewFinder;

import app.billing2.AppHelper;
import app.billing2.AppLoadedEvent;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.integrity.IntegrityHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.evrivo.ui.LaunchingClickListener;
import app.evrivo.ui.ScanCountDownTimer;

import app.sim.SimCheckTask;

import app.wifi.WifiProtectionChecker;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import scan.ScanTimeStore;

/**
 * Progress is held in stage plus two timers that are each given this activity. Example: stage goes
 * 1 after onCreate, 2 then 3 around the wifi result, 4 then 5 around the integrity result, and 6
 * when the app check finishes.
 */
public class EvriVoLaunchingActivity extends TrackedActivity {
    /**
     * These three fields are static and shared by every instance; only appIcon is read in this
     * file, in onCreate.
     */
    public static String appTitle;
    public static String appSummary;
    public static Drawable appIcon;
    public ScanSettingsBinding binding;
    /**
     * Holds the last value from WifiProtectionChecker.getWifiCheckResult, set in
     * showWifiCheckResult, and stays 0 until then.
     */
    public int networkType = 0;
    /**
     * 是否发现安全风险
     */
    public boolean threatFound = false;
    /**
     * 启动阶段
     */
    public int stage = 0;
    /**
     * 计时器变量
     */
    public ScanCountDownTimer scanTimer = null;
    /**
     * Kept apart from scanTimer: showAppCheckResult starts it with argument 1, while scanTimer is
     * built with argument 0. onDestroy cancels and nulls both.
     */
    public ScanCountDownTimer resultTimer = null;
    /**
     * 启动指定App
     */
    public final void launchApp(String pkg) {
        Intent appIntent = getPackageManager().getLaunchIntentForPackage(pkg);
        appIntent.addFlags(268435456);
        // A SecurityException from starting the target is caught and reported with a short toast
        // on the application context; other exceptions propagate to the caller.
        try {
            startActivity(appIntent);
        } catch (SecurityException e) {
            e.printStackTrace();
            Toast.makeText(AppGlobals.appContext, 2131886719, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 开始扫描计时器
     */
    public final void startScanTimer() {
        // Any running scan timer is cancelled and dropped first, so a single scanTimer from this
        // method runs at a time; onMessageEvent shows a result only while scanTimer is null.
        CountDownTimer countDownTimer = this.scanTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            this.scanTimer = null;
        }
        this.scanTimer = new ScanCountDownTimer(this, 0);
        this.scanTimer.start();
        Logger2.logInfo("scan timer start");
    }
    /**
     * 显示扫描结果
     */
    public final void showScanResult() {
        ((ProgressBar) this.binding.safetyNetProgress).setVisibility(View.GONE);
        // Hides the integrity progress row and shows its result row, then fills in the title.
        this.binding.safetyNetResult.setVisibility(View.VISIBLE);
        this.binding.safetyNetTitle.setText(2131887642);
        // The integrity outcome chooses the icon, the text and threatFound. When it passes, the
        // icon and text match the passing wifi and app results and threatFound is cleared. When it
        // fails, they match wifi cases 1 and 2 and threatFound is set.
        if (IntegrityHelper.isBasicIntegrity()) {
            this.binding.safetyNetIcon.setImageResource(2131231378);
            this.binding.safetyNetResultText.setText(2131887696);
            this.threatFound = false;
            return;
        }
        this.binding.safetyNetIcon.setImageResource(2131231379);
        this.binding.safetyNetResultText.setText(2131887692);
        this.threatFound = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this runs even before
        // super.onCreate.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        // Inflated with a null parent; the root becomes the content view once every required child
        // has been found.
        View inflate = getLayoutInflater().inflate(2131558788, null, false);
        // i always holds the ID about to be looked up. When a lookup returns null, the nested ifs
        // fall through to the end with i still naming the view that was missing.
        int i = 2131361906;
        // The children are looked up one at a time in a fixed order. Several are only checked for
        // presence and are not passed to the binding, but they still have to exist in the layout.
        LottieAnimationView lottieAnimationView = (LottieAnimationView) ViewFinder.findChildView(2131361906, inflate);
        if (lottieAnimationView != null) {
            i = 2131361907;
            LottieAnimationView lottieAnimationView2 = (LottieAnimationView) ViewFinder.findChildView(2131361907, inflate);
            if (lottieAnimationView2 != null) {
                i = 2131361919;
                if (((ImageView) ViewFinder.findChildView(2131361919, inflate)) != null) {
                    i = 2131361920;
                    if (((ImageView) ViewFinder.findChildView(2131361920, inflate)) != null) {
                        i = 2131361928;
                        ImageView imageView = (ImageView) ViewFinder.findChildView(2131361928, inflate);
                        if (imageView != null) {
                            i = 2131361929;
                            ImageView imageView2 = (ImageView) ViewFinder.findChildView(2131361929, inflate);
                            if (imageView2 != null) {
                                i = 2131362044;
                                if (((LinearLayout) ViewFinder.findChildView(2131362044, inflate)) != null) {
                                    i = 2131362064;
                                    Button button = (Button) ViewFinder.findChildView(2131362064, inflate);
                                    if (button != null) {
                                        i = 2131362084;
                                        Button button2 = (Button) ViewFinder.findChildView(2131362084, inflate);
                                        if (button2 != null) {
                                            i = 2131362462;
                                            FrameLayout frameLayout = (FrameLayout) ViewFinder.findChildView(2131362462, inflate);
                                            if (frameLayout != null) {
                                                i = 2131362463;
                                                FrameLayout frameLayout2 = (FrameLayout) ViewFinder.findChildView(2131362463, inflate);
                                                if (frameLayout2 != null) {
                                                    i = 2131362732;
                                                    ImageView imageView3 = (ImageView) ViewFinder.findChildView(2131362732, inflate);
                                                    if (imageView3 != null) {
                                                        i = 2131362778;
                                                        ImageView imageView4 = (ImageView) ViewFinder.findChildView(2131362778, inflate);
                                                        if (imageView4 != null) {
                                                            i = 2131362804;
                                                            ImageView imageView5 = (ImageView) ViewFinder.findChildView(2131362804, inflate);
                                                            if (imageView5 != null) {
                                                                i = 2131362927;
                                                                LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildView(2131362927, inflate);
                                                                if (linearLayout != null) {
                                                                    i = 2131362932;
                                                                    if (((LinearLayout) ViewFinder.findChildView(2131362932, inflate)) != null) {
                                                                        i = 2131362933;
                                                                        LinearLayout linearLayout2 = (LinearLayout) ViewFinder.findChildView(2131362933, inflate);
                                                                        if (linearLayout2 != null) {
                                                                            i = 2131362989;
                                                                            RelativeLayout relativeLayout = (RelativeLayout) ViewFinder.findChildView(2131362989, inflate);
                                                                            if (relativeLayout != null) {
                                                                                i = 2131362991;
                                                                                LinearLayout linearLayout3 = (LinearLayout) ViewFinder.findChildView(2131362991, inflate);
                                                                                if (linearLayout3 != null) {
                                                                                    i = 2131363033;
                                                                                    LinearLayout linearLayout4 = (LinearLayout) ViewFinder.findChildView(2131363033, inflate);
                                                                                    if (linearLayout4 != null) {
                                                                                        i = 2131363371;
                                                                                        ProgressBar progressBar = (ProgressBar) ViewFinder.findChildView(2131363371, inflate);
                                                                                        if (progressBar != null) {
                                                                                            i = 2131363372;
                                                                                            ProgressBar progressBar2 = (ProgressBar) ViewFinder.findChildView(2131363372, inflate);
                                                                                            if (progressBar2 != null) {
                                                                                                i = 2131363374;
                                                                                                ProgressBar progressBar3 = (ProgressBar) ViewFinder.findChildView(2131363374, inflate);
                                                                                                if (progressBar3 != null) {
                                                                                                    i = 2131363429;
                                                                                                    ImageView imageView6 = (ImageView) ViewFinder.findChildView(2131363429, inflate);
                                                                                                    if (imageView6 != null) {
                                                                                                        i = 2131363464;
                                                                                                        if (((RelativeLayout) ViewFinder.findChildView(2131363464, inflate)) != null) {
                                                                                                            i = 2131363534;
                                                                                                            if (((RelativeLayout) ViewFinder.findChildView(2131363534, inflate)) != null) {
                                                                                                                i = 2131363555;
                                                                                                                if (((RelativeLayout) ViewFinder.findChildView(2131363555, inflate)) != null) {
                                                                                                                    i = 2131363589;
                                                                                                                    ImageView imageView7 = (ImageView) ViewFinder.findChildView(2131363589, inflate);
                                                                                                                    if (imageView7 != null) {
                                                                                                                        i = 2131363965;
                                                                                                                        TextView textView = (TextView) ViewFinder.findChildView(2131363965, inflate);
                                                                                                                        if (textView != null) {
                                                                                                                            i = 2131363995;
                                                                                                                            TextView textView2 = (TextView) ViewFinder.findChildView(2131363995, inflate);
                                                                                                                            if (textView2 != null) {
                                                                                                                                i = 2131363997;
                                                                                                                                TextView textView3 = (TextView) ViewFinder.findChildView(2131363997, inflate);
                                                                                                                                if (textView3 != null) {
                                                                                                                                    i = 2131364179;
                                                                                                                                    TextView textView4 = (TextView) ViewFinder.findChildView(2131364179, inflate);
                                                                                                                                    if (textView4 != null) {
                                                                                                                                        i = 2131364180;
                                                                                                                                        TextView textView5 = (TextView) ViewFinder.findChildView(2131364180, inflate);
                                                                                                                                        if (textView5 != null) {
                                                                                                                                            i = 2131364185;
                                                                                                                                            TextView textView6 = (TextView) ViewFinder.findChildView(2131364185, inflate);
                                                                                                                                            if (textView6 != null) {
                                                                                                                                                i = 2131364186;
                                                                                                                                                TextView textView7 = (TextView) ViewFinder.findChildView(2131364186, inflate);
                                                                                                                                                if (textView7 != null) {
                                                                                                                                                    i = 2131364253;
                                                                                                                                                    TextView textView8 = (TextView) ViewFinder.findChildView(2131364253, inflate);
                                                                                                                                                    if (textView8 != null) {
                                                                                                                                                        i = 2131364323;
                                                                                                                                                        TextView textView9 = (TextView) ViewFinder.findChildView(2131364323, inflate);
                                                                                                                                                        if (textView9 != null) {
                                                                                                                                                            i = 2131364328;
                                                                                                                                                            TextView textView10 = (TextView) ViewFinder.findChildView(2131364328, inflate);
                                                                                                                                                            if (textView10 != null) {
                                                                                                                                                                // The root is cast to LinearLayout, so the layout's
                                                                                                                                                                // top-level view must be one. The 31 views that were
                                                                                                                                                                // kept go into ScanSettingsBinding in the order they
                                                                                                                                                                // were looked up.
                                                                                                                                                                this.binding = new ScanSettingsBinding(
                                                                                                                                                                        (LinearLayout) inflate, lottieAnimationView, lottieAnimationView2,
                                                                                                                                                                        imageView, imageView2, button, button2, frameLayout, frameLayout2,
                                                                                                                                                                        imageView3, imageView4, imageView5, linearLayout, linearLayout2,
                                                                                                                                                                        relativeLayout, linearLayout3, linearLayout4, progressBar, progressBar2,
                                                                                                                                                                        progressBar3, imageView6, imageView7, textView, textView2, textView3,
                                                                                                                                                                        textView4, textView5, textView6, textView7, textView8, textView9, textView10);
                                                                                                                                                                setContentView(inflate);
                                                                                                                                                                // The action bar is hidden only when one exists.
                                                                                                                                                                if (getSupportActionBar() != null) {
                                                                                                                                                                    getSupportActionBar().hide();
                                                                                                                                                                }
                                                                                                                                                                // Reads the static appIcon, so the header shows
                                                                                                                                                                // whatever was last stored there; a null clears the
                                                                                                                                                                // image.
                                                                                                                                                                this.binding.appIcon.setImageDrawable(appIcon);
                                                                                                                                                                // Three clickable views share
                                                                                                                                                                // LaunchingClickListener, told apart by the index 0,
                                                                                                                                                                // 1 or 2, and each is wrapped in
                                                                                                                                                                // DebouncedClickListener.
                                                                                                                                                                this.binding.headerAction.setOnClickListener(new
                                                                                                                                                                        DebouncedClickListener(new LaunchingClickListener(this, 0)));
                                                                                                                                                                ((Button) this.binding.primaryButton).setOnClickListener(new
                                                                                                                                                                        DebouncedClickListener(new LaunchingClickListener(this, 1)));
                                                                                                                                                                ((Button) this.binding.secondaryButton).setOnClickListener(new
                                                                                                                                                                        DebouncedClickListener(new LaunchingClickListener(this, 2)));

                                                                                                                                                                // Registering before the background refresh and the
                                                                                                                                                                // first scan timer start means events posted from
                                                                                                                                                                // then on reach onMessageEvent; onDestroy undoes
                                                                                                                                                                // this.
                                                                                                                                                                EventBus.getDefault().register(this);
                                                                                                                                                                AppHelper.getInstance().refreshInBackground(this);
                                                                                                                                                                // Stage 1 marks the first check as running; every
                                                                                                                                                                // later stage is set in onMessageEvent.
                                                                                                                                                                this.stage = 1;
                                                                                                                                                                startScanTimer();
                                                                                                                                                                // Records the scan start time under
                                                                                                                                                                // ScanTimeStore.lastScanKey as milliseconds since
                                                                                                                                                                // the epoch.
                                                                                                                                                                ScanTimeStore.prefs.putLong(ScanTimeStore.lastScanKey, System.currentTimeMillis());
                                                                                                                                                                return;
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a failed lookup. Example: if the first Button lookup returned null, i
        // still holds that button's ID, and its resource name goes into the exception message.
        String resourceName = inflate.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in onCreate. Cancelling and nulling both timers
        // keeps them from acting on this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        if (this.scanTimer != null) {
            this.scanTimer.cancel();
            this.scanTimer = null;
        }
        if (this.resultTimer != null) {
            this.resultTimer.cancel();
            this.resultTimer = null;
        }
    }

    /**
     * The Subscribe annotation delivers these on the main thread, so the view updates here are
     * made on the UI thread. Each finish event first sets its stage. Only when scanTimer is null
     * does it show that result and start the next step; otherwise only the stage changes in this
     * method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppLoadedEvent event) {
        String str = event.eventName;
        Logger2.logEvent("EvriVoLaunchingActivity", "onMessageEvent: ".concat(str));
        // A String switch compares with equals, so a null eventName would throw a
        // NullPointerException here.
        switch (str) {
            case "action_safetynet_finish":
                // Integrity finished: shows its result, starts a SimCheckTask on a new thread,
                // moves to stage 5, restarts the scan timer and switches the stage icon.
                this.stage = 4;
                if (this.scanTimer == null) {
                    showScanResult();
                    AppHelper.getInstance();
                    new Thread(new SimCheckTask(8)).start();
                    this.stage = 5;
                    startScanTimer();
                    ((ImageView) this.binding.stageIcon).setImageResource(2131231496);
                }
                break;
            // Stage 6 is the last stage set here. With no scan timer pending, the final result row
            // is shown and resultTimer is started.
            case "action_appcheck_finish":
                this.stage = 6;
                if (this.scanTimer == null) {
                    showAppCheckResult();
                    return;
                }
                break;
            case "action_evrivo_wifi_check_finish":
                // Wifi finished: shows its result, starts the integrity check through AppHelper,
                // moves to stage 3, restarts the scan timer and switches the stage icon.
                this.stage = 2;
                if (this.scanTimer == null) {
                    showWifiCheckResult();
                    AppHelper.getInstance();
                    AppHelper.startSafetyNetCheck(this);
                    this.stage = 3;
                    startScanTimer();
                    ((ImageView) this.binding.stageIcon).setImageResource(2131231497);
                    return;
                }
                break;
            // Event names that match none of the three cases are ignored.
            default:
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The animation source is set again on every resume, from the evrivo asset folder and
        // its JSON file.
        LottieAnimationView lottieAnimationView = (LottieAnimationView) this.binding.checkingAnimation;
        lottieAnimationView.setImageAssetsFolder("anim/evrivo/");
        lottieAnimationView.setAnimation("evrivo_checking.json");
        // With looping off, the animation plays once on each resume.
        lottieAnimationView.loop(false);
        lottieAnimationView.playAnimation();
    }

    /**
     * 显示应用检查结果
     */
    public final void showAppCheckResult() {
        ((ProgressBar) this.binding.appCheckProgress).setVisibility(View.GONE);
        ((LinearLayout) this.binding.appCheckResult).setVisibility(View.VISIBLE);
        // The title, icon, text and summary are fixed here and don't depend on any check outcome;
        // the icon and text are the same pair used for a passing integrity result.
        this.binding.appCheckTitle.setText(2131887699);
        this.binding.appCheckIcon.setImageResource(2131231378);
        this.binding.appCheckResultText.setText(2131887696);
        this.binding.appCheckSummary.setText(2131887701);
        // Any running resultTimer is cancelled before a new ScanCountDownTimer with argument 1
        // replaces it, so a single one runs at a time.
        if (this.resultTimer != null) {
            this.resultTimer.cancel();
            this.resultTimer = null;
        }
        this.resultTimer = new ScanCountDownTimer(this, 1);
        this.resultTimer.start();
        Logger2.logInfo("result timer start");
    }

    /**
     * 显示wifi检查结果
     */
    public final void showWifiCheckResult() {
        ((ProgressBar) this.binding.wifiProgress).setVisibility(View.GONE);
        ((LinearLayout) this.binding.wifiResult).setVisibility(View.VISIBLE);
        this.binding.wifiTitle.setText(2131887718);
        // The result is stored in networkType before the icon and text are chosen. Example: 1 or 2
        // get the same icon and text as a failed integrity check, 4 gets an icon and text of its
        // own, and any other value, including 0 and 3, gets the passing pair.
        this.networkType = WifiProtectionChecker.getWifiCheckResult(this);
        switch (this.networkType) {
            case 1:
            case 2:
                this.binding.wifiIcon.setImageResource(2131231379);
                this.binding.wifiResultText.setText(2131887692);
                break;
            case 4:
                this.binding.wifiIcon.setImageResource(2131231380);
                this.binding.wifiResultText.setText(2131887691);
                break;
            default:
                this.binding.wifiIcon.setImageResource(2131231378);
                this.binding.wifiResultText.setText(2131887696);
                break;
        }
    }
}
