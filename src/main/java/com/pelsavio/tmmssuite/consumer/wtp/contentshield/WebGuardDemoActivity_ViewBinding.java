/*
 * Binds a WebGuardDemoActivity to its layout by storing seven views in fields. Two of them, the
 * demo link text and the activate button, also get click listeners that call onOpenUrl and
 * onActivateLicense. unbind clears the seven fields and both listeners, and may run only once per
 * binding.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.R;

public class WebGuardDemoActivity_ViewBinding implements Unbinder {
  private WebGuardDemoActivity target;

  /**
   * Both clickable views are also kept here, apart from the target's fields, so unbind can still
   * reach them after it has nulled those fields.
   */
  private View featureDemoLinkView;
  private View activateNowView;

  public WebGuardDemoActivity_ViewBinding(final WebGuardDemoActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so the exception thrown for a missing
    // view reports both uses.
    view = Utils.findRequiredView(source, R.id.tv_feature_demo_link, "field 'mFeatureDemoLink' and method 'onOpenUrl'");
    target.mFeatureDemoLink = Utils.castView(view, R.id.tv_feature_demo_link, "field 'mFeatureDemoLink'", TextView.class);
    featureDemoLinkView = view;
    // DebouncingOnClickListener ignores a second tap that arrives before it re-enables itself, so
    // a quick double tap calls onOpenUrl once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenUrl();
      }
    });
    target.mOpenUrl = Utils.findRequiredViewAsType(source, R.id.img_open_url, "field 'mOpenUrl'", ImageView.class);
    // btnStartFreeTrial is only stored here; this binding sets no listener on it.
    target.mExpiredLayout = Utils.findRequiredViewAsType(source, R.id.ll_license_expired, "field 'mExpiredLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_activate_now, "field 'btnActivateNow' and method 'onActivateLicense'");
    target.btnActivateNow = Utils.castView(view, R.id.btn_activate_now, "field 'btnActivateNow'", Button.class);
    activateNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActivateLicense();
      }
    });
    target.btnStartFreeTrial = Utils.findRequiredViewAsType(source, R.id.btn_start_free_trial, "field 'btnStartFreeTrial'", Button.class);
    target.tvActivateDesc = Utils.findRequiredViewAsType(source, R.id.tv_feature_demo_license_desc, "field 'tvActivateDesc'", TextView.class);
    target.introCheck = Utils.findRequiredViewAsType(source, R.id.intro_check, "field 'introCheck'", TextView.class);
  }

  @Override
  public void unbind() {
    WebGuardDemoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeatureDemoLink = null;
    target.mOpenUrl = null;
    target.mExpiredLayout = null;
    target.btnActivateNow = null;
    target.btnStartFreeTrial = null;
    target.tvActivateDesc = null;
    target.introCheck = null;

    featureDemoLinkView.setOnClickListener(null);
    featureDemoLinkView = null;
    activateNowView.setOnClickListener(null);
    activateNowView = null;
  }
}
