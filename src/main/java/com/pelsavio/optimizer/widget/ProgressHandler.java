package com.pelsavio.optimizer.widget;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Redraws a CircleClipProgress on the main thread: the clip level follows progress (0 to 10000)
 * and the text shows it as a percentage.
 */
class ProgressHandler extends Handler {
	private final CircleClipProgress view;

	ProgressHandler(CircleClipProgress view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0) {
			return;
		}
		CircleClipProgress v = view;
		if (v.frontClip == null && v.frontProgress != null) {
			Drawable d = v.frontProgress.getDrawable();
			if (d instanceof ClipDrawable) {
				v.frontClip = (ClipDrawable) d;
			}
		}
		if (v.backClip == null && v.backProgress != null) {
			Drawable d = v.backProgress.getDrawable();
			if (d instanceof ClipDrawable) {
				v.backClip = (ClipDrawable) d;
			}
		}
		if (v.frontClip != null) {
			v.frontClip.setLevel(v.progress);
		}
		if (v.backClip != null) {
			v.backClip.setLevel(v.progress);
		}
		if (v.percentageText != null) {
			v.percentageText.setText(v.progress / 100 + "%");
		}
	}
}
