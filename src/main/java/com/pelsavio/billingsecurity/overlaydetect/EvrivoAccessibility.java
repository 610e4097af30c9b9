/*
 * Accessibility handler that watches click and window events from packages the overlay detector
 * flags, and hands each qualifying event to that detector's executor. mDetectionEngine starts null
 * and is filled only through the static setter; the constructor starts a background thread with a
 * DispatchRunnable, and until a detector is set, needToHandleEvent rejects everything.
 * needToHandleEvent filters by event type, license state and threat status. onAccessibilityEvent
 * then skips locked screens and overlays already detected before queuing a check task. onDestroy
 * detaches the detector from the data layer and event bus, stops its executor and clears the weak
 * static instance.
 */
package com.pelsavio.billingsecurity.overlaydetect;

import app.log.AppLog;

import app.billing2.EvriVoDataLayer;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.l1_2;
import androidx.fragment.app.p0_2;

import app.overlay.OverlayDetector;

import com.pelsavio.android.base.accessibility.BatchAccessibilityHandler;
import com.pelsavio.android.base.accessibility.ChildAccessibilityBase;

import app.task3.DispatchRunnable;

import app.license.LicenseUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;

public class EvrivoAccessibility extends ChildAccessibilityBase implements BatchAccessibilityHandler {
    private static final String TAG = "EvrivoAccessibility";


    /**
     * Weak, so this static handle doesn't keep the service object reachable; getInstance returns
     * null once it is cleared or collected.
     */
    private static WeakReference<EvrivoAccessibility> sInstance;

    /**
     * Bit mask of accepted event types: an event passes needToHandleEvent only if its type shares
     * a bit with it. setServiceConfig ORs the same mask into the service info.
     */
    private static int DEFAULT_EVENTS = TYPE_VIEW_CLICKED | TYPE_WINDOW_STATE_CHANGED | TYPE_WINDOWS_CHANGED;
    private Context mContext;

    public static final int WORK_ON_SDK = 16;

    private OverlayDetector mDetectionEngine;

    /**
     * Order matters: setServiceConfig edits info before setServiceInfo applies it at the end.
     * sInstance is published only after the detector thread has been started.
     */
    public EvrivoAccessibility(AccessibilityService service, AccessibilityServiceInfo info) {
        super(service, WORK_ON_SDK);
        AppLog.info(TAG, "EvrivoAccessibility create");
        mContext = m_Service.getApplicationContext();
        setServiceConfig(info);
        InitializeDetectionEngine();
        sInstance = new WeakReference<>(this);
        m_Service.setServiceInfo(info);
    }

    /**
     * Returns early if a detector already exists. Otherwise it runs a DispatchRunnable on a new
     * thread, so this call returns before that work finishes.
     */
    private void InitializeDetectionEngine() {
        if(mDetectionEngine != null)
            return;
        DispatchRunnable runnable = new DispatchRunnable(this, 12);
        new Thread(runnable).start();
    }

    public static Context getContext(EvrivoAccessibility evrivoAccessibility) {
        return evrivoAccessibility.mContext;
    }

    public static OverlayDetector getDetectionEngine(EvrivoAccessibility evrivoAccessibility) {
        return evrivoAccessibility.mDetectionEngine;
    }

    public static void setDetectionEngine(EvrivoAccessibility evrivoAccessibility, OverlayDetector overlayDetector) {
        evrivoAccessibility.mDetectionEngine = overlayDetector;
    }

    @Override
    public long getBatchId() {
        return 0;
    }

    /**
     * Pre-filter that returns true only when the base class accepts the event, a detector exists,
     * the type overlaps DEFAULT_EVENTS, the license hasn't expired, and isOverlayThreat flags the
     * source package. Prefixing with "" turns a null package name into the string "null" instead
     * of throwing.
     */
    @Override
    public boolean needToHandleEvent(AccessibilityEvent accessibilityEvent) {
        if(!super.needToHandleEvent(accessibilityEvent))
            return false;

        if(mDetectionEngine == null)
            return false;

        int eventType = accessibilityEvent.getEventType();
        String pkg = "" + accessibilityEvent.getPackageName();

        if ((eventType & DEFAULT_EVENTS) == 0)
            return false;

        if (LicenseUtils.isLicenseExpired(mContext.getApplicationContext())) {
            return false;
        }

        if (!mDetectionEngine.isOverlayThreat(pkg)) {
            return false;
        }

        return true;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent, long batchId) {
        String typeInString = "" + AccessibilityEvent.eventTypeToString(accessibilityEvent.getEventType());
        String pname = "" + accessibilityEvent.getPackageName();

        // Debug event
        AppLog.verbose(TAG, "Received: " + pname + ", " + typeInString);

        // A local copy keeps the same detector reference for the whole call, even if the field is
        // cleared meanwhile.
        OverlayDetector mDetectionEngine = this.mDetectionEngine;
        if (mDetectionEngine != null) {
            Context context = mDetectionEngine.context;
            // "keyguard" is the KeyguardManager system service name; a missing manager is treated
            // as unlocked.
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
            // Only check for overlays while the screen is unlocked
            if (keyguardManager == null || !keyguardManager.isKeyguardLocked()) {
                // Field a is read while holding the state object's monitor. Once it reports a
                // detection, later events are dropped here without queuing more work.
                l1_2 detectionState = mDetectionEngine.detectionState;
                boolean overlayDetected;
                synchronized (detectionState) {
                    overlayDetected = detectionState.a;
                }
                if (overlayDetected) {
                    AppLog.debug("e", "checkForOverlay: Overlay already detected, skipping check");
                    return;
                }
                String packageName = accessibilityEvent.getPackageName().toString();
                int eventType = accessibilityEvent.getEventType();
                if (mDetectionEngine.isOverlayThreat(packageName)) {
                    String eventText = accessibilityEvent.toString();
                    AccessibilityNodeInfo source = accessibilityEvent.getSource();
                    // A null source yields an empty class name.
                    String className = source != null ? source.getClassName().toString() : "";
                    String safePackageName = packageName == null ? "" : packageName;
                    AppLog.debug("e", String.format("event %d from %s, %s", Integer.valueOf(eventType), className, eventText));
                    // The task receives the detector, event type, class, package and event text.
                    // It runs only if the executor exists and isn't shut down, so events that
                    // arrive after onDestroy's shutdownNow are dropped.
                    p0_2 checkTask = new p0_2(mDetectionEngine, eventType, className, safePackageName, eventText);
                    ExecutorService executor = mDetectionEngine.executor;
                    if (executor != null && !executor.isShutdown()) {
                        mDetectionEngine.executor.execute(checkTask);
                    }
                }
            }
        }
    }

    /**
     * Runs base cleanup first. It then removes the detector from the data layer's observer and the
     * default EventBus, force-stops its executor and only prints any error. Dropping the
     * references makes later events fail needToHandleEvent's null check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mDetectionEngine != null){
            EvriVoDataLayer dataLayer = EvriVoDataLayer.getInstance();
            dataLayer.trustAppObserver = null;

            EventBus.getDefault().unregister(mDetectionEngine);

            if (mDetectionEngine.executor != null){
                try {
                    mDetectionEngine.executor.shutdownNow();
                } catch(Exception e) {
                    e.printStackTrace();
                }
                mDetectionEngine.executor = null;
            }

            mDetectionEngine = null;
        }

        if (sInstance != null) {
            sInstance.clear();
            sInstance = null;
        }
    }

    /**
     * Setup the information for this accessibility service
     */
    public void setServiceConfig(AccessibilityServiceInfo info) {
        AppLog.info(TAG, "EvrivoAccessibility setServiceConfig");

        // The bits are ORed in, so settings already in info are kept.
        info.eventTypes |= DEFAULT_EVENTS;
        info.feedbackType |= AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.flags |= AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;

        preparePackage(OverlayDetector.unknownPackages, 32, info);
        preparePackage(OverlayDetector.unsafePackages, 32, info);
    }

    /**
     * Returns null both before any instance is constructed and after onDestroy clears the
     * reference.
     */
    public static EvrivoAccessibility getInstance() {
        if (sInstance != null && sInstance.get() != null) {
            return sInstance.get();
        }
        return null;
    }
}
