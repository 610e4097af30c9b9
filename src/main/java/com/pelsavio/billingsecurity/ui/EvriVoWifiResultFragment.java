/*
 * Shows the result of a Wi-Fi security check and lets the user act on it. On resume it either
 * shows a wait dialog while a check is still running or calls refreshWifiStatus, which reads
 * connection state, DetectionState flags and the trusted list and sets the icons, texts and hint
 * bars. A finished-check event from EventBus dismisses the dialog and runs the same refresh, so
 * the screen updates once the check ends. Click handlers open system settings, trusted-list and
 * item screens, the store page, or a dialog that removes the current network from the trusted list
 * and refreshes again.
 */
package com.pelsavio.billingsecurity.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelsavio.tmmssuite.util.LogUtil;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuit.wifisecurity.util.DetectionState;
import com.pelsavio.tmmssuite.consumer.ConsumerConfig;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiCheckStatus;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.TrustWifiActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiSecurityItemsActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpTrustedWifiActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.util.WifiInfoUtil;
import com.pelsavio.tmmssuite.preference.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.util.CommonUtils;
import com.pelsavio.tmmssuite.wtp.database.TrustedWifi;
import com.pelsavio.tmmssuite.wtp.repository.TrustedWifiRepository;
import com.pelsavio.tmmssuite.wtp.trust.TrustedWifiChecker;
import com.pelsavio.tmmssuite.wtp.trust.TrustedWifiRepositoryProvider;
import com.pelsavio.uicomponent.CommonDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lifecycle order matters here: onCreate fetches the repository, onCreateView binds the views, and
 * onActivityCreated sets activity, which every later method uses. setRetainInstance keeps this
 * object, and so its repository and progressDialog, across configuration changes, while the views
 * are bound again each time.
 */
public class EvriVoWifiResultFragment extends Fragment {
    private static final String logTag = LogUtil.getTag(EvriVoWifiResultFragment.class);

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and released by unbind in
     * onDestroyView, so they may only be touched between those two calls.
     */
    @BindView
    ImageView ivWifiEncryptStatus;

    @BindView
    ImageView ivWifiMitmStatus;

    @BindView
    ImageView mTipIcon;

    @BindView
    ImageView imgArrowDown;

    @BindView
    ImageView imgArrowUp;

    @BindView
    TextView tvDesc;

    @BindView
    TextView tvWifiRemoveFromTrust;

    @BindView
    TextView tvWifiEncryptDesc;

    @BindView
    TextView tvWifiMitmDesc;

    @BindView
    TextView tvAddTrustHint;

    @BindView
    RelativeLayout rlWifiMitm;

    @BindView
    LinearLayout permTipBar;

    @BindView
    LinearLayout llWifiSwitch;

    @BindView
    TextView tvTrustNum;

    @BindView
    LinearLayout llAddTrustList;

    @BindView
    RelativeLayout rlPwpEnable;

    @BindView
    LinearLayout llNonPwpEnable;

    @BindView
    RelativeLayout rlPwpPromotion;

    @BindView
    TextView tvPwpEnableDesc;

    @BindView
    TextView tvWifiScanResultRecommend;

    @BindView
    ImageView ivPwpClose;

    /**
     * Set in onActivityCreated; refreshWifiStatus, the click handlers and the dialogs all use it,
     * so none of them can run before that callback.
     */
    private Context appContext = null;
    private Activity activity = null;

    /**
     * Non-null only while a wait dialog is open; showProgressDialog creates it only when it is
     * null, so repeated calls never stack dialogs.
     */
    private ProgressDialog progressDialog = null;
    private boolean connected;
    private Unbinder unbinder;
    /**
     * bssid and ssid are written only by refreshWifiStatus while connected, so after a disconnect
     * they still hold the last connected network; removeFromTrustList uses these stored values.
     */
    private String bssid;
    private String ssid;
    private TrustedWifiRepository trustedWifiRepository;

    /**
     * Chooses one of several display states in order: disconnected, PWP on, no internet, then the
     * encryption and MITM combinations. Most branches set only some views, so a view not touched
     * on a given path keeps whatever state an earlier call or the layout gave it.
     */
    private void refreshWifiStatus() {
        // initial status
        connected = new com.pelsavio.android.base.util.WifiState(activity).isConnected();
        // Disconnected: hides the MITM row and the add-trust hint, greys the encryption icon and
        // skips all detection results.
        if (!connected) {
            rlWifiMitm.setVisibility(View.GONE);
            hideAddTrustHint();
            ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_wifi_status_gray));
            tvWifiEncryptDesc.setText(R.string.wifi_status_disconnected);
        } else {
            bssid = WifiInfoUtil.getBssid(activity);
            ssid = WifiInfoUtil.getSsid(activity);
            LogUtil.info(logTag, "SSID:" + ssid + ";BSSID:" + bssid);

            // PWP is on
            if (CommonUtils.isPwpEnabled(activity)) {
                permTipBar.setVisibility(View.GONE);
                rlPwpEnable.setVisibility(View.VISIBLE);
                rlWifiMitm.setVisibility(View.GONE);
                hideAddTrustHint();
                ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                tvWifiEncryptDesc.setText(String.format(getResources().getString(R.string.wifi_status_insecure_PWP_on), ssid));
                return;
            }

            // hotspot can not access internet
            if (!WifiCheckStatus.hasInternet()) {
                ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_unknown));
                tvWifiMitmDesc.setText(R.string.evrivo_wifi_no_internet);

                hideAddTrustHint();

                if(DetectionState.isEncryptionSecure()) {
                    ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                    tvWifiEncryptDesc.setText(R.string.wifi_scan_result_no_risk_encrypt);
                } else {
                    ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                    if(DetectionState.hasWeakPassword())
                        tvWifiEncryptDesc.setText(R.string.wifi_scan_result_risk_found_weak_password_new);
                    else
                        tvWifiEncryptDesc.setText(R.string.wifi_scan_result_risk_found_encrypt_new);
                }
            } else {
                rlWifiMitm.setVisibility(View.VISIBLE);
                llNonPwpEnable.setVisibility(View.VISIBLE);
                rlPwpEnable.setVisibility(View.GONE);
                // trusted AP
                if(TrustedWifiChecker.isTrusted(bssid)) {
                    showRemoveFromTrustHint();
                    tvDesc.setVisibility(View.VISIBLE);
                    // Java binds && before ||, so this reads (not secure and not weak password) or
                    // MITM detected. Example: insecure with a weak password and no MITM gives
                    // false, so a trusted network with only a weak password shows the safe tip.
                    if (!DetectionState.isEncryptionSecure() && !DetectionState.hasWeakPassword() || DetectionState.isMitmDetected()) {
                        mTipIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_tip_exclamation));
                        tvDesc.setText(String.format(getResources().getString(R.string.wifi_status_trust_insecure), ssid));
                    } else {
                        mTipIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_tip_info));
                        tvDesc.setText(String.format(getResources().getString(R.string.wifi_status_trust_safe), ssid));
                    }
                    hideAddTrustHint();
                } else {
                    permTipBar.setVisibility(View.GONE);
                    // Any encryption risk, weak password included, or a detected MITM offers the
                    // add-trust hint for an untrusted network.
                    if(!DetectionState.isEncryptionSecure() || DetectionState.isMitmDetected()) {
                        showAddTrustHint();
                    }else {
                        hideAddTrustHint();
                    }
                }

                // Encryption counts as safe when secure, or weak but trusted
                boolean isTrustedApSafe = DetectionState.isEncryptionSecure()
                        || (DetectionState.hasWeakPassword() && TrustedWifiChecker.isTrusted(bssid));

                // No risk at all: the switch-network bar is hidden and both rows show the check
                // icon.
                if(isTrustedApSafe && !DetectionState.isMitmDetected()) {
                    hideWifiSwitch();
                    ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                    tvWifiMitmDesc.setText(R.string.wifi_scan_result_no_risk_mitm);

                    ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                    tvWifiEncryptDesc.setText(R.string.wifi_scan_result_no_risk_encrypt);
                } else {
                    // Encryption accepted but MITM found: the switch bar is shown and only the
                    // MITM row turns red; its text is set after the if-else.
                    if(isTrustedApSafe)  { // encryption fine, MITM detected
                        showWifiSwitch();
                        ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_ss_status_red));

                        ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                        tvWifiEncryptDesc.setText(R.string.wifi_scan_result_no_risk_encrypt);

                    } else {  // encryption at risk
                        // Encryption at risk with no MITM: both texts are set here and the method
                        // returns, so the MITM-risk text that follows the if-else is not applied.
                        if(!DetectionState.isMitmDetected()) {  // no MITM detected
                            showWifiSwitch();
                            ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));

                            ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                            if (DetectionState.hasWeakPassword())
                                tvWifiEncryptDesc.setText(R.string.wifi_scan_result_risk_found_weak_password_new);
                            else
                                tvWifiEncryptDesc.setText(R.string.wifi_scan_result_risk_found_encrypt_new);

                            tvWifiMitmDesc.setText(R.string.wifi_scan_result_no_risk_mitm);
                            return;
                        } else {
                            showWifiSwitch();
                            ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_ss_status_red));
                            ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                            if (DetectionState.hasWeakPassword())
                                tvWifiEncryptDesc.setText(R.string.wifi_scan_result_risk_found_weak_password_new);
                            else
                                tvWifiEncryptDesc.setText(R.string.wifi_scan_result_risk_found_encrypt_new);
                        }
                    }
                    // Reached only by the two MITM-detected branches above.
                    tvWifiMitmDesc.setText(R.string.wifi_scan_result_risk_found_mitm);
                }
            }
        }
    }

    /**
     * Opens the store listing for the package named in the URL. When the Play Store app is
     * installed and enabled, a market URI is sent to it with setPackage so no other handler is
     * chosen; otherwise an https link is opened as a browsable intent. Only the second path
     * catches ActivityNotFoundException, which is logged and ignored.
     */
    public static void openPwpStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (com.pelsavio.tmmssuit.common.market.MarketUtil.isPlayStoreInstalled(context)
                && com.pelsavio.tmmssuit.common.market.MarketUtil.isPlayStoreEnabled(context)) {
            String pwpStoreUrl = "market://details?id=com.pelsavio.wifiprotection&referrer=" + "utm_source%3DVBM%26utm_medium%3DApp%26utm_campaign%3DVBMWIFI";
            LogUtil.info(logTag, "pwp url :" + pwpStoreUrl);
            intent.setData(Uri.parse(pwpStoreUrl));
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } else {
            String strComLink = "https://play.google.com/store/apps/details?id=com.pelsavio.wifiprotection";
            try {
                intent.setData(Uri.parse(strComLink));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.error("MenuCommonOperation", " no browser could be opened for rating");
            }
        }
    }

    /**
     * Hides the promotion bar and stores the choice, which onActivityCreated checks so the bar
     * stays hidden on later visits.
     */
    @OnClick
    public void closePwpPromotion() {
        rlPwpPromotion.setVisibility(View.GONE);
        PreferenceHelper.setPwpPromotionEnabled(false);
    }

    @OnClick
    public void closeRemoveHint() {
        permTipBar.setVisibility(View.GONE);
    }

    /**
     * Opens the store page, then records the click with the host activity's class name as the
     * source.
     */
    @OnClick
    public void downloadPwp() {
        openPwpStore(activity);
        FireBaseTracker.getInstance(activity).trackClickPWPPromotion(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.info(logTag, "onActivityCreated");
        activity = getActivity();
        appContext = activity.getApplicationContext();

        // show the PWP promotion while PWP is not installed
        if (ConsumerConfig.isPromotionAvailable()
                && ABTest.shouldPwpPromotion()
                && PreferenceHelper.isPwpPromotionEnabled()
                && !isPackageInstalled(activity, "com.pelsavio.wifiprotection")) {
            rlPwpPromotion.setVisibility(View.VISIBLE);
            FireBaseTracker.getInstance(activity).trackShowPWPPromotion(activity.getClass().getSimpleName());

        } else {
            rlPwpPromotion.setVisibility(View.GONE);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repository is fetched once per fragment instance; a retained fragment does not run
        // onCreate again after a configuration change.
        setRetainInstance(true);
        trustedWifiRepository = TrustedWifiRepositoryProvider.getRepository(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.evrivo_result_wifi, container, false);
        // The Unbinder is kept so onDestroyView can release the view references before the view
        // goes away.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.info(logTag, "onDestroyView");
        super.onDestroyView();
        unbinder.unbind();
        // Unregistering here ensures no event reaches onMessageEvent after the views are unbound.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread so it can touch views; both action names are treated the same, and
     * any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(com.pelsavio.tmmssuite.consumer.wtp.common.WifiCheckEvent event) {
        String eventName = event.getAction();
        switch (eventName) {
            case "action_evrivo_wifi_check_finish":
            case "wifi_check_finish":
                LogUtil.debug(logTag, "onMessageEvent: " + event.getAction());
                // dismissProgressDialog also calls refreshWifiStatus, so every finish event
                // redraws the results even if no dialog was open.
                dismissProgressDialog();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info(logTag, "onResume");
        // Hides the promotion bar once the package is installed, for example after returning from
        // the store.
        if(isPackageInstalled(activity,"com.pelsavio.wifiprotection")){
            rlPwpPromotion.setVisibility(View.GONE);
        }
        // While a check runs, results are not drawn; the finish event later dismisses the dialog
        // and refreshes.
        if (WifiCheckStatus.isChecking()) {
            showProgressDialog();
        } else {
            refreshWifiStatus();
        }
    }

    /**
     * Any failure to start the settings screen is printed and otherwise ignored.
     */
    @OnClick
    public void openSettingCellularPage() {
        try {
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick
    public void openSettingWifiPage() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick
    public void removeFromTrustList() {
        // The dialog text names the stored ssid, which is the last network seen while connected.
        String msg = String.format(getResources().getString(R.string.wifi_remove_trust_dialog_desc), ssid);
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setMessage(msg)
        .setPositiveButton(R.string.wifi_remove_trust_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the stored bssid, redraws this screen, shows a toast, then starts the
                // result activity with FLAG_ACTIVITY_SINGLE_TOP so an instance already at the top
                // of the stack is reused instead of a second copy.
                trustedWifiRepository.removeTrustedWifi(bssid);
                refreshWifiStatus();
                String toastMsg = String.format(getResources().getString(R.string.wifi_remove_trust_toast), ssid);
                Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(activity, EvriVoResultActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @OnClick
    public void showSecurityItems() {
        try {
            startActivity(new Intent(activity, WifiSecurityItemsActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick
    public void showTrustWifiList() {
        try {
            startActivity(new Intent(activity, WtpTrustedWifiActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideWifiSwitch() {
        llWifiSwitch.setVisibility(View.GONE);
    }

    private void showWifiSwitch() {
        llWifiSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the remove-from-trust bar with both arrows and the tip text hidden; the trusted branch
     * of refreshWifiStatus makes tvDesc visible again right after this call.
     */
    private void showRemoveFromTrustHint() {
        permTipBar.setVisibility(View.VISIBLE);
        imgArrowUp.setVisibility(View.GONE);
        imgArrowDown.setVisibility(View.GONE);
        tvDesc.setVisibility(View.GONE);
        tvWifiRemoveFromTrust.setTextColor(getResources().getColor(R.color.blue));
        CommonUtils.setUnderlineText(tvWifiRemoveFromTrust, getResources().getString(R.string.wifi_scan_result_remove_trust_hint));
    }

    private void observeTrustedWifiCount() {
        llAddTrustList.setVisibility(View.VISIBLE);
        // The observer is tied to this fragment's lifecycle and rewrites the count text each time
        // the trusted list changes.
        trustedWifiRepository.getTrustedWifiList().observe(this, new Observer<List<TrustedWifi>>() {
            @Override
            public void onChanged(List<TrustedWifi> wifiList) {
                int count = wifiList.size();
                tvTrustNum.setText(String.format(getString(R.string.wifi_trusted_desc), count));
            }
        });
    }

    private void hideAddTrustHint() {
        tvAddTrustHint.setVisibility(View.GONE);
        llAddTrustList.setVisibility(View.GONE);
    }

    /**
     * Builds the hint as a clickable first part, a space, then plain second text; setText("")
     * clears earlier content so repeated calls do not append twice. The clickable span covers the
     * whole first string and opens TrustWifiActivity.
     */
    private void showAddTrustHint() {
        tvAddTrustHint.setVisibility(View.VISIBLE);
        observeTrustedWifiCount();
        String hint_1 = getResources().getString(R.string.wifi_scan_result_add_trust_hint_1_new);
        SpannableString string = new SpannableString(hint_1);
        tvAddTrustHint.setText("");
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View p1) {
                Intent intent = new Intent(activity, TrustWifiActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.scan_percent_blue));
                ds.setUnderlineText(true);
            }
        }, 0, hint_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAddTrustHint.append(string);
        tvAddTrustHint.append(" ");
        tvAddTrustHint.append(getResources().getString(R.string.wifi_scan_result_add_trust_hint_2_new));
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tvAddTrustHint.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            LogUtil.info(logTag, "showProgressDlg again");
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.setIndeterminate(true);
            // Cancelling, by back press or an outside tap, finishes the whole activity rather than
            // just closing the dialog.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface pDialog) {
                    activity.finish();
                }
            });
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface pDialog, int keyCode, KeyEvent event) {
                    // The search key also finishes the activity; returning false leaves the key
                    // event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        activity.finish();
                    }
                    return false;
                }
            });
            // Any exception from show is swallowed; progressDialog stays set, so a later dismiss
            // still clears it.
            try {
                progressDialog.show();
            } catch (Exception mE) {
            }
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            // progressDialog is cleared whether dismiss succeeds or throws, so the next
            // showProgressDialog can build a new one.
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception mE) {
                progressDialog = null;
            }
        }
        refreshWifiStatus();
    }

    /**
     * Returns true whenever getApplicationInfo finds the package under the given flag and false
     * only on NameNotFoundException.
     */
    public boolean isPackageInstalled(Context context, String targetPackage){
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(targetPackage, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

}
