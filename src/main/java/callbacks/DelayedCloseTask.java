package callbacks;

import android.app.Activity;

import app.log.Logger2;

/**
 * Closes a survey page once its last screen has been shown: kind 0 is the NPS survey, 1 the PMAC
 * survey. A page that is already finishing is left alone.
 */
public class DelayedCloseTask implements Runnable {
	private final Activity activity;
	private final int kind;

	public DelayedCloseTask(Activity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void run() {
		if (activity.isFinishing()) {
			return;
		}
		Logger2.info(kind == 0 ? "NpsSurveyWebViewClient" : "PmacSurveyWebViewClient", "close survey page");
		activity.finish();
	}
}
