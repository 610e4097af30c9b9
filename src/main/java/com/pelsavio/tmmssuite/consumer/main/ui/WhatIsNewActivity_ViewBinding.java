/*
 * Binds the what's-new screen's content text and OK button into a WhatIsNewActivity and clears
 * them in unbind. No listeners are attached here, so unbind only nulls the two fields.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.R;

public class WhatIsNewActivity_ViewBinding implements Unbinder {
  private WhatIsNewActivity target;

  public WhatIsNewActivity_ViewBinding(WhatIsNewActivity target, View source) {
    this.target = target;

    target.mWhatsNewContent = Utils.findRequiredViewAsType(source, R.id.whats_new_content, "field 'mWhatsNewContent'", TextView.class);
    target.mBtnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'mBtnOk'", TextView.class);
  }

  @Override
  public void unbind() {
    WhatIsNewActivity target = this.target;
    // Reached on a second unbind, since the first sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWhatsNewContent = null;
    target.mBtnOk = null;
  }
}
