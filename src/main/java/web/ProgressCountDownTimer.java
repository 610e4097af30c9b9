package web;

import android.os.CountDownTimer;

import common.CommonUtils;

/** Shows the progress spinner for a fixed time, then takes it down. */
public class ProgressCountDownTimer extends CountDownTimer {
	public ProgressCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// the spinner stays up until the time is over
	}

	@Override
	public void onFinish() {
		CommonUtils.dismissProgressDialog();
	}
}
