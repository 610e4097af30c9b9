/*
 * Shows a full-screen tips overlay with a cut-out hole over the main entry screen; the hole's
 * position and size arrive as intent extras. A tap inside the hole ends the tips and opens
 * ActionRequiredMainActivity, while the done button or back only end them; in each case
 * AppSettings records the tips as done. The static instance lets finishActive close a showing
 * overlay from elsewhere, and finishing or destroying the activity clears it.
 */
package com.pelsavio.tmmssuite.consumer.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.LogTagUtil;

public class ActionRequiredTipsActivity extends BaseActivity {
	private static final String logTag = LogTagUtil.getTag(ActionRequiredTipsActivity.class);

	/**
	 * Filled by the touch listener and read by the click listener, which fires after the touch
	 * events of the same tap.
	 */
	private int[] lastTouchPoint = new int[2];
	private Rect holeRect = null;
	/**
	 * Set only when onCreate finds a live main entry screen to overlay.
	 */
	private static ActionRequiredTipsActivity instance = null;
	
	public synchronized static void finishActive()	{
		if (null != instance) {
			if (!instance.isFinishing()) {
				instance.finish();
			}
			instance = null;
		}
	}

	@SuppressLint("NewApi")
	private void setupViews() {
		setContentView(R.layout.action_required_tips);

		Intent intent = getIntent();
		int[] tv_location = new int[2];
		int tv_width = 0;
		int tv_height = 0;
		// Missing extras default to 0, which gives a rect whose right and bottom lie before its
		// left and top; Rect.contains then returns false, so no tap counts as inside the hole.
		tv_width = intent.getIntExtra("HOLE_WIDTH", 0);
		tv_height = intent.getIntExtra("HOLE_HEIGHT", 0);
		tv_location[0] = intent.getIntExtra("HOLE_CENTER_X", 0);
		tv_location[1] = intent.getIntExtra("HOLE_CENTER_Y", 0);

		TutorialBackgroundView bg = (TutorialBackgroundView) findViewById(R.id.v_background);
        // right and bottom edges pulled in by 10dp
        holeRect = new Rect(tv_location[0] - tv_width / 2,
                            tv_location[1] - tv_height / 2,
                            tv_location[0] + tv_width / 2 - ActivityHelper.dpToPx(this, 10),
                            tv_location[1] + tv_height / 2 - ActivityHelper.dpToPx(this, 10));
        // Example: center (200, 300), size 100x60 and 10dp equal to 30px give the rect (150, 270,
        // 220, 300), so the hole is drawn centred at (185, 285), shifted up and left by half the
        // inset.
        bg.setHole(holeRect.centerX(), holeRect.centerY(), holeRect.width(), holeRect.height(), ActivityHelper.dpToPx(this, 3));

		Button tipsDone = (Button) findViewById(R.id.btn_tips_done);
		tipsDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishTutorial();
			}
		});

		bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Logger.debug(logTag, "OnClick, the last touch point should be in " + holeRect);
				if (holeRect != null) {
					// lastTouchPoint holds coordinates relative to the background view, as getX
					// and getY report them.
					if (holeRect.contains(lastTouchPoint[0], lastTouchPoint[1])) {
						finishTutorial();
						Intent intent = new Intent(ActionRequiredTipsActivity.this, ActionRequiredMainActivity.class);
						ActionRequiredTipsActivity.this.startActivity(intent);
					}
				}
			}
		});
		
		View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                lastTouchPoint[0] = (int)motionEvent.getX();
                lastTouchPoint[1] = (int)motionEvent.getY();
                Logger.debug(logTag, "onTouch : " + lastTouchPoint[0] + ", " + lastTouchPoint[1]);
                // Returning false leaves the event unconsumed, so the view still dispatches the
                // click.
                return false;
            }
        };
        bg.setOnTouchListener(touchListener);
	}
	
	private void finishTutorial() {
		// Marking the tips done here means the back key, the done button and a hole tap all record
		// completion.
		AppSettings.onTutorialDone();
		this.finish();
		instance = null;
	}

	@Override
	public void onBackPressed() {
		finishTutorial();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityHelper.applyTheme(this);
		ActivityHelper.setupWindow(this);
		
		// Without a live main entry screen to overlay, the activity closes at once and instance
		// stays unset.
		Activity top = TmmsSuiteComMainEntry.getCurrentEntry();
		if (top != null && !top.isFinishing()) {
			instance = this;
			setupViews();
		} else {
			finish();
		}
	}

	
	@Override
	public void onDestroy() {
		// Clearing here also covers destruction started by the system, so finishActive does not
		// keep a destroyed activity.
		instance = null;
		super.onDestroy();
	}
}
