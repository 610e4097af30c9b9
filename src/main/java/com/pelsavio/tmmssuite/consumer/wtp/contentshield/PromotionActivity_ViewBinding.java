/*
 * Fills five view fields of a PromotionActivity from source by id and type, with no click
 * handling, and unbind nulls the same five fields. findRequiredViewAsType throws if an id is
 * absent or the view is not of the given class, so the layout must hold all five views.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.R;

public class PromotionActivity_ViewBinding implements Unbinder {
  private PromotionActivity target;

  public PromotionActivity_ViewBinding(PromotionActivity target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.mTvLearnMore = Utils.findRequiredViewAsType(source, R.id.tv_learn_more, "field 'mTvLearnMore'", TextView.class);
    target.mTvTake = Utils.findRequiredViewAsType(source, R.id.btn_take, "field 'mTvTake'", TextView.class);
    target.mImgPromotion = Utils.findRequiredViewAsType(source, R.id.img_promotion, "field 'mImgPromotion'", ImageView.class);
  }

  @Override
  public void unbind() {
    PromotionActivity target = this.target;
    // A second unbind call finds target already null and throws, rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvDesc = null;
    target.mTvLearnMore = null;
    target.mTvTake = null;
    target.mImgPromotion = null;
  }
}
