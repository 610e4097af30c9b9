/*
 * Reacts to telephony call-state changes for one of three owners, picked by the type given to the
 * constructor: 0 casts the context to LockScreenActivity, 1 to LockScreenUIService and any other
 * value to RunningAppsActivity. Each branch stores the new state in a field on its owner. On a
 * change to ringing, the two lock screen branches wait two seconds and then hide their lock UI,
 * while the running apps branch sends handler message 605. The context must be the class that
 * matches the type, or the cast throws ClassCastException.
 */
package app.receiver;

import android.content.ContextWrapper;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.dispatch.TaskRunner;
import app.tracking.LockPhoneThread;
import app.util.AppUtils;

import com.pelsavio.optimizer.ui.RunningAppsActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;

/** Tracks the call state for the lock screen activity (0), the lock screen service (1) or the running apps screen (other). */
public final class CallStateListener extends PhoneStateListener {
	/**
	 * Fixed at construction; it selects the branch in onCallStateChanged for every callback.
	 */
	public final int type;
	/**
	 * Cast in each branch to the owner type that matches the type value.
	 */
	public final ContextWrapper context;

	public CallStateListener(ContextWrapper context, int type) {
		this.type = type;
		this.context = context;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		switch (type) {
		case 0: {
			super.onCallStateChanged(state, incomingNumber);
			LockScreenActivity activity = (LockScreenActivity) context;
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				String tag = LockScreenActivity.TAG;
				AppUtils.log(tag, "CALL_STATE_RINGING received");
				// For the activity, callState holds 2 for ringing, 3 for off hook and 1 for idle,
				// so a repeated ringing callback does not hide the UI twice.
				if (activity.callState != 2) {
					activity.callState = 2;
					AppUtils.log(tag, "hide lock screen");
					// Sets the shared LockPhoneThread.paused flag before the wait; nothing in this
					// listener clears it again.
					LockPhoneThread.paused = true;
					try {
						// Blocks the callback's thread for two seconds. An interrupt only prints
						// the stack trace and ends the wait early, and the UI is still hidden.
						Thread.sleep(2000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					AppUtils.log(LockScreenActivity.TAG, "hideUIForPhoneCall");
					// new Handler() binds to the calling thread's Looper, so the thread must have
					// one or the constructor throws.
					new Handler().post(new TaskRunner(activity, 6));
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				AppUtils.log(LockScreenActivity.TAG, "CALL_STATE_OFFHOOK received");
				if (activity.callState != 3) {
					activity.callState = 3;
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				AppUtils.log(LockScreenActivity.TAG, "CALL_STATE_IDLE received");
				if (activity.callState != 1) {
					activity.callState = 1;
				}
			} else {
				AppUtils.log(LockScreenActivity.TAG, "unknown call state");
			}
			return;
		}
		case 1: {
			super.onCallStateChanged(state, incomingNumber);
			LockScreenUIService service = (LockScreenUIService) context;
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				String tag = LockScreenUIService.LOG_TAG;
				AppUtils.log(tag, "CALL_STATE_RINGING received");
				if (service.callState != 2) {
					service.callState = 2;
					AppUtils.log(tag, "hide lock screen");
					try {
						Thread.sleep(2000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					AppUtils.log(LockScreenUIService.LOG_TAG, "hideUIForPhoneCall");
					// Unlike the activity branch, the service removes its lock view from the
					// window manager at once and then posts a LockScreenTask with id 2.
					service.removeLockView(service.windowManager, service.rootView);
					new Handler().post(new LockScreenTask(service, 2));
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				AppUtils.log(LockScreenUIService.LOG_TAG, "CALL_STATE_OFFHOOK received");
				if (service.callState != 3) {
					service.callState = 3;
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				AppUtils.log(LockScreenUIService.LOG_TAG, "CALL_STATE_IDLE received");
				if (service.callState != 1) {
					service.callState = 1;
				}
			} else {
				AppUtils.log(LockScreenUIService.LOG_TAG, "unknown call state");
			}
			return;
		}
		default: {
			super.onCallStateChanged(state, incomingNumber);
			RunningAppsActivity activity = (RunningAppsActivity) context;
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				AppUtils.log("RunningAppsActivity", "CALL_STATE_RINGING received");
				// For this screen pendingCount holds 1 ringing, 2 off hook and 0 idle. Message
				// 605 is sent only on the change to ringing.
				if (activity.pendingCount != 1) {
					activity.pendingCount = 1;
					activity.handler.sendEmptyMessage(605);
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				AppUtils.log("RunningAppsActivity", "CALL_STATE_OFFHOOK received");
				if (activity.pendingCount != 2) {
					activity.pendingCount = 2;
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				AppUtils.log("RunningAppsActivity", "CALL_STATE_IDLE received");
				if (activity.pendingCount != 0) {
					activity.pendingCount = 0;
				}
			} else {
				AppUtils.log("RunningAppsActivity", "unknown call state");
			}
			return;
		}
		}
	}
}
