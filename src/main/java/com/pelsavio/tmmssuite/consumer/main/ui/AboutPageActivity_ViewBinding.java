/*
 * Wires the about screen's views into an AboutPageActivity. The constructor looks up each required
 * view under a root view, stores it in the activity's fields and sends taps on the open-data
 * notice to onViewClicked; unbind undoes this once. A missing or wrongly typed view throws here
 * instead of leaving a null field.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.R;

public class AboutPageActivity_ViewBinding implements Unbinder {
  private AboutPageActivity target;

  /**
   * Kept apart from target.tvOpenDataNotice so that unbind can still remove the listener after it
   * has nulled the activity's fields.
   */
  private View viewOpenDataNotice;

  public AboutPageActivity_ViewBinding(final AboutPageActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_open_data_notice, "field 'tvOpenDataNotice' and method 'onViewClicked'");
    target.tvOpenDataNotice = Utils.castView(view, R.id.tv_open_data_notice, "field 'tvOpenDataNotice'", TextView.class);
    viewOpenDataNotice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.imgLogo = Utils.findRequiredViewAsType(source, R.id.ico_tm_logo, "field 'imgLogo'", ImageView.class);
    target.topLogo = Utils.findRequiredViewAsType(source, R.id.iv_tm_logo, "field 'topLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    AboutPageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOpenDataNotice = null;
    target.imgLogo = null;
    target.topLogo = null;

    viewOpenDataNotice.setOnClickListener(null);
    viewOpenDataNotice = null;
  }
}
