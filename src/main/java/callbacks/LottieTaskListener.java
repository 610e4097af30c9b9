package callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.log.Logger2;

/** Logs the progress of a survey screen's animation: kind 0 is the NPS screen, 1 the PMAC one. */
public class LottieTaskListener extends AnimatorListenerAdapter {
	private final int kind;

	public LottieTaskListener(int kind) {
		this.kind = kind;
	}

	private String tag() {
		return kind == 0 ? "NPSSurveyActivity" : "PmacSurveyActivity";
	}

	@Override
	public void onAnimationStart(Animator animation) {
		Logger2.info(tag(), "animation start");
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		Logger2.info(tag(), "animation end");
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		Logger2.info(tag(), "animation cancel");
	}
}
