/*
 * Drives the status panel of ThreatScannerMain. It binds views that live in the host activity's
 * layout and listens for scan progress and status-change events. On every resume it redraws the
 * panel as an offline notice, a running scan, or a risk-found, protected or disabled summary.
 * Subscriptions are made once in onCreate under job, which onDestroy passes to unsubscribe. Views
 * are bound in onActivityCreated, which must run before refreshScanStatus or onDetach touch the
 * lateinit fields. Clicks go to ScanClickListener instances wrapped in DebouncedClickListener and
 * told apart by a kind number.
 */
package app.scan.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.callbacks.ScanAgent
import app.coroutine.EventBusHolder
import debug.DebugLog
import app.guide.listener.DebouncedClickListener
import app.log.Logger2
import app.pkg2.ScanProgressEvent
import app.pkg2.ScanStatusChangeEvent
import app.prefs.PrefsHolder
import app.scan7.ScanDataStore
import app.scan7.ScanManager
import app.scan7.ScanSettings
import app.util.AppUtils
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.main.ui.ElapsedTime
import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import java.lang.ref.WeakReference

class ScanStatusFragment : Fragment() {

    companion object {
        @JvmField
        val TAG: String = Logger2.tagOf(
            ScanStatusFragment::class.java
        )
    }

    lateinit var appContext: Context
    lateinit var scannerActivity: ThreatScannerMain
    /**
     * Last scan progress; the scanning view is shown only while it is under 100, and it is reset
     * to 0 whenever the summary is drawn or state is saved.
     */
    var percent: Int = 0

    lateinit var scanningLayout: LinearLayout
    lateinit var spinnerIcon: ImageView
    lateinit var statusIcon: ImageView
    lateinit var statusText: TextView
    lateinit var detailText: TextView
    lateinit var actionButton: Button

    lateinit var iconView: ImageView
    lateinit var titleText: TextView

    /**
     * Null until onActivityCreated; holds the activity and this fragment only through weak
     * references, and onDestroy clears its queue.
     */
    var uiHandler: ProgressHandler? = null
    lateinit var offlineLayout: LinearLayout

    /**
     * One job owns both event-bus subscriptions, so a single unsubscribe ends them.
     */
    val job: CompletableJob = Job()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On result code 1 the network-error flag is saved and DeviceScanActivity is opened again
        // with isToStartScan set; SINGLE_TOP reuses an instance already on top instead of stacking
        // a new one.
        if (resultCode == 1){
            PrefsHolder.prefs.putBoolean("scan_network_error", true)
            DeviceScanActivity.isToStartScan = true
            val startScannerIntent = Intent(appContext, DeviceScanActivity::class.java)
            startScannerIntent.putExtra("is_source", "security_scan")
            startScannerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startScannerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(startScannerIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained fragment is not recreated on configuration changes, so onCreate and these
        // subscriptions run once per fragment.
        retainInstance = true
        EventBusHolder.getInstance().subscribe(job, ScanProgressEvent::class.java, ScanEventHandler(this, 0))
        EventBusHolder.getInstance().subscribe(job, ScanStatusChangeEvent::class.java, ScanEventHandler(this, 1))
    }

    fun refreshScanStatus() {
        // Views are read from the host activity, so nothing runs when the fragment is not
        // attached.
        if (isAdded && !isDetached) {
            var netWorkOk = false
            val manager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val info = manager?.activeNetworkInfo

            // A missing ConnectivityManager or active network counts as offline.
            if (isAdded && !isDetached && info != null) {
                netWorkOk = info.isConnected
                DebugLog.logValue("Network status is ", TAG, netWorkOk)
            }

            // The offline check does not end the method; the scan and summary states below are
            // still drawn.
            if (netWorkOk) {
                offlineLayout.visibility = View.GONE
            } else if (isAdded && !isDetached) {
                offlineLayout.visibility = View.VISIBLE
                val offlineRetryBtn =
                    (requireActivity().findViewById<View>(R.id.sc_offline_retry_button) as ImageView)
                val offlineRetryTv = (requireActivity().findViewById<View>(R.id.sc_offline_title_text) as TextView)
                val riskLayout = requireActivity().findViewById<View>(R.id.sc_intro_risk_area)
                riskLayout.visibility = View.GONE
                requireActivity().findViewById<View>(R.id.sc_intro_protected_layout).visibility = View.GONE
                requireActivity().findViewById<View>(R.id.intro_area).visibility = View.GONE
                offlineRetryTv.setText(R.string.no_network_scan_text)

                offlineRetryBtn.setOnClickListener(DebouncedClickListener(ScanClickListener(this, 3)))
            }

            Logger2.debug(TAG, "scanning status:" + DeviceScanActivity.scanStatus + ",mPercent:" + percent)
            // The scanning state is shown only while DeviceScanActivity.scanStatus is false,
            // ScanManager reports a scan and percent is below 100; the controller is resumed and
            // the method returns early, leaving the spinner animation running.
            if (!DeviceScanActivity.scanStatus && ScanManager.isScanning() && percent < 100) {
                ScanAgent.guard.getController().resume()
                spinnerIcon.setImageDrawable(resources.getDrawable(R.drawable.spin_icon))
                val rotateAnimation = AnimationUtils.loadAnimation(scannerActivity, R.anim.rotate_360_right_anim)
                spinnerIcon.startAnimation(rotateAnimation)
                statusText.visibility = View.GONE
                detailText.visibility = View.GONE
                scanningLayout.visibility = View.VISIBLE
                actionButton.setBackgroundResource(R.drawable.button_plain_outside)
                actionButton.setTextColor(resources.getColor(R.color.mssscanner_log_date))
                actionButton.isClickable = false
                scanningLayout.isClickable = false
                iconView.visibility = View.GONE
                return
            }

            // From here on no scan is shown; percent is cleared and the button made clickable
            // again.
            percent = 0
            scanningLayout.visibility = View.GONE
            statusText.visibility = View.VISIBLE
            actionButton.isClickable = true
            actionButton.setTextColor(resources.getColor(R.color.action_button_text))

            // Risk count is viruses, plus privacy risks when privacy scan is on, minus cleaner PUA
            // items when PUA cleaner scan is off; e.g. 3 + 2 − 1 = 4 selects the risk-found view,
            // while 0 or less falls through to the realtime check.
            var riskTotal = ScanDataStore.getVirusCount()
            if (ScanSettings.isAppPrivacyScan()) {
                riskTotal += ScanDataStore.getPrivacyRiskTotal()
            }
            if (!ScanSettings.isPuaCleanerScan()) {
                riskTotal -= ScanDataStore.getCleanerPuaCount()
            }
            if (riskTotal > 0) {
                statusIcon.setBackgroundResource(R.drawable.status_circle_sc_risk_found)
                spinnerIcon.setImageDrawable(resources.getDrawable(R.drawable.sc_intro_risk_icon))
                statusText.setText(R.string.scan_risk_text)
                statusText.setTextColor(resources.getColor(R.color.highlight_text))
                actionButton.setBackgroundResource(R.drawable.button_back_protected)
                detailText.visibility = View.VISIBLE

                // The map holds one entry keyed by the risk total text with the latest scan time
                // as value; ElapsedTime turns it into the kind and text for the HTML summary.
                val params = HashMap<String, String>()
                params.put(riskTotal.toString(), ScanDataStore.getLatestScanTime().toString())
                val time = ElapsedTime.fromTimestampMap(params, false)
                val u = AppUtils.buildSummaryHtml(
                    scannerActivity,
                    time.kind,
                    time.getDisplayText(scannerActivity)
                )
                val builder = SpannableString(Html.fromHtml(u))
                // The whole summary is underlined; detailText also carries a click listener.
                builder.setSpan(UnderlineSpan(), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                detailText.text = builder
            } else if (ScanSettings.isRealtimeScan()) {
                actionButton.setBackgroundResource(R.drawable.button_outside)
                statusIcon.setBackgroundResource(R.drawable.status_circle_sc_protected)

                spinnerIcon.setImageDrawable(resources.getDrawable(R.drawable.sc_intro_protected_icon))
                statusText.setText(R.string.scanner_scanning_complete_protected)
                statusText.setTextColor(resources.getColor(R.color.mssscanner_conclusion))
                detailText.visibility = View.GONE
            } else {
                statusIcon.setBackgroundResource(R.drawable.status_circle_sc_disabled)
                spinnerIcon.setImageDrawable(resources.getDrawable(R.drawable.sc_intro_disabled_icon))
                statusText.setText(R.string.sc_auto_scan_disabled)
                statusText.setTextColor(resources.getColor(R.color.mssscanner_log_count))
                actionButton.setBackgroundResource(R.drawable.button_background_fg_enabled)
                detailText.visibility = View.VISIBLE
                detailText.setText(R.string.sc_turn_on_scan_now)
            }
            // Every summary state stops the spinner animation started by the scanning state.
            spinnerIcon.clearAnimation()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Resetting progress on save means a stale 100 from a finished scan cannot block the
        // scanning view on the next refresh.
        percent = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        val job = this.job
        EventBusHolder.unsubscribe(job)
        if (uiHandler != null) {
            // A null token removes every pending callback and message, so nothing queued reaches
            // the handler after destruction.
            uiHandler!!.removeCallbacksAndMessages(null)
        }
        Logger2.debug(TAG, "call onDestroy")
    }

    override fun onDetach() {
        super.onDetach()
        // Needs onActivityCreated to have bound spinnerIcon before detaching.
        spinnerIcon.clearAnimation()
        Logger2.debug(TAG, "call onDetach")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger2.debug(TAG, "onActivityCreated")
        appContext = requireActivity().applicationContext
        // The host must be ThreatScannerMain, or this cast fails.
        scannerActivity = requireActivity() as ThreatScannerMain
        val handler = ProgressHandler()
        handler.activityRef = WeakReference<ThreatScannerMain>(scannerActivity)
        handler.fragmentRef = WeakReference<ScanStatusFragment>(this)
        uiHandler = handler
        // Views are looked up in the whole activity, not in this fragment's inflated view.
        offlineLayout = requireActivity().findViewById<View>(R.id.smart_scan_offline_layout) as LinearLayout
        spinnerIcon = requireActivity().findViewById<View>(R.id.spin_icon) as ImageView
        statusText = requireActivity().findViewById<View>(R.id.scan_text) as TextView
        detailText = requireActivity().findViewById<View>(R.id.detail_text) as TextView
        scanningLayout = requireActivity().findViewById<View>(R.id.scanning_progress_layout) as LinearLayout
        titleText = requireActivity().findViewById<View>(R.id.sc_title_text) as TextView
        iconView = requireActivity().findViewById<View>(R.id.icon_realetime_scan_off) as ImageView
        statusIcon = requireActivity().findViewById<View>(R.id.status_circle) as ImageView
        actionButton = requireActivity().findViewById<View>(R.id.action_button) as Button
        // Kinds 0, 1 and 2 tell ScanClickListener which view was tapped; the offline retry button
        // uses kind 3.
        scanningLayout.setOnClickListener(DebouncedClickListener(ScanClickListener(this, 0)))
        detailText.setOnClickListener(DebouncedClickListener(ScanClickListener(this, 1)))
        actionButton.setOnClickListener(DebouncedClickListener(ScanClickListener(this, 2)))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching; the container adds the view itself.
        return inflater.inflate(R.layout.stub_scan_body, container, false)
    }

    override fun onResume() {
        super.onResume()
        Logger2.debug(TAG, "onResume")
        // Each resume redraws the panel from current settings and scan data.
        refreshScanStatus()
    }
}
