/*
 * Wires a SymeNixActivity to its layout: the permission alert bar is stored and made clickable
 * through clickActionBar. The alert message, switcher, description text and status icon are stored
 * by type. The switcher is looked up as the custom Switcher class, so the layout view must be of
 * that type or the lookup throws. unbind nulls all five fields and detaches the bar's listener.
 */
package com.pelsavio.tmmssuite.consumer.wtp.symenix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;

public final class SymeNixActivity_ViewBinding implements Unbinder {
  private SymeNixActivity target;

  /**
   * Held so unbind can detach the listener after it has already nulled mPermAlertBar on the
   * target.
   */
  private View permAlertBarView;

  public SymeNixActivity_ViewBinding(final SymeNixActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.perm_alert_bar, "field 'mPermAlertBar' and method 'clickActionBar'");
    target.mPermAlertBar = Utils.castView(view, R.id.perm_alert_bar, "field 'mPermAlertBar'", RelativeLayout.class);
    permAlertBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionBar();
      }
    });
    target.mAlertMsg = Utils.findRequiredViewAsType(source, R.id.alert_msg, "field 'mAlertMsg'", TextView.class);
    target.mSwitcher = Utils.findRequiredViewAsType(source, R.id.fraud_buster_switcher, "field 'mSwitcher'", Switcher.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_trusted_desc, "field 'mTvDesc'", TextView.class);
    target.mImgStatus = Utils.findRequiredViewAsType(source, R.id.iv_fraud_buster_status_icon, "field 'mImgStatus'", ImageView.class);
  }

  @Override
  public void unbind() {
    SymeNixActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPermAlertBar = null;
    target.mAlertMsg = null;
    target.mSwitcher = null;
    target.mTvDesc = null;
    target.mImgStatus = null;

    // Removing the listener drops the view's hold on the target that the anonymous listener
    // captured.
    permAlertBarView.setOnClickListener(null);
    permAlertBarView = null;
  }
}
