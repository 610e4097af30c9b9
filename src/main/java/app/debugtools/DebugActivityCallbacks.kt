/*
 * Lifecycle callbacks that keep the debug floating view in step with the current activity, and do
 * nothing while DebugOverlayState.enabled is false. On the first resume after enabling, the
 * floating view is shown once. Every resume then writes a short activity name and a
 * tracker-provided friendly name into the view's two text fields. On pause, a MaintenanceTask is
 * posted to the main thread after 600 ms.
 */
package app.debugtools

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import O9.StringUtils3
import app.callbacks.MaintenanceTask

class DebugActivityCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
        if (DebugOverlayState.enabled) {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.postDelayed(MaintenanceTask(9), 600)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        var activityName: String?
        if (DebugOverlayState.enabled) {
            // The initialized flag makes this resume path show the view only once. Later resumes
            // just update its text.
            if (!DebugOverlayState.initialized) {
                DebugOverlayState.showFloatingView()
                DebugOverlayState.initialized = true
            }

            val canonicalName = activity.javaClass.canonicalName
            // Anonymous and local classes have a null canonical name. In that case the index is 0,
            // the safe call below yields null, and activityName is null.
            val firstIndex: Int = if (canonicalName != null) StringUtils3.findCharIndex(canonicalName, '.', 0, 6) else 0
            activityName = try {
                // Keeps the part after the returned index. For example, an index of 3 on "x.y.Z"
                // gives "Z". An out-of-range index throws, and the catch replaces the name with an
                // empty string.
                activity.javaClass.canonicalName?.substring(firstIndex + 1, activity.javaClass.canonicalName?.length ?: 0)
            } catch (e: Throwable) {
                ""
            }
            var floatingView = DebugOverlayState.floatingView
            if (floatingView != null) {
                val friendlyName = FireBaseTracker.getNameByActivity(activityName)
                // Each text update has its own try block, so a failure on the friendly name
                // doesn't stop the activity name from being written.
                try {
                    (floatingView.binding.screenNameText as TextView).text = friendlyName
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            floatingView = DebugOverlayState.floatingView
            if (floatingView != null) {
                try {
                    (floatingView.binding.activityNameText as TextView).text = activityName
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
