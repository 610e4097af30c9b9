/*
 * Binds the extend-protection screen's views into an ExtendProtection instance and connects four
 * clickable text views to its handlers; unbind undoes both. The constructor fills each field from
 * the root view in turn. Each lookup throws if the id is absent or the view is of another type, so
 * a layout change fails at bind time rather than as a later null. Views with listeners are also
 * held in this object's own fields, because unbind clears the activity's fields before it removes
 * the listeners.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.R;

public class ExtendProtection_ViewBinding implements Unbinder {
  private ExtendProtection target;

  private View viewMoreOption;

  private View viewOpenEula;

  private View viewLearnMoreLdp;

  private View viewOpenPrivacy;

  public ExtendProtection_ViewBinding(final ExtendProtection target, View source) {
    this.target = target;

    View view;
    // The description passed to each lookup appears in the exception message. It names the field
    // and, for clickable views, the handler method.
    target.iapNotSupportDes = Utils.findRequiredViewAsType(source, R.id.iap_not_support_des, "field 'iapNotSupportDes'", TextView.class);
    target.tvBuyRenew = Utils.findRequiredViewAsType(source, R.id.tv_buy_renew, "field 'tvBuyRenew'", TextView.class);
    target.rlBuyRenew = Utils.findRequiredViewAsType(source, R.id.rl_buy_renew, "field 'rlBuyRenew'", RelativeLayout.class);
    target.rlEnterAc = Utils.findRequiredViewAsType(source, R.id.rl_enter_ac, "field 'rlEnterAc'", RelativeLayout.class);
    target.rlSignIn = Utils.findRequiredViewAsType(source, R.id.rl_sign_in, "field 'rlSignIn'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_more_option, "field 'tvMoreOption' and method 'onViewClicked'");
    target.tvMoreOption = Utils.castView(view, R.id.tv_more_option, "field 'tvMoreOption'", TextView.class);
    viewMoreOption = view;
    // DebouncingOnClickListener ignores a click that arrives before the re-enable step posted by
    // the previous click has run, so a fast double tap reaches onViewClicked once. The anonymous
    // class keeps the final target, which is why unbind must detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.circleFeature = Utils.findRequiredViewAsType(source, R.id.circle_feature, "field 'circleFeature'", ViewPagerIndicator.class);
    target.buyActivateScrollview = Utils.findRequiredViewAsType(source, R.id.buy_activate_scrollview, "field 'buyActivateScrollview'", ScrollView.class);
    target.ivBuyActivateScrollShadow = Utils.findRequiredViewAsType(source, R.id.iv_buy_activate_scroll_shadow, "field 'ivBuyActivateScrollShadow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_learn_more_ldp, "field 'tvLearnMoreLdp' and method 'onViewLearnMoreClicked'");
    target.tvLearnMoreLdp = Utils.castView(view, R.id.tv_learn_more_ldp, "field 'tvLearnMoreLdp'", TextView.class);
    viewLearnMoreLdp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewLearnMoreClicked();
      }
    });
    // The EULA and privacy links both go to the one-argument onViewClicked(v), so the handler can
    // tell them apart only through the view passed in. tvMoreOption uses the no-argument overload
    // instead.
    view = Utils.findRequiredView(source, R.id.tv_open_eula, "field 'tvOpenEula' and method 'onViewClicked'");
    target.tvOpenEula = Utils.castView(view, R.id.tv_open_eula, "field 'tvOpenEula'", TextView.class);
    viewOpenEula = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_open_privacy, "field 'tvOpenPrivacy' and method 'onViewClicked'");
    target.tvOpenPrivacy = Utils.castView(view, R.id.tv_open_privacy, "field 'tvOpenPrivacy'", TextView.class);
    viewOpenPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvSubscriptionDesc = Utils.findRequiredViewAsType(source, R.id.tv_subscription_desc, "field 'tvSubscriptionDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    ExtendProtection target = this.target;
    // Nulling target before the clears makes a second unbind throw here, so cleanup runs at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iapNotSupportDes = null;
    target.tvBuyRenew = null;
    target.rlBuyRenew = null;
    target.rlEnterAc = null;
    target.rlSignIn = null;
    target.tvMoreOption = null;
    target.circleFeature = null;
    target.buyActivateScrollview = null;
    target.ivBuyActivateScrollShadow = null;
    target.tvLearnMoreLdp = null;
    target.tvOpenEula = null;
    target.tvOpenPrivacy = null;
    target.tvSubscriptionDesc = null;

    // Removing each listener drops the view's reference to the listener and, through it, to the
    // ExtendProtection instance. A view that outlives the screen then does not keep that instance
    // alive.
    viewMoreOption.setOnClickListener(null);
    viewMoreOption = null;
    viewLearnMoreLdp.setOnClickListener(null);
    viewLearnMoreLdp = null;
    viewOpenEula.setOnClickListener(null);
    viewOpenEula = null;
    viewOpenPrivacy.setOnClickListener(null);
    viewOpenPrivacy = null;
  }
}
