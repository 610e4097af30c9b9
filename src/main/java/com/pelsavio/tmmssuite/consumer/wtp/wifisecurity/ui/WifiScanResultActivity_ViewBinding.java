/*
 * Connects a WifiScanResultActivity to its layout: twenty-six views are stored in target fields,
 * and eight views get click listeners that call the target's handlers. The MITM and encryption
 * rows share showSecurityItems. Four of the clickable views have no target field. unbind runs the
 * same mapping backward, nulling every field and removing the eight listeners, and works only
 * once.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.R;

public class WifiScanResultActivity_ViewBinding implements Unbinder {
  private WifiScanResultActivity target;

  /**
   * Each of these eight views carries a listener. Four of them (the tip close, the two switch
   * descriptions and the download button) are held nowhere else, so unbind depends on these fields
   * to detach them.
   */
  private View removeFromTrustView;
  private View wifiMitmView;
  private View wifiEncryptView;
  private View pwpCloseView;
  private View tipCloseView;
  private View wifiSwitchDescView;
  private View cellularSwitchDescView;
  private View downloadPwpButtonView;

  public WifiScanResultActivity_ViewBinding(final WifiScanResultActivity target, View source) {
    this.target = target;

    // A scratch reference reused for every clickable lookup. Each value is copied into its own
    // field before the next lookup replaces it.
    View view;
    target.imgArrowUp = Utils.findRequiredViewAsType(source, R.id.img_arrow_up, "field 'imgArrowUp'", ImageView.class);
    target.mTipIcon = Utils.findRequiredViewAsType(source, R.id.img_exclamation, "field 'mTipIcon'", ImageView.class);
    // tvDesc is read from the tv_expire_in_days id; the tv_desc id is bound below to
    // tvWifiRemoveFromTrust instead.
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_expire_in_days, "field 'tvDesc'", TextView.class);
    // findRequiredView returns a plain View, then castView checks that it is a TextView before
    // assigning it, so the stored field and the clickable view are the same object.
    view = Utils.findRequiredView(source, R.id.tv_desc, "field 'tvWifiRemoveFromTrust' and method 'removeFromTrustList'");
    target.tvWifiRemoveFromTrust = Utils.castView(view, R.id.tv_desc, "field 'tvWifiRemoveFromTrust'", TextView.class);
    removeFromTrustView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.removeFromTrustList();
      }
    });
    target.imgArrowDown = Utils.findRequiredViewAsType(source, R.id.img_arrow_down, "field 'imgArrowDown'", ImageView.class);
    target.permTipBar = Utils.findRequiredViewAsType(source, R.id.perm_tip_bar, "field 'permTipBar'", LinearLayout.class);
    target.llWifiStatus = Utils.findRequiredViewAsType(source, R.id.ll_wifi_status, "field 'llWifiStatus'", LinearLayout.class);
    target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'tvWifiName'", TextView.class);
    target.ivWifiStatusIcon = Utils.findRequiredViewAsType(source, R.id.iv_wifi_status_icon, "field 'ivWifiStatusIcon'", ImageView.class);
    target.tvWifiStatusTxt = Utils.findRequiredViewAsType(source, R.id.tv_wifi_status_txt, "field 'tvWifiStatusTxt'", TextView.class);
    // Both this MITM row and the encryption row below call showSecurityItems, so a tap on either
    // runs the same handler and any change to it affects both rows.
    view = Utils.findRequiredView(source, R.id.rl_wifi_mitm, "field 'rlWifiMitm' and method 'showSecurityItems'");
    target.rlWifiMitm = Utils.castView(view, R.id.rl_wifi_mitm, "field 'rlWifiMitm'", RelativeLayout.class);
    wifiMitmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSecurityItems();
      }
    });
    target.ivWifiMitmStatus = Utils.findRequiredViewAsType(source, R.id.iv_wifi_mitm_status, "field 'ivWifiMitmStatus'", ImageView.class);
    target.tvWifiMitmDesc = Utils.findRequiredViewAsType(source, R.id.tv_wifi_mitm_desc, "field 'tvWifiMitmDesc'", TextView.class);
    // viewDescDivider is stored as a plain View with no type check, because findRequiredView is
    // used here without castView.
    target.viewDescDivider = Utils.findRequiredView(source, R.id.view_desc_divider, "field 'viewDescDivider'");
    view = Utils.findRequiredView(source, R.id.rl_wifi_encrypt, "field 'rlWifiEncrypt' and method 'showSecurityItems'");
    target.rlWifiEncrypt = Utils.castView(view, R.id.rl_wifi_encrypt, "field 'rlWifiEncrypt'", RelativeLayout.class);
    wifiEncryptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSecurityItems();
      }
    });
    target.ivWifiEncryptStatus = Utils.findRequiredViewAsType(source, R.id.iv_wifi_encrypt_status, "field 'ivWifiEncryptStatus'", ImageView.class);
    target.tvWifiEncryptDesc = Utils.findRequiredViewAsType(source, R.id.tv_wifi_encrypt_desc, "field 'tvWifiEncryptDesc'", TextView.class);
    target.tvWifiScanResultRecommend = Utils.findRequiredViewAsType(source, R.id.tv_wifi_scan_result_recommend, "field 'tvWifiScanResultRecommend'", TextView.class);
    target.llWifiSwitch = Utils.findRequiredViewAsType(source, R.id.ll_wifi_switch, "field 'llWifiSwitch'", LinearLayout.class);
    target.llWifiNoInternetAccess = Utils.findRequiredViewAsType(source, R.id.ll_wifi_no_internet_access, "field 'llWifiNoInternetAccess'", LinearLayout.class);
    target.tvAddTrustHint = Utils.findRequiredViewAsType(source, R.id.tv_add_trust_hint, "field 'tvAddTrustHint'", TextView.class);
    target.rlPwpEnable = Utils.findRequiredViewAsType(source, R.id.rl_pwp_enable, "field 'rlPwpEnable'", RelativeLayout.class);
    target.llNonPwpEnable = Utils.findRequiredViewAsType(source, R.id.ll_non_pwp_enable, "field 'llNonPwpEnable'", LinearLayout.class);
    // The promotion container has no listener of its own; only ivPwpClose reacts to taps, by
    // calling closePwpPromotion.
    target.rlPwpPromotion = Utils.findRequiredViewAsType(source, R.id.rl_pwp_promotion, "field 'rlPwpPromotion'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_pwp_close, "field 'ivPwpClose' and method 'closePwpPromotion'");
    target.ivPwpClose = Utils.castView(view, R.id.iv_pwp_close, "field 'ivPwpClose'", ImageView.class);
    pwpCloseView = view;
    // The debouncing listener ignores a tap that arrives before it re-enables itself after the
    // previous one, so a quick double tap runs closePwpPromotion once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closePwpPromotion();
      }
    });
    target.tvPwpEnableDesc = Utils.findRequiredViewAsType(source, R.id.tv_pwp_enable_desc, "field 'tvPwpEnableDesc'", TextView.class);
    // From here on the lookups bind methods only. Their descriptions name no field and no castView
    // follows, because the target has no field for these views.
    view = Utils.findRequiredView(source, R.id.tip_close, "method 'closeRemoveHint'");
    tipCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeRemoveHint();
      }
    });
    // The Wi-Fi and cellular description texts each open their own settings page through separate
    // handlers.
    view = Utils.findRequiredView(source, R.id.tv_wifi_switch_desc, "method 'openSettingWifiPage'");
    wifiSwitchDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openSettingWifiPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cellular_switch_desc, "method 'openSettingCellularPage'");
    cellularSwitchDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openSettingCellularPage();
      }
    });
    // This button calls downloadPwp, the same method the trust Wi-Fi binding attaches to its
    // download text.
    view = Utils.findRequiredView(source, R.id.btn_download_pwp, "method 'downloadPwp'");
    downloadPwpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downloadPwp();
      }
    });
  }

  @Override
  public void unbind() {
    WifiScanResultActivity target = this.target;
    // Reading target into a local first lets the null check reject a repeated unbind before
    // anything is changed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled in the order they were bound; after this, reading any of them gives null
    // unless something sets it again.
    target.imgArrowUp = null;
    target.mTipIcon = null;
    target.tvDesc = null;
    target.tvWifiRemoveFromTrust = null;
    target.imgArrowDown = null;
    target.permTipBar = null;
    target.llWifiStatus = null;
    target.tvWifiName = null;
    target.ivWifiStatusIcon = null;
    target.tvWifiStatusTxt = null;
    target.rlWifiMitm = null;
    target.ivWifiMitmStatus = null;
    target.tvWifiMitmDesc = null;
    target.viewDescDivider = null;
    target.rlWifiEncrypt = null;
    target.ivWifiEncryptStatus = null;
    target.tvWifiEncryptDesc = null;
    target.tvWifiScanResultRecommend = null;
    target.llWifiSwitch = null;
    target.llWifiNoInternetAccess = null;
    target.tvAddTrustHint = null;
    target.rlPwpEnable = null;
    target.llNonPwpEnable = null;
    target.rlPwpPromotion = null;
    target.ivPwpClose = null;
    target.tvPwpEnableDesc = null;

    // Each listener is detached before its field is dropped, because once the target's fields are
    // null this field is the only path to that view. Leaving a listener attached would keep the
    // target reachable through its captured reference.
    removeFromTrustView.setOnClickListener(null);
    removeFromTrustView = null;
    wifiMitmView.setOnClickListener(null);
    wifiMitmView = null;
    wifiEncryptView.setOnClickListener(null);
    wifiEncryptView = null;
    pwpCloseView.setOnClickListener(null);
    pwpCloseView = null;
    tipCloseView.setOnClickListener(null);
    tipCloseView = null;
    wifiSwitchDescView.setOnClickListener(null);
    wifiSwitchDescView = null;
    cellularSwitchDescView.setOnClickListener(null);
    cellularSwitchDescView = null;
    downloadPwpButtonView.setOnClickListener(null);
    downloadPwpButtonView = null;
  }
}
