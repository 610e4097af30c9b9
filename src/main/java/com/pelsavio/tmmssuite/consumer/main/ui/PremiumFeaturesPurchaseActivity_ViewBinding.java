/*
 * Connects the premium purchase screen's layout to a PremiumFeaturesPurchaseActivity. The
 * constructor resolves scroll dividers, price texts, plan rows and links from a root view into the
 * activity's fields. It also attaches click handlers to the close button and to the EULA and
 * privacy links. unbind may be called only once; it clears those fields and detaches the three
 * listeners, using this object's own view references because the activity's fields are already
 * null by then.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.R;

public class PremiumFeaturesPurchaseActivity_ViewBinding implements Unbinder {
  private PremiumFeaturesPurchaseActivity target;

  private View viewCloseButton;

  private View viewOpenEula;

  private View viewOpenPrivacy;

  public PremiumFeaturesPurchaseActivity_ViewBinding(final PremiumFeaturesPurchaseActivity target,
      View source) {
    this.target = target;

    View view;
    // Every lookup here throws if the id is missing from the root view or if the view cannot be
    // cast to the stated class, so the layout must contain all fourteen bound views.
    target.upScrollDivider = Utils.findRequiredViewAsType(source, R.id.up_scroll_divider, "field 'upScrollDivider'", ImageView.class);
    target.downScrollDivider = Utils.findRequiredViewAsType(source, R.id.down_scroll_divider, "field 'downScrollDivider'", ImageView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scroll_content, "field 'scrollContent'", ScrollView.class);
    // The close button is fetched as a plain View first, so the same object can be cast into the
    // field and also kept in viewCloseButton for unbind.
    view = Utils.findRequiredView(source, R.id.closeButton, "field 'closeButton' and method 'onViewClicked'");
    target.closeButton = Utils.castView(view, R.id.closeButton, "field 'closeButton'", ImageButton.class);
    viewCloseButton = view;
    // The close button uses the no-argument onViewClicked. The two links below share
    // onViewClicked(v) and are told apart only by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.rlYearly = Utils.findRequiredViewAsType(source, R.id.rl_yearly, "field 'rlYearly'", RelativeLayout.class);
    target.rlMonthly = Utils.findRequiredViewAsType(source, R.id.rl_monthly, "field 'rlMonthly'", RelativeLayout.class);
    // tvLearnMore and tvSlogan are bound as AppCompatTextView, so the layout must supply that
    // class or a subclass for the cast to succeed.
    target.tvLearnMore = Utils.findRequiredViewAsType(source, R.id.premium_learn_more, "field 'tvLearnMore'", AppCompatTextView.class);
    target.tvSlogan = Utils.findRequiredViewAsType(source, R.id.remote_config_slogan, "field 'tvSlogan'", AppCompatTextView.class);
    target.tvSkuPrice = Utils.findRequiredViewAsType(source, R.id.tv_sku_price, "field 'tvSkuPrice'", TextView.class);
    target.tvYearSkuPrice = Utils.findRequiredViewAsType(source, R.id.tv_year_sku_price, "field 'tvYearSkuPrice'", TextView.class);
    target.tvMonthPrice = Utils.findRequiredViewAsType(source, R.id.tv_month_price, "field 'tvMonthPrice'", TextView.class);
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
    PremiumFeaturesPurchaseActivity target = this.target;
    // A second unbind finds target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.upScrollDivider = null;
    target.downScrollDivider = null;
    target.scrollContent = null;
    target.closeButton = null;
    target.rlYearly = null;
    target.rlMonthly = null;
    target.tvLearnMore = null;
    target.tvSlogan = null;
    target.tvSkuPrice = null;
    target.tvYearSkuPrice = null;
    target.tvMonthPrice = null;
    target.tvOpenEula = null;
    target.tvOpenPrivacy = null;
    target.tvSubscriptionDesc = null;

    // Detaching the listeners releases the views' hold on the activity that each anonymous
    // listener captured.
    viewCloseButton.setOnClickListener(null);
    viewCloseButton = null;
    viewOpenEula.setOnClickListener(null);
    viewOpenEula = null;
    viewOpenPrivacy.setOnClickListener(null);
    viewOpenPrivacy = null;
  }
}
