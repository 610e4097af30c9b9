/*
 * Receives the outcomes of a device integrity check and of a messaging token refresh. log and
 * handleIntegritySuccess act only while IntegrityHelper.integrityTimer is set. Each cancels and
 * clears that timer, records a basic-integrity flag and the check time, reports a result category
 * to FireBaseTracker and posts an action_safetynet_finish event. Because the timer is cleared, a
 * second result that arrives before the timer is set again is logged and dropped. onFailure, the
 * OnFailureListener callback, handles a failed token refresh instead.
 */
package app.guard;

import android.content.Context;
import android.os.CountDownTimer;

import app.billing2.AppLoadedEvent;
import org.greenrobot.eventbus.EventBus;
import app.integrity.IntegrityHelper;
import app.log.Logger2;
import app.prefs.PrefsHolder;

import com.google.android.gms.tasks.OnFailureListener;
import com.pelsavio.tmmssuite.service.fcm.RegistrationAgent;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import java.util.List;

public final class SafetyNetResultHandler implements OnFailureListener {
    public final int kind;
    public final Context context;

    public SafetyNetResultHandler(Context context, int i9) {
        this.kind = i9;
        this.context = context;
    }

    public void log(String str) {
        CountDownTimer countDownTimer = IntegrityHelper.integrityTimer;
        // With no timer, nothing is recorded, tracked or posted.
        if (countDownTimer == null) {
            Logger2.info("IntegrityHelper", "integrity error result: FAILED due to null timer");
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            IntegrityHelper.integrityTimer = null;
        }
        Logger2.info("IntegrityHelper", "integrity error result, code:" + str + ", msg:" + str);
        // An error result still counts as passing basic integrity.
        IntegrityHelper.setBasicIntegrity(true);
        long currentTimeMillis = System.currentTimeMillis();
        PrefsHolder.store.putLong("last_safetynet_time", currentTimeMillis);
        Logger2.info("IntegrityHelper", "save lasted check time(error) : " + currentTimeMillis);
        FireBaseTracker.getInstance(context).trackDeviceCheckResult(FireBaseTracker.SAFETYNET_ERROR);
        EventBus.getDefault().post(new AppLoadedEvent("action_safetynet_finish"));
    }

    public void handleIntegritySuccess(List list) {
        CountDownTimer countDownTimer = IntegrityHelper.integrityTimer;
        if (countDownTimer == null) {
            Logger2.info("IntegrityHelper", "integrity success result: FAILED due to null timer");
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            IntegrityHelper.integrityTimer = null;
        }
        if (list == null || list.size() == 0) {
            Logger2.info("IntegrityHelper", "integrity success result: NULL");
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append((String) list.get(i));
                sb.append(" ");
            }
            Logger2.info("IntegrityHelper", "integrity success result: " + sb.toString().trim());
        }
        // without usable verdicts the device is treated as passing basic integrity
        boolean basicIntegrity = true;
        try {
            boolean z3 = list == null;
            // In the log, -1 marks a null list, while 0 marks an empty one.
            int size = -1;
            if (!z3) {
                size = list.size();
            }
            StringBuilder sb2 = new StringBuilder();
            if (size > 0) {
                for (int i2 = 0; i2 < list.size(); i2++) {
                    sb2.append((String) list.get(i2));
                    sb2.append(",");
                }
            }
            Logger2.info("IntegrityHelper", "check integrity result: isNull=" + z3 + ", size=" + size + ", verdicts:" + sb2.toString());
            // The verdicts decide only when the list is non-empty, its first entry is non-null and
            // it holds no NULL marker. Example: [MEETS_DEVICE_INTEGRITY] gives false, while [] or
            // [NULL] keep true.
            if (list != null && !list.isEmpty() && list.get(0) != null && !list.contains("NULL")) {
                basicIntegrity = list.contains("MEETS_BASIC_INTEGRITY");
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        IntegrityHelper.setBasicIntegrity(basicIntegrity);
        long currentTimeMillis = System.currentTimeMillis();
        PrefsHolder.store.putLong("last_safetynet_time", currentTimeMillis);
        Logger2.info("IntegrityHelper", "save lasted check time(success) : " + currentTimeMillis);
        FireBaseTracker fireBaseTracker = FireBaseTracker.getInstance(context);
        // SAFE needs both the basic and the device verdict. Example: [MEETS_BASIC_INTEGRITY] alone
        // reports NOT-CTS-MATCH, and so does an empty list, because it keeps basicIntegrity true.
        if (list != null && list.size() != 0 && list.contains("MEETS_BASIC_INTEGRITY") && list.contains("MEETS_DEVICE_INTEGRITY")) {
            Logger2.info("IntegrityHelper", "integrity success result track: SAFE");
            fireBaseTracker.trackDeviceCheckResult(FireBaseTracker.SAFETYNET_SAFE);
        }
        else {
            if (basicIntegrity) {
                Logger2.info("IntegrityHelper", "integrity success result track: NOT-CTS-MATCH");
                fireBaseTracker.trackDeviceCheckResult(FireBaseTracker.SAFETYNET_NOTCTSMATCH);
            } else {
                Logger2.info("IntegrityHelper", "integrity success result track: NOT-BASIC");
                fireBaseTracker.trackDeviceCheckResult(FireBaseTracker.SAFETYNET_NOTBASIC);
            }
        }

        EventBus.getDefault().post(new AppLoadedEvent("action_safetynet_finish"));
    }

    @Override
    public void onFailure(Exception exc) {
        Logger2.error("RegistrationAgent", "GCM failed to complete token refresh: ", exc);
        RegistrationAgent.reportError(context, exc.getMessage());
    }
}
