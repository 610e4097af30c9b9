/*
 * Vertical layout that holds at most one view per DropDownItem, keyed by the item's ordinal, and
 * slides in from above or up out of sight with 400 ms translate animations. show marks the view
 * SHOW as soon as its animation starts, while hide only starts the hide animation and leaves the
 * status and visibility unchanged. The status starts as HIDE, and setCurrentStatus lets package
 * code change it. dispatchDraw draws all children shifted up by scrollOffset.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.pelsavio.tmmssuite.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class DropDownView extends LinearLayout {
	private final String tag = LogUtil.getTag(DropDownView.class);
	/**
	 * Raw map from ordinal (boxed Integer) to view, which is why every read casts to View.
	 */
	private Map itemViews = new HashMap(4);
	/**
	 * Starting as HIDE means the first show() animates while a first hide() does nothing.
	 */
	private DropDownStatus currentStatus = DropDownStatus.HIDE;
	private Animation.AnimationListener showListener;
	private Animation.AnimationListener hideListener;
	private Animation showAnimation;
	private Animation hideAnimation;
	private final int duration = 600;
	/**
	 * Set to 2 whenever show or hide starts its animation.
	 */
	int animationState = 0;
	private int scrollOffset = 0;
	private int touchSlop;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public DropDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		showListener = new ShowAnimationListener(this);
		hideListener = new HideAnimationListener(this);
		// Moves from one own-height above (-1.0) down to the resting position.
		showAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		showAnimation.setDuration(400L);
		showAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
		showAnimation.setAnimationListener(showListener);

		// Moves from the resting position up by one own height.
		hideAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		hideAnimation.setDuration(400L);
		hideAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
		hideAnimation.setAnimationListener(hideListener);
	}

	final void setCurrentStatus(DropDownStatus status) {
		currentStatus = status;
	}

	public void show() {
		// Does nothing if already SHOW, so repeated calls don't restart the slide.
		if (!currentStatus.equals(DropDownStatus.SHOW)) {
			animationState = 2;
			startAnimation(showAnimation);
			// The view becomes visible and the status becomes SHOW right away, before the
			// animation ends.
			this.setVisibility(View.VISIBLE);
			setCurrentStatus(DropDownStatus.SHOW);
		}
	}

	/**
	 * Removing an item that was never added only logs a warning.
	 */
	public void removeItem(DropDownItem item) {
		View view = (View) itemViews.get(item.ordinal());
		if (view == null) {
			Log.w(tag, item + " isn't exist for remove");
		} else {
			removeView(view);
			itemViews.remove(item.ordinal());
		}
	}

	public void setItemClickListener(DropDownItem item,
			View.OnClickListener listener) {
		View view = getItem(item);
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}

	public void addItem(DropDownItem item, View view) {
		// A duplicate item replaces the old view, and the new view is appended at the end of the
		// layout rather than at the old position.
		View existedView = (View) itemViews.get(item.ordinal());
		if (existedView != null) {
			Log.w(tag, item + " already exists");
			removeItem(item);
		}
		itemViews.put(item.ordinal(), view);
		addView(view);
	}

	/**
	 * Returns null, with a warning, for an item that has no view.
	 */
	public View getItem(DropDownItem item) {
		View view = (View) itemViews.get(item.ordinal());
		if (view == null) {
			Log.w(tag, item + " isn't exist for read");
		}
		return view;
	}

	public void hide() {
		// Only starts the animation; the status stays as it is here.
		if (!currentStatus.equals(DropDownStatus.HIDE)) {
			animationState = 2;
			startAnimation(hideAnimation);
		}
	}

	public void removeAllItems() {
		// Clears the map and every child view, including views added without addItem.
		itemViews.clear();
		removeAllViews();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// save/restore keeps the shift to the children's drawing only; with scrollOffset 30,
		// children are drawn 30 px higher.
		canvas.save();
		canvas.translate(0, -scrollOffset);

		super.dispatchDraw(canvas);
		canvas.restore();
	}

	public DropDownStatus getCurrentDropDownStatus() {
		return currentStatus;
	}

}
