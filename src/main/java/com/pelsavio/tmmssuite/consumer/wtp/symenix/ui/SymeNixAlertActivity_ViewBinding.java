/*
 * Looks up eight views of a SymeNixAlertActivity (a RecyclerView, an image, text views and a
 * layout) and stores each in a target field; there are no click bindings. Lookups run in order and
 * stop at the first missing or mistyped view with an exception, leaving the earlier fields set.
 * unbind nulls all eight fields and throws IllegalStateException if called a second time.
 */
package com.pelsavio.tmmssuite.consumer.wtp.symenix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.R;

public final class SymeNixAlertActivity_ViewBinding implements Unbinder {
  private SymeNixAlertActivity target;

  public SymeNixAlertActivity_ViewBinding(SymeNixAlertActivity target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mImgAlert = Utils.findRequiredViewAsType(source, R.id.img_alert, "field 'mImgAlert'", ImageView.class);
    // The title field takes the view with id tv_msg_found.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_msg_found, "field 'mTvTitle'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_report_tip, "field 'mTvTip'", TextView.class);
    target.mLlTip = Utils.findRequiredViewAsType(source, R.id.ll_report_tip, "field 'mLlTip'", LinearLayout.class);
    target.mTvReport = Utils.findRequiredViewAsType(source, R.id.tv_report, "field 'mTvReport'", TextView.class);
    target.mTvClose = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'mTvClose'", TextView.class);
  }

  @Override
  public void unbind() {
    SymeNixAlertActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field resets makes any later unbind fail at the null check.
    this.target = null;

    target.mRecycler = null;
    target.mImgAlert = null;
    target.mTvTitle = null;
    target.mTvDesc = null;
    target.mTvTip = null;
    target.mLlTip = null;
    target.mTvReport = null;
    target.mTvClose = null;
  }
}
