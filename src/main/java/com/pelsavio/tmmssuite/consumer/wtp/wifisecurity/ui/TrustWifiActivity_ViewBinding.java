/*
 * Binds a TrustWifiActivity to its layout and routes four click targets to its methods. The
 * download text calls downloadPwp, the promotion close icon calls closePwpPromotion, and the open
 * and close buttons call trustThisWifi and cancel. Four views are also kept in target fields.
 * unbind clears those fields, then detaches all four listeners through the views held in this
 * binding.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.R;

public class TrustWifiActivity_ViewBinding implements Unbinder {
  private TrustWifiActivity target;

  /**
   * There is one field per clickable view. The open and close buttons have no target field, so
   * these are the only references unbind has to them.
   */
  private View downloadPwpView;
  private View closePwpView;
  private View openButtonView;
  private View closeButtonView;

  public TrustWifiActivity_ViewBinding(final TrustWifiActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_pwp_download, "field 'tvPwpDownload' and method 'downloadPwp'");
    target.tvPwpDownload = Utils.castView(view, R.id.tv_pwp_download, "field 'tvPwpDownload'", TextView.class);
    downloadPwpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downloadPwp();
      }
    });
    // The message id comes from the marssdk module's R class, not the app's, so it is resolved
    // from that module's resources.
    target.message = Utils.findRequiredViewAsType(source, com.pelsavio.mars.marssdk.R.id.message, "field 'message'", TextView.class);
    target.rlPwpPromotion = Utils.findRequiredViewAsType(source, R.id.rl_pwp_promotion, "field 'rlPwpPromotion'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_pwp_close, "field 'ivPwpClose' and method 'closePwpPromotion'");
    target.ivPwpClose = Utils.castView(view, R.id.iv_pwp_close, "field 'ivPwpClose'", ImageView.class);
    closePwpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closePwpPromotion();
      }
    });
    // Only the method is bound here, so the description names the method alone and no cast is
    // made.
    view = Utils.findRequiredView(source, R.id.btn_open, "method 'trustThisWifi'");
    openButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.trustThisWifi();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'cancel'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
    TrustWifiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPwpDownload = null;
    target.message = null;
    target.rlPwpPromotion = null;
    target.ivPwpClose = null;

    // All four listeners are removed so that none of the views keeps calling into, or holding, the
    // target.
    downloadPwpView.setOnClickListener(null);
    downloadPwpView = null;
    closePwpView.setOnClickListener(null);
    closePwpView = null;
    openButtonView.setOnClickListener(null);
    openButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
