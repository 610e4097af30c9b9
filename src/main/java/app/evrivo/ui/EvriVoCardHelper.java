/*
 * Drives the pay guard card and its prompt bubbles in a host activity, using that activity's scan
 * results, stored preferences and permission state. The constructor looks up the views, caps the
 * title widths and wires the click listeners. onResumeRefresh runs refreshState and then overrides
 * its layout for missing permissions, a disabled feature or the prompt to show. refreshState picks
 * the card row from the host's scan code and flags, and computes riskCount. promptTime is shared
 * with the two dismiss listeners, which raise and persist it, so each dismissal moves the next
 * refresh on to the next prompt.
 */
package app.evrivo.ui;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import app.billing2.BillingAppHelper;
import app.guide.listener.DebouncedClickListener;
import app.log.Logger2;
import app.task.DispatchTask;
import app.util.AppUtils;
import app.wifi.WifiProtectionChecker;
import com.pelsavio.billingsecurity.ui.EvriVoActivity;
import com.pelsavio.billingsecurity.ui.EvriVoShortCutActivity;
import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.consumer.R;
import app.prefs.PrefsHolder;

/**
 * Binds the pay guard card views for either EvriVoActivity or EvriVoShortCutActivity.
 * isShortcut must match the real activity type, because refreshState casts by it.
 */
public final class EvriVoCardHelper {
    /**
     * Count shown on the card. refreshState resets it to 0 only when the risk row is chosen;
     * otherwise it keeps its last value.
     */
    public int riskCount = 0;
    public boolean isShortcut = false;
    /**
     * Handler() without a looper argument binds to the constructing thread's looper, so the helper
     * must be built on a looper thread. It runs the delayed ripple tasks.
     */
    public final Handler handler = new Handler();
    public FragmentActivity activity;
    /**
     * Both prompt layouts are set only when isShortcut is false and stay null otherwise, so each
     * use here sits behind a !isShortcut check.
     */
    public RelativeLayout firstPromptLayout;
    public RelativeLayout secondPromptLayout;
    public final RelativeLayout contentLayout;
    public final RelativeLayout riskCard;
    public final LinearLayout approvedLayout;
    public final LinearLayout trustedWifiLayout;
    public final LinearLayout shortcutLayout;
    public final TextView riskCountText;
    public final RelativeLayout permissionLayout;
    public final ImageView shortcutArrow;

    public final TextView emptyText;
    public final AppCompatTextView approvedText;
    public final AppCompatTextView trustedWifiText;
    public final AppCompatTextView shortcutText;
    public final ImageView rippleImage1;
    public final ImageView rippleImage2;
    public final ImageView rippleImage3;
    /**
     * Copy of the evrivo_prompt_time preference, -1 when unset. It is reloaded in onResumeRefresh
     * and raised by the dismiss listeners, which also write it back.
     */
    public int promptTime;
    public ImageView secondPromptClose;
    public TextView secondPromptText;
    /**
     * Limits the ripple animation to one start per helper, however often refreshState runs.
     */
    public boolean rippleStarted = false;
    public static final String logTag = Logger2.makeTag(EvriVoCardHelper.class);

    public EvriVoCardHelper(FragmentActivity activity, boolean isShortcut) {
        this.isShortcut = false;
        this.activity = activity;
        this.isShortcut = isShortcut;

        this.promptTime = PrefsHolder.prefs.getInt("evrivo_prompt_time", -1);

        this.permissionLayout = this.activity.findViewById(R.id.permission_layout);
        ((TextView) this.permissionLayout.findViewById(R.id.permission_guide_text)).setText(R.string.evrivo_permission_bubble_info);

        this.contentLayout = this.activity.findViewById(R.id.content_layout);
        this.approvedLayout = this.activity.findViewById(R.id.approved_layout);
        this.trustedWifiLayout = this.activity.findViewById(R.id.trusted_wifi_layout);
        this.shortcutLayout = this.activity.findViewById(R.id.shortcut_layout);
        this.rippleImage1 = this.activity.findViewById(R.id.iv_ripple1);
        this.rippleImage2 = this.activity.findViewById(R.id.iv_ripple2);
        this.rippleImage3 = this.activity.findViewById(R.id.iv_ripple3);

        this.riskCountText = this.activity.findViewById(R.id.risk_count_text);
        this.approvedText = this.approvedLayout.findViewById(R.id.txt_approved_title);
        this.trustedWifiText = this.trustedWifiLayout.findViewById(R.id.txt_wifi_title);
        this.shortcutText = this.shortcutLayout.findViewById(R.id.txt_shortcut_title);

        this.emptyText = this.activity.findViewById(R.id.empty_layout);

        // Titles are capped at 80% of the screen width minus 55 dp in shortcut mode, and at the
        // full width minus 55 dp otherwise. With a 1080 px screen and dpToPx returning 165, that
        // gives (int)(864.0 - 165) = 699 px against 915 px.
        if (isShortcut) {
            this.approvedText.setMaxWidth((int) (getScreenWidth() * 0.8 - AppUtils.dpToPx(this.activity, 55.0F)));
            this.trustedWifiText.setMaxWidth((int) (getScreenWidth() * 0.8 - AppUtils.dpToPx(this.activity, 55.0F)));
            this.shortcutText.setMaxWidth((int) (getScreenWidth() * 0.8 - AppUtils.dpToPx(this.activity, 55.0F)));
        } else {
            this.approvedText.setMaxWidth(getScreenWidth() - AppUtils.dpToPx(this.activity, 55.0F));
            this.trustedWifiText.setMaxWidth(getScreenWidth() - AppUtils.dpToPx(this.activity, 55.0F));
            this.shortcutText.setMaxWidth(getScreenWidth() - AppUtils.dpToPx(this.activity, 55.0F));
        }

        this.shortcutArrow = this.shortcutLayout.findViewById(R.id.arrow_icon);

        this.riskCard = this.activity.findViewById(R.id.risk_Card);
        this.riskCard.setOnClickListener(new DebouncedClickListener(new EvriVoCardClickListener(this)));

        // Prompt bubbles exist only in the full activity; in shortcut mode they are never looked
        // up or wired.
        if (!isShortcut) {
            this.firstPromptLayout = this.activity.findViewById(R.id.first_prompt_layout);
            ((ImageView) this.firstPromptLayout.findViewById(R.id.close_arrow)).setOnClickListener(new DebouncedClickListener(new PromptDismissListener(this)));

            this.secondPromptLayout = this.activity.findViewById(R.id.second_prompt_layout);
            this.secondPromptClose = this.secondPromptLayout.findViewById(R.id.close_arrow);
            this.secondPromptText = this.secondPromptLayout.findViewById(R.id.guide_text);
            this.secondPromptClose.setOnClickListener(new DebouncedClickListener(new SecondPromptDismissListener(this)));
        }
    }

    /**
     * Fills a fresh DisplayMetrics from the default display and returns its width in pixels; the
     * constructor calls it three times.
     */
    public final int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * refreshState runs first, then one of three branches overrides its choices. Missing
     * permissions show the bubble and hide the card; a disabled feature shows only the shortcut
     * row; otherwise promptTime picks the bubble. The first two branches return early, so the
     * prompt logic never runs in those states.
     */
    public final void onResumeRefresh() {
        Logger2.log(logTag, "onResume");
        refreshState();

        // Reloaded after refreshState, so a value stored by the dismiss listeners or elsewhere
        // since construction decides the prompt.
        this.promptTime = PrefsHolder.prefs.getInt("evrivo_prompt_time", -1);

        if (!app.billing2.AppUtils.canRunProtection(this.activity)) {
            this.permissionLayout.setVisibility(View.VISIBLE);
            this.contentLayout.setVisibility(View.GONE);
            setCardVisible(false);
            this.permissionLayout.setOnClickListener(new DebouncedClickListener(new PermissionRequestListener(this)));
            ((TextView) this.permissionLayout.findViewById(R.id.permission_guide_text)).setText(R.string.evrivo_permission_bubble_info);
            if (!this.isShortcut) {
                this.firstPromptLayout.setVisibility(View.GONE);
                return;
            }
            return;
        }

        // This isEvriVoEnabled comes from app.util.AppUtils, while the permission check above uses
        // app.billing2.AppUtils.
        if (!AppUtils.isEvriVoEnabled(this.activity)) {
            this.emptyText.setVisibility(View.GONE);
            this.permissionLayout.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
            this.approvedLayout.setVisibility(View.GONE);
            this.trustedWifiLayout.setVisibility(View.GONE);
            this.shortcutLayout.setVisibility(View.VISIBLE);
            this.shortcutArrow.setVisibility(View.GONE);
            // setCardVisible(true) still hides the card when no guarded, locked or purchased apps
            // exist. The card is also disabled, so taps don't reach its click listener.
            setCardVisible(true);
            this.riskCard.setEnabled(false);
            if (!this.isShortcut) {
                this.firstPromptLayout.setVisibility(View.GONE);
                return;
            }
            return;
        }

        this.permissionLayout.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.GONE);
        setCardVisible(true);

        // promptTime picks the bubble: 0 shows the first prompt, 1 the second with its layout
        // text, 2 the second with evrivo_prompt_guide_text2, and -1 or anything above 2 hides
        // both. Example: dismissing the first prompt at 0 stores 1, so the next resume shows the
        // second; two more dismissals reach 3 and hide both.
        if (!this.isShortcut) {
            int promptTime = this.promptTime;
            if (promptTime == 0) {
                this.firstPromptLayout.setVisibility(View.VISIBLE);
                this.secondPromptLayout.setVisibility(View.GONE);
                return;
            }
            if (promptTime == 1 || promptTime == 2) {
                if (promptTime == 2) {
                    this.secondPromptText.setText(R.string.evrivo_prompt_guide_text2);
                }
                this.firstPromptLayout.setVisibility(View.GONE);
                this.secondPromptLayout.setVisibility(View.VISIBLE);
                return;
            }
            this.firstPromptLayout.setVisibility(View.GONE);
            this.secondPromptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the card only when visible is true and at least one app is guarded, locked or
     * purchased. Counts 0, 0 and 2 sum to 2 and show it, while visible=false always hides it.
     */
    public final void setCardVisible(boolean visible) {
        if (visible && BillingAppHelper.getInstance().getGuardedApps().size() + BillingAppHelper.getInstance().getLockedApps().size() + BillingAppHelper.getInstance().getPurchasedApps().size() > 0) {
            this.riskCard.setVisibility(View.VISIBLE);
        } else {
            this.riskCard.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the permission bubble and card visibility, starting billing security when protection
     * can run. It then reads the scan code and unprotected flag from the host activity's fields to
     * choose the card row and compute riskCount.
     */
    public final void refreshState() {
        boolean unprotected;
        int checkResult;

        if (!app.billing2.AppUtils.canRunProtection(this.activity)) {
            this.permissionLayout.setVisibility(View.VISIBLE);
            this.contentLayout.setVisibility(View.GONE);
            setCardVisible(false);
        } else {
            this.permissionLayout.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.GONE);
            setCardVisible(true);
            MainService.initBillingSecurity();
        }

        if (this.isShortcut) {
            EvriVoShortCutActivity shortcutActivity = (EvriVoShortCutActivity) this.activity;
            checkResult = shortcutActivity.riskCount;
            unprotected = shortcutActivity.unprotected;
        } else {
            EvriVoActivity evriVoActivity = (EvriVoActivity) this.activity;
            checkResult = evriVoActivity.checkResult;
            unprotected = evriVoActivity.hasRisk;
        }

        boolean hasInstalledPay = BillingAppHelper.getInstance().getInstalledPayCount() > 0;

        // With the feature off, only the shortcut row shows, without its arrow; the card is
        // disabled and riskCount keeps its previous value.
        if (!AppUtils.isEvriVoEnabled(this.activity)) {
            this.contentLayout.setVisibility(View.VISIBLE);
            this.emptyText.setVisibility(View.GONE);
            this.approvedLayout.setVisibility(View.GONE);
            this.trustedWifiLayout.setVisibility(View.GONE);
            this.shortcutLayout.setVisibility(View.VISIBLE);
            this.riskCard.setEnabled(false);
            this.shortcutArrow.setVisibility(View.GONE);
        } else {
            // If checkResult is 0 or 8 and neither flag is set, the else branch shows the approved
            // row with the default title. Otherwise 1, 2 or either flag lead to the risk count, 4
            // to the shortcut row with its arrow, and 16 to the approved row with the app title;
            // any other code leaves the rows as they were.
            if (checkResult != 0 && checkResult != 8 || unprotected || hasInstalledPay) {
                if (checkResult == 1 || checkResult == 2 || unprotected || hasInstalledPay) {
                    this.emptyText.setVisibility(View.GONE);
                    this.riskCount = 0;

                    // Example: checkResult 2 with getProtectionLevel giving 1, unprotected true
                    // and 2 installed pay apps yields 1, then 2, then 2 + 2 = 4. Code 4 gets here
                    // only with a flag set; 0 and 8 skip the Wi-Fi level.
                    if (checkResult == 1 || checkResult == 2 || checkResult == 4) {
                        this.riskCount = WifiProtectionChecker.getProtectionLevel(this.activity);
                    }
                    if (unprotected) {
                        this.riskCount++;
                    }
                    if (hasInstalledPay) {
                        this.riskCount = BillingAppHelper.getInstance().getInstalledPayCount() + this.riskCount;
                    }

                    this.riskCountText.setText("" + this.riskCount);
                    this.trustedWifiLayout.setVisibility(View.VISIBLE);
                    this.approvedLayout.setVisibility(View.GONE);
                    this.shortcutLayout.setVisibility(View.GONE);
                    this.riskCard.setEnabled(true);
                } else if (checkResult == 4) {
                    this.emptyText.setVisibility(View.GONE);
                    this.approvedLayout.setVisibility(View.GONE);
                    this.trustedWifiLayout.setVisibility(View.GONE);
                    this.shortcutLayout.setVisibility(View.VISIBLE);
                    this.shortcutArrow.setVisibility(View.VISIBLE);
                    this.riskCard.setEnabled(true);
                } else if (checkResult == 16) {
                    this.emptyText.setVisibility(View.GONE);
                    this.approvedText.setText(R.string.evrivo_title_app);
                    this.approvedLayout.setVisibility(View.VISIBLE);
                    this.trustedWifiLayout.setVisibility(View.GONE);
                    this.shortcutLayout.setVisibility(View.GONE);
                    this.riskCard.setEnabled(true);
                }
            } else {
                this.emptyText.setVisibility(View.GONE);
                this.approvedText.setText(R.string.evrivo_title_default_app);
                this.approvedLayout.setVisibility(View.VISIBLE);
                this.trustedWifiLayout.setVisibility(View.GONE);
                this.shortcutLayout.setVisibility(View.GONE);
                this.riskCard.setEnabled(true);
            }
        }

        // Starts the ripple the first time the Wi-Fi row is visible after a refresh, posting one
        // DispatchTask per ripple image at 2000, 2100 and 2200 ms.
        if (!this.rippleStarted && this.trustedWifiLayout != null && this.trustedWifiLayout.getVisibility() == View.VISIBLE) {
            this.rippleStarted = true;
            Logger2.log(logTag, "startRippleAnim");

            this.handler.postDelayed(new DispatchTask(this, this.rippleImage1, 24), 2000L);
            this.handler.postDelayed(new DispatchTask(this, this.rippleImage2, 24), 2100L);
            this.handler.postDelayed(new DispatchTask(this, this.rippleImage3, 24), 2200L);
        }
    }
}
