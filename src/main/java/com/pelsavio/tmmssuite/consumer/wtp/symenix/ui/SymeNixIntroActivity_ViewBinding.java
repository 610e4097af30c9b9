/*
 * Stores the learn-more text and the take button, looked up as a TextView, from a
 * SymeNixIntroActivity layout into the target. unbind nulls both fields and throws if the binding
 * was already cleared.
 */
package com.pelsavio.tmmssuite.consumer.wtp.symenix.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.R;

public final class SymeNixIntroActivity_ViewBinding implements Unbinder {
  private SymeNixIntroActivity target;

  public SymeNixIntroActivity_ViewBinding(SymeNixIntroActivity target, View source) {
    this.target = target;

    target.mTvLearnMore = Utils.findRequiredViewAsType(source, R.id.tv_learn_more, "field 'mTvLearnMore'", TextView.class);
    // btn_take is checked only as a TextView, so any TextView subclass in that slot, a Button
    // included, passes.
    target.mTvTake = Utils.findRequiredViewAsType(source, R.id.btn_take, "field 'mTvTake'", TextView.class);
  }

  @Override
  public void unbind() {
    SymeNixIntroActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvLearnMore = null;
    target.mTvTake = null;
  }
}
