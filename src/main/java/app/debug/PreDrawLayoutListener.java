/*
 * Each listener places one view once, after layout, and then unregisters itself. Modes 1 to 4 and
 * default move a BlinkingPointView payload over an ImageView anchor on a tutorial fragment. They
 * turn ratio strings from resources into pixel margins within the size from
 * AppUtils.getContainerSize and pass the results through StringUtils2.adjustOffset. Mode 0 centres
 * a MemoryShortCutActivity's animation layer on a Rect anchor and attaches the Animation payload.
 * Every branch returns true, so the current frame is still drawn.
 */
package app.debug;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.log.Logger2;
import strings.StringUtils2;
import app.tutorial.TutorialPageSevenFragment;
import app.tutorial.TutorialPageSixFragment;
import app.tutorial.TutorialPageThreeFragment;
import app.tutorial.TutorialPageTwoFragment;
import app.tutorial.PermissionTutorialFragment;
import app.util.AppUtils;

import com.pelsavio.optimizer.ui.MemoryShortCutActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.BlinkingPointView;

// Positions a view relative to an anchor once it has been measured; mode selects the screen.
public final class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {
	/**
	 * 0 is the memory shortcut, 1 to 4 are tutorial pages two, three, six and seven, and any other
	 * value is the permission tutorial.
	 */
	public final int mode;
	/**
	 * owner, anchor and payload must have the types the mode casts to, or onPreDraw throws
	 * ClassCastException.
	 */
	public final Object owner;
	public final Object anchor;
	public final Object payload;

	public PreDrawLayoutListener(Object owner, Object anchor, Object payload, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.anchor = anchor;
		this.payload = payload;
	}

	@Override
	public final boolean onPreDraw() {
		switch (mode) {
			case 1:
				ImageView anchor = (ImageView)this.anchor;
				// Removing the listener first makes it run once; later layout changes do not move
				// the point again.
				anchor.getViewTreeObserver().removeOnPreDrawListener(this);
				final int deltaX = anchor.getLeft();
				final int deltaY = anchor.getTop();
				final View pointViewMLPart = (BlinkingPointView)this.payload; 
				final int pointViewHeight = pointViewMLPart.getHeight();
				final int pointViewWidth = pointViewMLPart.getWidth();
				final int viewWidth = anchor.getWidth();
				final int viewHeight = anchor.getHeight();
				// getContainerSize gives height as first and width as second.
				final Pair<Integer,Integer> fgmtBounds = AppUtils.getContainerSize(anchor);
				final int fgmtBoundsHeight = fgmtBounds.first;
				final int fgmtBoundsWidth = fgmtBounds.second;
				final RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)pointViewMLPart.getLayoutParams();
				// With no layout params, the point is left where it is.
				if (layoutParams2 != null) {
					final TutorialPageTwoFragment fgmt = (TutorialPageTwoFragment)this.owner;
					// A ratio string that is not a number makes parseFloat throw
					// NumberFormatException.
					final float heightRatio = Float.parseFloat(fgmt.getString(2131886136));
					final float widthRatio = Float.parseFloat(fgmt.getString(2131886135));
					final int y = (int)(heightRatio * fgmtBoundsHeight);
					// Centres the point on the ratio position: a ratio of 0.4, a container height
					// of 1000, an anchor top of 50 and a point height of 40 give 400 + 50 - 20 =
					// 430 before adjustOffset.
					final int top = y + deltaY - (int)(pointViewHeight * 0.5f);
					final int gravity = 2;
					final int j = StringUtils2.adjustOffset(viewHeight, fgmtBoundsHeight, gravity, top);
					final int x = (int)(widthRatio * fgmtBoundsWidth);
					final int left = x + deltaX - (int)(pointViewWidth * 0.5f);
					final int n = StringUtils2.adjustOffset(viewWidth, fgmtBoundsWidth, gravity, left);
					// Only the left and top margins carry the position.
					layoutParams2.setMargins(n, j, 0, 0);
					pointViewMLPart.setLayoutParams(layoutParams2);
					pointViewMLPart.requestLayout();
				}
				return true;
			case 2:
				ImageView anchor1 = (ImageView) this.anchor;
				anchor1.getViewTreeObserver().removeOnPreDrawListener(this);
				// The vertical position here uses the anchor's measured height, while the
				// horizontal ratio applies to the container width.
				final int fgmtBoundsHeight2 = anchor1.getMeasuredHeight();
				final int fgmtBoundsWidth2 = anchor1.getMeasuredWidth();
				final Pair fgmtBounds2 = AppUtils.getContainerSize(anchor1);
				final int viewWidth2 = (int) fgmtBounds2.second;
				final int deltaX2 = anchor1.getLeft();
				final int deltaY2 = anchor1.getTop();
				final BlinkingPointView pointViewMLPart2 = (BlinkingPointView) this.payload;
				RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) pointViewMLPart2.getLayoutParams();
				if (layoutParams3 != null) {
					final int pointViewHeight2 = pointViewMLPart2.getHeight();
					final int pointViewWidth2 = pointViewMLPart2.getWidth();
					final TutorialPageThreeFragment fgmt2 = (TutorialPageThreeFragment) this.owner;
					final float heightRatio2 = Float.parseFloat(fgmt2.getString(2131886296));
					final float widthRatio2 = Float.parseFloat(fgmt2.getString(2131886294));
					// The anchor's left edge is adjusted against its own width and the container
					// width, then the ratio offset is added to it.
					final int deltaXRaw = StringUtils2.adjustOffset(fgmtBoundsWidth2, viewWidth2, 2, deltaX2);
					final int deltaX2Raw = (int)(viewWidth2 * widthRatio2) - (int)(pointViewWidth2 * 0.5f);
					// Top margin: a ratio of 0.5, a measured height of 600, a point height of 40
					// and an anchor top of 10 give 300 - 20 + 10 = 290.
					layoutParams3.setMargins(deltaXRaw + deltaX2Raw, (int)(fgmtBoundsHeight2 * heightRatio2) - (int)(pointViewHeight2 * 0.5f) + deltaY2, 0, 0);
					pointViewMLPart2.setLayoutParams(layoutParams3);
					pointViewMLPart2.requestLayout();
				}
				return true;
			case 3:
				ImageView anchor2 = (ImageView) this.anchor;
				anchor2.getViewTreeObserver().removeOnPreDrawListener(this);
				final int fgmtBoundsHeight3 = anchor2.getMeasuredHeight();
				final int fgmtBoundsWidth3 = anchor2.getMeasuredWidth();
				final int deltaX3 = anchor2.getLeft();
				final int deltaY3 = anchor2.getTop();
				final Pair fgmtBounds3 = AppUtils.getContainerSize(anchor2);
				final int viewHeight2 = (int) fgmtBounds3.first;
				final int viewWidth3 = (int) fgmtBounds3.second;
				final TutorialPageSixFragment fgmt3 = (TutorialPageSixFragment) this.owner;
				final float heightRatio3 = Float.parseFloat(fgmt3.getString(2131886827));
				final float widthRatio3 = Float.parseFloat(fgmt3.getString(2131886826));
				final BlinkingPointView pointViewMLPart3 = (BlinkingPointView) this.payload;
				// Unlike the other tutorial modes, these layout params are not null-checked.
				final RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) pointViewMLPart3.getLayoutParams();
				final int pointViewHeight3 = pointViewMLPart3.getHeight();
				final int pointViewWidth3 = pointViewMLPart3.getWidth();
				// Same formula as mode 2: adjusted anchor left plus container width times the
				// ratio, minus half the point width; the top uses the anchor's measured height.
				layoutParams4.setMargins(StringUtils2.adjustOffset(fgmtBoundsWidth3, viewWidth3, 2, deltaX3) + ((int) (widthRatio3 * viewWidth3)) - ((int) (pointViewWidth3 * 0.5f)), ((int) (heightRatio3 * fgmtBoundsHeight3)) - ((int) (pointViewHeight3 * 0.5f)) + deltaY3, 0, 0);
				pointViewMLPart3.setLayoutParams(layoutParams4);
				pointViewMLPart3.requestLayout();
				return true;
			case 4:
				ImageView anchor3 = (ImageView) this.anchor;
				anchor3.getViewTreeObserver().removeOnPreDrawListener(this);
				final int fgmtBoundsHeight4 = anchor3.getMeasuredHeight();
				final int fgmtBoundsWidth4 = anchor3.getMeasuredWidth();
				final int deltaX4 = anchor3.getLeft();
				final int deltaY4  = anchor3.getTop();
				// Only the container width is taken for this page.
				final int fgmtBoundsWidth4Ver2 = (int) AppUtils.getContainerSize(anchor3).second;
				final BlinkingPointView pointViewMLPart4 = (BlinkingPointView) this.payload;
				final RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) pointViewMLPart4.getLayoutParams();
				if (layoutParams5 != null) {
					final int pointViewHeight4 = pointViewMLPart4.getHeight();
					final int pointViewWidth4 = pointViewMLPart4.getWidth();
					final TutorialPageSevenFragment fgmt4 = (TutorialPageSevenFragment) this.owner;
					final float heightRatio4 = Float.parseFloat(fgmt4.getString(2131886829));
					final float widthRatio4 = Float.parseFloat(fgmt4.getString(2131886828));
					final int deltaX4Raw = StringUtils2.adjustOffset(fgmtBoundsWidth4, fgmtBoundsWidth4Ver2, 2, deltaX4);
					final int deltaX4Calculated = (int) (widthRatio4 * fgmtBoundsWidth4Ver2) - (int) (pointViewWidth4 * 0.5f);
					final int deltaY4Raw = (int) (heightRatio4 * fgmtBoundsHeight4) - (int) (pointViewHeight4 * 0.5f);
					// Horizontal follows mode 2; the top margin is the ratio of the measured
					// height, minus half the point height, plus the anchor top.
					layoutParams5.setMargins(deltaX4Raw + deltaX4Calculated, deltaY4Raw + deltaY4, 0, 0);
					pointViewMLPart4.setLayoutParams(layoutParams5);
					pointViewMLPart4.requestLayout();
				}
				return true;
			// Although written before case 0, this branch is used only for modes other than 0 to
			// 4.
			default:
				ImageView anchor4 = (ImageView) this.anchor;
				anchor4.getViewTreeObserver().removeOnPreDrawListener(this);
				final int deltaX5 = anchor4.getLeft();
				final int deltaY5 = anchor4.getTop();
				final BlinkingPointView pointViewMLPart5 = (BlinkingPointView) this.payload;
				final RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams)pointViewMLPart5.getLayoutParams();
				if (layoutParams6 != null) {
					final int pointViewHeight5 = pointViewMLPart5.getHeight();
					final int pointViewWidth5 = pointViewMLPart5.getWidth();
					final int viewWidth4 = anchor4.getWidth();
					final int viewHeight3 = anchor4.getHeight();
					final Pair<Integer,Integer> fgmtBounds4 = AppUtils.getContainerSize(anchor4);
					final int viewHeight3Ver2 = fgmtBounds4.first;
					final int viewWidth4Ver2 = fgmtBounds4.second;
					final PermissionTutorialFragment fgmt5 = (PermissionTutorialFragment) this.owner;
					final float heightRatio5 = Float.parseFloat(fgmt5.getString(2131888684));
					final float widthRatio5 = Float.parseFloat(fgmt5.getString(2131888683));
					int y2 = (int)(heightRatio5 * viewHeight3Ver2);
					final int top2 = y2 + deltaY5 - (int)(pointViewHeight5 * 0.5f);
					final int gravity2 = 2;
					final int j2 = StringUtils2.adjustOffset(viewHeight3, viewHeight3Ver2, gravity2, top2);
					final int x2 = (int)(widthRatio5 * viewWidth4Ver2);
					// y2 is reused for the horizontal position: a ratio of 0.3, a container width
					// of 1000, an anchor left of 20 and a point width of 30 give 300 + 20 - 15 =
					// 305.
					y2 = x2 + deltaX5 - (int)(pointViewWidth5 * 0.5f);
					final int n2 = StringUtils2.adjustOffset(viewWidth4, viewWidth4Ver2, gravity2, y2);
					layoutParams6.setMargins(n2, j2, 0, 0);
					pointViewMLPart5.setLayoutParams(layoutParams6);
					pointViewMLPart5.requestLayout();
				}
				return true;
			case 0:
				final MemoryShortCutActivity fgmt7 = (MemoryShortCutActivity) this.owner;
				fgmt7.animationLayer.getViewTreeObserver().removeOnPreDrawListener(this);
				Logger2.verbose("MemoryShortCutActivity", "OnPreDrawListener");
				Rect rectRaw = (Rect) this.anchor;
				// With no rect, a 2 × 2 rect at the screen centre is used; a 1080 × 1920 screen
				// gives (539, 959, 541, 961).
				if (rectRaw == null) {
					final int x4 = fgmt7.getResources().getDisplayMetrics().widthPixels / 2;
					final int y4 = fgmt7.getResources().getDisplayMetrics().heightPixels / 2;
					final int x5 = 1;
					final int y5 = 1;
					int left5 = x4 - x5;
					int top5 = y4 - y5;
					int right5 = x4 + x5;
					int bottom5 = y4 + y5;
					rectRaw = new Rect(left5, top5, right5, bottom5); 
				}
				
				final RelativeLayout.LayoutParams layoutParams8 = (RelativeLayout.LayoutParams) fgmt7.animationLayer.getLayoutParams();
				// The layer's centre is lined up with the rect's centre.
				final int deltaX0Raw = rectRaw.centerX() - (fgmt7.animationLayer.getMeasuredWidth() / 2);
				// Takes the rect top plus half its width, then subtracts a dimension resource and
				// half the layer's measured height.
				final int deltaYRaw = rectRaw.top + rectRaw.width()/2 - fgmt7.getResources().getDimensionPixelSize(2131165732) - (fgmt7.animationLayer.getMeasuredHeight()/2);
				final int adjustedDeltaX = deltaX0Raw;
				final int adjustedDeltaY = deltaYRaw;
				// Right and bottom margins are -50 dp in pixels.
				final int margins = -AppUtils.dpToPx(fgmt7, 50.0F);
				layoutParams8.setMargins(adjustedDeltaX, adjustedDeltaY, margins, margins);
				fgmt7.animationLayer.setLayoutParams(layoutParams8);
				fgmt7.animationLayer.setAnimation((Animation) this.payload);
				return true;
		}
	}
}
