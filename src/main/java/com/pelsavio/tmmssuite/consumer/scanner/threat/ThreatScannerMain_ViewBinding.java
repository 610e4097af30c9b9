/*
 * Connects a ThreatScannerMain to its inflated layout: the constructor finds the alert bar and
 * alert message views in source and stores them in the target's fields. Clicks on the bar are
 * routed to clickActionBar. unbind reverses this exactly once, clearing both fields and detaching
 * the bar's listener.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.R;

public class ThreatScannerMain_ViewBinding implements Unbinder {
  private ThreatScannerMain target;

  /**
   * Kept so unbind can detach the click listener. The listener captures the final target, so
   * leaving it attached would keep the target reachable from the view.
   */
  private View permAlertBarView;

  public ThreatScannerMain_ViewBinding(final ThreatScannerMain target, View source) {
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
  }

  @Override
  public void unbind() {
    ThreatScannerMain target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPermAlertBar = null;
    target.mAlertMsg = null;

    permAlertBarView.setOnClickListener(null);
    permAlertBarView = null;
  }
}
