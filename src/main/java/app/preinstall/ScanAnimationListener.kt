/*
 * Stops the scanning animation and shows the verdict once a result exists.
 * PreInstallPopup.showScanResult installs it as the animation's listener. The end callback resets
 * the default visibility of the header and error panel, wires the accept button and key handling,
 * and lets updateResultViews fill in the verdict. A null view or a message without a newline
 * closes the popup instead of crashing, and analytics tracking still runs afterwards.
 */
package app.preinstall

import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.guide.listener.DebouncedClickListener
import app.log.AppGlobals
import app.onboarding.OnFeatureClickListener
import app.security.ThreatLabel
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import security.scan.VirusScanResult

class ScanAnimationListener(
    private val animation: Animation,
    private val scanningBody: View,
    private val popupView: View,
    private val result: VirusScanResult,
    private val appName: String,
    private val developer: String
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {

    }

    override fun onAnimationStart(animation: Animation) {
        // Cancels the captured animation, which is the one passed to showScanResult, so the
        // spinner stops once a result exists.
        this.animation.cancel()
    }

    override fun onAnimationEnd(animation: Animation) {
        scanningBody.visibility = View.GONE
        val v = popupView
        val avOwner = v.findViewById<RelativeLayout>(R.id.avOwner)
        val avHeader = v.findViewById<RelativeLayout>(R.id.avHeader)
        val showError = v.findViewById<RelativeLayout>(R.id.showError)
        val avActionAccept = v.findViewById<ImageView>(R.id.avActionAccept)
        val avStatus = v.findViewById<ImageView>(R.id.avStatus)
        val avTitle = v.findViewById<TextView>(R.id.avTitle)
        val avDesc = v.findViewById<TextView>(R.id.avDesc)
        avOwner.visibility = View.VISIBLE
        avHeader.visibility = View.VISIBLE
        showError.visibility = View.GONE
        avActionAccept.setOnClickListener(DebouncedClickListener(OnFeatureClickListener(1)))
        v.setOnKeyListener(DbCursorUtil())

        try {
            PreInstallPopup.updateResultViews(
                result,
                appName,
                v,
                avOwner,
                avHeader,
                showError,
                avStatus,
                avTitle,
                avDesc
            )
        } catch (e: NullPointerException) {
            e.printStackTrace()
            PreInstallPopup.dismissPopup()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            PreInstallPopup.dismissPopup()
        }
        // Runs after both the normal and the failed view update, so every result reaching this
        // listener is reported.
        val threadLabel = ThreatLabel.getThreatLabel(result)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackPreInstallScanResultInfo(
            "preinstall_scan",
            threadLabel,
            result.packageName,
            result.version,
            result.scanned,
            result.virusName,
            appName,
            developer
        )
    }
}
