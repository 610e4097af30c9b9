/*
 * Custom FrameLayout that inflates a circular battery-progress layout and offers fade and rotate
 * animation helpers. startClipAnimation resets progress to zero, records the target maximum and
 * runs progressRunnable on a new thread. setProgress clears running, sets both progress and
 * maximum to the given value and posts empty message 0 to handler. The fields progress,
 * maxProgress and running are shared by the caller, the worker thread and the handler.
 */
package com.pelsavio.optimizer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;

@SuppressLint("HandlerLeak")
public class CircleClipProgress extends FrameLayout {
	WaveView waveView;
	ImageView frontProgress;
	ImageView backProgress;
	ClipDrawable frontClip;
	ClipDrawable backClip;
	Context context;
	ImageView leftBall;
	ImageView rightBall;
	ClipProgressListener listener;
	TextView percentageText;
	int progress = 0;
	/**
	 * Default maximum until startClipAnimation or setProgress replaces it.
	 */
	int maxProgress = 10000;
	int batteryIconRes = R.drawable.img_battery_red;
	float offset = 0;
	boolean running;
	Handler handler = new ProgressHandler(this);
	private Runnable progressRunnable = new ProgressRunnable(this);
	
	public CircleClipProgress(Context context) {
		this(context, null, 0);
	}
	
	public CircleClipProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleClipProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initViews(context);
	}
	
	final RotateAnimation createRotateAnimation(float fromDegrees, float toDegrees) {
		// Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5F/0.5F rotates about the view's
		// centre; zero duration with fillAfter makes the view jump straight to toDegrees and stay
		// there.
		RotateAnimation rotateanimation = new RotateAnimation(fromDegrees, toDegrees, 1, 0.5F, 1, 0.5F);
		rotateanimation.setDuration(0L);
		rotateanimation.setInterpolator(new LinearInterpolator());
		rotateanimation.setFillAfter(true);
		return rotateanimation;
	}
	
    private void initViews(Context context) {
    	// Inflated without a parent, so the layout_* attributes on the XML root are ignored and
    	// addView applies default layout params.
    	View view = LayoutInflater.from(context).inflate(R.layout.optimizer_circle_clip_layout, null);
    	addView(view);
    	frontProgress = (ImageView)findViewById(R.id.front_progress);
    	backProgress = (ImageView)findViewById(R.id.back_progress);
    	
    	leftBall = (ImageView) view.findViewById(R.id.imageview_battery_left_ball);
    	rightBall = (ImageView) view.findViewById(R.id.imageview_battery_right_ball);
    	percentageText = (TextView)view.findViewById(R.id.textview_battery_percentage);
    	waveView = (WaveView)view.findViewById(R.id.waveview_battery);
    	this.context = context;
    }
    
    final Animation getInVisiableAnimation() {
    	// Fades to fully transparent in 300 ms; fillAfter keeps the view hidden after the
    	// animation ends, though its visibility is unchanged.
    	AlphaAnimation alphaanimation = new AlphaAnimation(1.0F, 0.0F);
		alphaanimation.setDuration(300L);
		alphaanimation.setFillAfter(true);
		return alphaanimation;
    }
    
    final Animation getVisiableAnimation() {
    	AlphaAnimation alphaanimation = new AlphaAnimation(0.0F, 1.0F);
		alphaanimation.setDuration(600L);
		alphaanimation.setFillAfter(true);
		return alphaanimation;
    }
    
    public void startClipAnimation(int maxProgress) {
    	// Each call starts a new thread running the same progressRunnable instance, after progress
    	// is reset to 0.
    	running = true;
    	progress = 0;	//reset start value
    	this.maxProgress = maxProgress;
    	new Thread(progressRunnable).start();
	}

	public void setClipProgressListener(ClipProgressListener listener) {
		this.listener = listener;
	}
	
	public void setProgress(int progress) {
		running = false;
		// Both values are set equal, so the stored maximum becomes the given progress.
		this.maxProgress = progress;
		this.progress = progress;
		handler.sendEmptyMessage(0);
	}
}
