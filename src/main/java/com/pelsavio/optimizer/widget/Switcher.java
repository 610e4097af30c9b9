/*
 * Two-state slide switch whose single thumb ImageView is dragged along the track and snaps to one
 * end on release. Touch events move the thumb through setCurrentPos, onLayout draws it at that
 * offset, and release picks the state through setEnable. The listener fires only when a touch
 * changes the state, never from a direct setEnable call.
 */
package com.pelsavio.optimizer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsavio.tmmspersonal.R;

public class Switcher extends LinearLayout {

	private ImageView thumbView = null;
	private int onResource = -1;
	private int offResource = -1;
	private SwitchListener listener = null;

	private int position = 0;
	private int thumbWidth, trackWidth;
	private boolean enabled = true;
	private boolean canChange = true;

	public Switcher(Context ct, AttributeSet attrs) {
		super(ct, attrs);

		// Attributes are read by index, so 0 to 3 must match the attribute order in
		// R.styleable.Switcher: enabled flag, on and off thumb drawables, track background.
		TypedArray a = ct.obtainStyledAttributes(attrs, R.styleable.Switcher);
		enabled = a.getBoolean(0, true);
		onResource = a.getResourceId(1,
				R.drawable.btn_switch_l_on);
		offResource = a.getResourceId(2,
				R.drawable.btn_switch_l_off);
		int bgRes = a.getResourceId(3,
				R.drawable.bg_common_switch);
		setBackgroundResource(a.getResourceId(3,
				R.drawable.bg_common_switch));
		a.recycle();

		thumbView = new ImageView(ct);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		// Initial widths come from the decoded bitmaps; onLayout replaces both with measured
		// widths once the view is laid out.
		thumbWidth = BitmapFactory.decodeResource(getResources(), onResource)
				.getWidth();
		trackWidth = BitmapFactory.decodeResource(getResources(), bgRes)
				.getWidth();
		updateBackground();
		addView(thumbView, params);
		setOrientation(LinearLayout.VERTICAL);
		setClickable(true);
	}

	private void updateBackground() {
		if (enabled) {
			thumbView.setBackgroundResource(onResource);
		} else {
			thumbView.setBackgroundResource(offResource);
		}
	}

	private void setCurrentPos(float x) {
		// Clamps x into 0..trackWidth-thumbWidth; with track 100 and thumb 40, 75 becomes 60, -5
		// becomes 0 and 30 stays 30.
		if (x <= 0)
			position = 0;
		else if (x >= trackWidth - thumbWidth)
			position = trackWidth - thumbWidth;
		else
			position = (int) x;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		params.setMargins(position, 0, 0, 0);
		thumbView.setLayoutParams(params);
		requestLayout();
	}

	public void setListener(SwitchListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		trackWidth = getMeasuredWidth();
		thumbWidth = thumbView.getMeasuredWidth();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Every child is placed at position with the thumb's width and height, so the drawn
			// offset comes from position rather than the margin set in setCurrentPos.
			getChildAt(i).layout(position, 0, position + thumbWidth,
					thumbView.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps parent containers from taking over the drag; DOWN falls through to MOVE so a
			// press also moves the thumb.
			getParent().requestDisallowInterceptTouchEvent(true);
		case MotionEvent.ACTION_MOVE:
			if (!canChange)
				return false;
			setCurrentPos(event.getX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			boolean tempB = enabled;
			// Snap rule: width 100, thumb 40, position 20 gives centre 40 < 50, so off; position
			// 35 gives 55, so on. UP and CANCEL ignore canChange.
			if ((position + thumbView.getWidth() / 2.0) >= (getWidth() / 2.0))
				setEnable(true);
			else
				setEnable(false);
			if (listener != null && tempB != enabled)
				listener.onSwitchChanged(this, enabled);
			break;
		default:
			break;
		}

		return true;
	}

	public void setCanChange(boolean canChange) {
		this.canChange = canChange;
	}

	public void setEnable(boolean enabled) {
		this.enabled = enabled;
		updateBackground();
		if (!this.enabled)
			position = 0;
		else
			position = trackWidth - thumbWidth;
		setCurrentPos(position);
		invalidate();
	}

}
