/*
 * Shows and controls pattern updates on one settings screen: the current pattern version, the last
 * update time, three auto-update checkboxes and a pair of buttons that swap places while an update
 * runs. onCreateView finds every required child view and packs them into a MainLayoutHolder.
 * onCreate obtains the view model, and onActivityCreated fills the labels, binds the listeners and
 * starts observing the view model's update state. The helper methods all write through mInflated,
 * so they may run only between onCreateView and onDestroy. onResume reloads the time labels and
 * the loading state each time the screen comes back.
 */
package app.pattern.ui

import com.pelsavio.tmmspersonal.R

import androidx.core.content.ContextCompat
import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.alert.ScanAlertHelper
import app.tutorial.ViewFinder
import app.callbacks.ActionCallback
import app.devicescan.SimStateListener
import app.guide.listener.DebouncedClickListener
import app.log.Logger2
import app.manager.holder.MainLayoutHolder
import app.evrivo.core.PayloadHolder
import app.scan3.ScanRecordManager
import app.scan7.ScanDataStore
import app.scan7.ScanSettings
import app.text2.EnumMappers
import androidx.lifecycle.ViewModelProvider
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.TrackerUtils
import java.util.Date

class PatternUpdateFragment : Fragment() {

    lateinit var vm: PatternUpdateViewModel

    private var isResumed: Boolean = false
    private var mInflated: MainLayoutHolder? = null
    /**
     * Non-null access to mInflated; throws NullPointerException if read before onCreateView has
     * built the holder or after onDestroy has cleared it.
     */
    val binding: MainLayoutHolder get() = mInflated!!
    private var isUserVisible: Boolean = false
    private val settingsHelper = ScanRecordManager.defaultInstance

    /**
     * Maps the remaining-day count from TrackerUtils to one of three fixed strings. Only 1, 7 and
     * 30 have a string, so a count such as 2 or 0 falls to the else branch and clears the label
     * text.
     */
    @SuppressLint("SetTextI18n")
    fun refreshDaysLabel() {
        val remainingDays = TrackerUtils.getRemainingDays()
        var text = ""
        text = when (remainingDays) {
            1 -> getString(R.string.second_menu_1_day)
            7 -> getString(R.string.second_menu_7_day)
            30 -> getString(R.string.second_menu_30_day)
            else -> text
        }
        this.mInflated!!.valueFour.text = text
    }


    /**
     * Shows the on or off text for the auto-update setting. The third row and the divider are
     * shown only while the setting is on, and GONE makes both take no space when it is off.
     */
    fun updateSwitchState(isEnabled: Boolean) {
        this.mInflated!!.valueFive.setText(
            if (isEnabled) R.string.turned_on else R.string.turned_off
        )
        this.mInflated!!.rowThree.visibility = if (isEnabled) View.VISIBLE else View.GONE
        this.mInflated!!.divider.visibility = if (isEnabled) View.VISIBLE else View.GONE
    }

    /**
     * Rebuilds both time labels from stored values. It runs on activity creation and again on
     * every resume, so a finished update appears without recreating the view.
     */
    fun updatePatternTime() {
        val patternVersion = ScanDataStore.getPatternVersion()
        val length = patternVersion.length

        // Label text is the resource string followed by the pattern version
        val labelText = resources.getString(R.string.result_24) + " " + patternVersion
        val spannable = SpannableString(labelText)
        val spanEnd = spannable.length
        // Example: if the resource text were "X" and the version "1.2.3", the label is "X 1.2.3"
        // with length 7. versionStart is then 7 - 5 = 2, giving spans [0,2) and [2,6).
        val versionStart = spanEnd - length

        // Normal style over the leading text and over the version, leaving out the last character
        spannable.setSpan(
            StyleSpan(Typeface.NORMAL),
            0, versionStart,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            StyleSpan(Typeface.NORMAL),
            versionStart, spanEnd - 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val labelSpan: CharSequence = spannable
        this.mInflated!!.label.text = labelSpan

        // Resolve human-friendly "last update" time
        val mmkv = ScanDataStore.dataStore
        // A stored "0", which is also the default when the key is absent, means no update has been
        // recorded and selects the fallback string. Any other value is parsed as epoch
        // milliseconds for Date, and a non-numeric value makes toLong throw NumberFormatException.
        val lastUpdateRaw = mmkv.decodeString("last_pattern_update_time", "0")
        val updateTime: String? = if ((lastUpdateRaw ?: "0").equals("0", ignoreCase = true)) {
            activity?.getString(R.string.result_19)
        } else {
            val updateTimeStr = mmkv.decodeString("last_pattern_update_time", "0")
            Logger2.formatDateTime(requireActivity().applicationContext, Date((updateTimeStr ?: "0").toLong()))
        }

        // Second label is the resource string followed by the update time
        this.mInflated!!.valueTwo.text = EnumMappers.concat3(
            activity?.getString(R.string.result_23),
            " ",
            updateTime)
    }


    /**
     * Swaps the controls. While loading, the progress bar and the secondary button are shown and
     * the secondary button is clickable, while the footer and the primary button are hidden and
     * unclickable. Passing false reverses each of these.
     */
    @SuppressLint("SetTextI18n")
    fun setLoading(isLoading: Boolean) {
        this.mInflated!!.detailText.visibility = if (isLoading) View.VISIBLE else View.GONE
        // Indeterminate mode is set only when the bar is shown. detailText must be a ProgressBar,
        // which the typed lookup in onCreateView ensures.
        if (isLoading) {
            (this.mInflated!!.detailText as ProgressBar).setIndeterminate(true)
        }
        this.mInflated!!.footerView.visibility = if (isLoading) View.GONE else View.VISIBLE
        this.mInflated!!.secondaryButton.visibility = if (isLoading) View.VISIBLE else View.GONE
        this.mInflated!!.secondaryButton.isClickable = isLoading
        this.mInflated!!.primaryButton.visibility = if (isLoading) View.GONE else View.VISIBLE
        this.mInflated!!.primaryButton.isClickable = !isLoading
    }

    /**
     * Order matters here. The time labels and the idle state are set first, then each checkbox
     * gets its stored value before its listener, and the optional automatic click comes last, once
     * every listener is in place.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.updatePatternTime()
        this.setLoading(false)
        val mUpdateState = this.vm.updateState
        val lifecycleOwner = this.viewLifecycleOwner
        // Observing with the view lifecycle owner stops delivery when the view is destroyed, even
        // though the fragment instance itself is retained.
        mUpdateState.observe(lifecycleOwner, SimStateListener(ActionCallback(this, 20), 10))
        // The header row, which holds the Wi-Fi-only checkbox, is shown only while auto-update is
        // on.
        if (!ScanSettings.isAutoUpdate()) {
            this.mInflated!!.headerView.visibility = View.GONE
        } else {
            this.mInflated!!.headerView.visibility = View.VISIBLE
        }

        // The three checkboxes are stored under generic holder names and cast back here. titleText
        // holds the auto-update setting, listView the auto-scan-by-update setting and subtitleText
        // the Wi-Fi-only setting.
        val CBautoUpdate: CheckBox = this.mInflated!!.titleText as CheckBox
        PayloadHolder(this.mInflated!!.rowTwo, CBautoUpdate).bindClickListener()
        val isAutoUpdate = ScanSettings.isAutoUpdate()
        // The checked state is set before the listener is attached, so this initial value does not
        // fire AutoUpdateSwitchListener. The same order applies to the other two checkboxes.
        CBautoUpdate.isChecked = isAutoUpdate
        this.updateSwitchState(CBautoUpdate.isChecked)
        CBautoUpdate.setOnCheckedChangeListener(AutoUpdateSwitchListener(this, 0))
        this.mInflated!!.rowThree.setOnClickListener(DebouncedClickListener(ButtonClickListener(this, 0)))
        this.refreshDaysLabel()
        val CBPlaying: CheckBox = this.mInflated!!.listView as CheckBox
        PayloadHolder(
            this.mInflated!!.rowOne,  CBPlaying).bindClickListener()
        val isPatternScannerEnabled = ScanSettings.isAutoScanByValidUpdate()
        CBPlaying.isChecked = isPatternScannerEnabled
        val valueOne = this.mInflated!!.valueOne
        // The on state of this status text uses result_13, not turned_on as the other rows do.
        val patternScannerStatus = ScanSettings.isAutoScanByValidUpdate()
        valueOne.setText(
            if (patternScannerStatus) R.string.result_13 else R.string.turned_off
        )
        CBPlaying.setOnCheckedChangeListener(AutoUpdateSwitchListener(this, 1))
        val isAutoUpdateOnWifiOnly = ScanSettings.isAutoUpdateNeedsWifi()
        val CBsplitText: CheckBox = this.mInflated!!.subtitleText as CheckBox
        CBsplitText.isChecked = isAutoUpdateOnWifiOnly
        PayloadHolder(this.mInflated!!.headerView as LinearLayout, CBsplitText).bindClickListener()
        val isWifiOnly = ScanSettings.isAutoUpdateNeedsWifi()
        this.mInflated!!.valueThree.setText(
            if (isWifiOnly) R.string.set_10 else R.string.turned_off
        )
        CBsplitText.setOnCheckedChangeListener(AutoUpdateSwitchListener(this, 2))
        this.mInflated!!.secondaryButton.setOnClickListener(DebouncedClickListener(ButtonClickListener(this, 1)))
        this.mInflated!!.primaryButton.setOnClickListener(DebouncedClickListener(ButtonClickListener(this, 2)))
        // When isEOS is true, every row and checkbox that changes an update setting is made
        // unclickable and the primary button is disabled. Each of iconOne, iconTwo, iconThree and
        // contentContainer also gets the grey translucent foreground. When isEOS is false, each
        // foreground is set to null, which removes the overlay. The secondary button is not
        // changed here.
        val isEOS = NetworkJobManager.getInstance(this.activity).isEOS
        val isEnabled = !isEOS
        this.mInflated!!.primaryButton.setEnabled(isEnabled)
        CBautoUpdate.setClickable(isEnabled)
        this.mInflated!!.rowTwo.setClickable(isEnabled)
        val getVirusDatabaseItems = this.mInflated!!.iconTwo
        val fablackgoundEnable = if (!isEOS) null else ContextCompat.getDrawable(requireContext(), R.drawable.grey_transparent_background)
        getVirusDatabaseItems.foreground = fablackgoundEnable
        CBsplitText.isClickable = isEnabled
        this.mInflated!!.headerView.isClickable = isEnabled
        val contentContainer = this.mInflated!!.contentContainer
        val fablackgoundEnable2 = if (!isEOS) null else ContextCompat.getDrawable(requireContext(), R.drawable.grey_transparent_background)
        contentContainer.foreground = fablackgoundEnable2
        CBPlaying.isClickable = isEnabled
        this.mInflated!!.rowOne.isClickable = isEnabled
        val targetFrameLayout = this.mInflated!!.iconOne
        val fablackgoundEnable3 = if (!isEOS) null else ContextCompat.getDrawable(requireContext(), R.drawable.grey_transparent_background)
        targetFrameLayout.foreground = fablackgoundEnable3
        this.mInflated!!.rowThree.isClickable = isEnabled
        val appInfoFrameLayout = this.mInflated!!.iconThree
        val fablackgoundEnable4 = if (!isEOS) null else ContextCompat.getDrawable(requireContext(), R.drawable.grey_transparent_background)
        appInfoFrameLayout.foreground = fablackgoundEnable4
        val isUpdateOnStart = ThreatScannerMain.updateOnStart
        // If updateOnStart is set, an update starts by clicking the primary button from code. The
        // click goes through the same debounced ButtonClickListener as a user tap.
        if (isUpdateOnStart) {
            this.mInflated!!.primaryButton.performClick()
        }
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment. retainInstance keeps this
     * fragment instance across configuration changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mFactory = ViewModelProvider(this)
        val mViewModel = mFactory.get(PatternUpdateViewModel::class.java)
        this.vm = mViewModel as PatternUpdateViewModel
        this.retainInstance = true
    }

    /**
     * Inflates without attaching to the parent, then resolves each required child in a fixed
     * order. The first lookup that returns null leaves the run block early, with missingViewId
     * still holding that view's id. The method then throws a NullPointerException naming that
     * resource. Some views are looked up only to require that they exist and are not kept in the
     * holder.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflated = inflater.inflate(R.layout.frag_update_patterns, parent, false)
        // Each lookup records its id first, so a missing view can be reported by name
        var missingViewId = 2131362028
        run {
            // Each cast is "as T?", so a view found with the wrong type throws ClassCastException
            // instead of being reported as missing.
            val primaryButton = ViewFinder.findChildView(missingViewId, inflated) as Button? ?: return@run
            missingViewId = 2131362029
            val secondaryButton = ViewFinder.findChildView(missingViewId, inflated) as Button? ?: return@run
            missingViewId = 2131362115
            val listView = ViewFinder.findChildView(missingViewId, inflated) as CheckBox? ?: return@run
            missingViewId = 2131362116
            val titleText = ViewFinder.findChildView(missingViewId, inflated) as CheckBox? ?: return@run
            missingViewId = 2131362121
            val subtitleText = ViewFinder.findChildView(missingViewId, inflated) as CheckBox? ?: return@run
            missingViewId = 2131362438
            val iconOne = ViewFinder.findChildView(missingViewId, inflated) as FrameLayout? ?: return@run
            missingViewId = 2131362439
            val iconTwo = ViewFinder.findChildView(missingViewId, inflated) as FrameLayout? ?: return@run
            missingViewId = 2131362440
            ViewFinder.findChildView(missingViewId, inflated) as FrameLayout? ?: return@run
            missingViewId = 2131362447
            val iconThree = ViewFinder.findChildView(missingViewId, inflated) as FrameLayout? ?: return@run
            missingViewId = 2131362451
            val contentContainer = ViewFinder.findChildView(missingViewId, inflated) as FrameLayout? ?: return@run
            missingViewId = 2131362784
            ViewFinder.findChildView(missingViewId, inflated) as ImageView? ?: return@run
            missingViewId = 2131362961
            val footerView = ViewFinder.findChildView(missingViewId, inflated) as LinearLayout? ?: return@run
            missingViewId = 2131363032
            val headerView = ViewFinder.findChildView(missingViewId, inflated) as LinearLayout? ?: return@run
            missingViewId = 2131363080
            val rowOne = ViewFinder.findChildView(missingViewId, inflated) as RelativeLayout? ?: return@run
            missingViewId = 2131363081
            val rowTwo = ViewFinder.findChildView(missingViewId, inflated) as RelativeLayout? ?: return@run
            missingViewId = 2131363134
            ViewFinder.findChildView(missingViewId, inflated) as ImageView? ?: return@run
            missingViewId = 2131363293
            val label = ViewFinder.findChildView(missingViewId, inflated) as TextView? ?: return@run
            missingViewId = 2131363311
            val detailText = ViewFinder.findChildView(missingViewId, inflated) as ProgressBar? ?: return@run
            missingViewId = 2131363466
            ViewFinder.findChildView(missingViewId, inflated) as RelativeLayout? ?: return@run
            missingViewId = 2131363532
            val rowThree = ViewFinder.findChildView(missingViewId, inflated) as RelativeLayout? ?: return@run
            missingViewId = 2131363564
            ViewFinder.findChildView(missingViewId, inflated) as RelativeLayout? ?: return@run
            missingViewId = 2131363595
            val divider = ViewFinder.findChildView(missingViewId, inflated) as View? ?: return@run
            missingViewId = 2131363936
            ViewFinder.findChildView(missingViewId, inflated) as TextView? ?: return@run
            missingViewId = 2131363937
            val valueOne = ViewFinder.findChildView(missingViewId, inflated) as TextView? ?: return@run
            missingViewId = 2131363961
            ViewFinder.findChildView(missingViewId, inflated) as TextView? ?: return@run
            missingViewId = 2131364079
            val valueTwo = ViewFinder.findChildView(missingViewId, inflated) as TextView? ?: return@run
            missingViewId = 2131364121
            ViewFinder.findChildView(missingViewId, inflated) as TextView? ?: return@run
            missingViewId = 2131364122
            val valueThree = ViewFinder.findChildView(missingViewId, inflated) as TextView? ?: return@run
            missingViewId = 2131364205
            ViewFinder.findChildView(missingViewId, inflated) as TextView? ?: return@run
            missingViewId = 2131364206
            val valueFour = ViewFinder.findChildView(missingViewId, inflated) as TextView? ?: return@run
            missingViewId = 2131364295
            val valueFive = ViewFinder.findChildView(missingViewId, inflated) as TextView? ?: return@run
            missingViewId = 2131364362
            ViewFinder.findChildView(missingViewId, inflated) as LinearLayout? ?: return@run
            // The layout's top element must be a RelativeLayout, otherwise this cast throws
            // ClassCastException.
            val root = inflated as RelativeLayout
            mInflated = MainLayoutHolder(root, primaryButton, secondaryButton, listView, titleText, subtitleText,
                iconOne, iconTwo, iconThree, contentContainer, footerView, headerView, rowOne, rowTwo,
                label, detailText, rowThree, divider, valueOne, valueTwo, valueThree, valueFour, valueFive)
            // Returning from inside run leaves onCreateView itself, so only a failed lookup
            // reaches the throw below.
            return root
        }
        val missingViewName = inflated.resources.getResourceName(missingViewId)
        throw NullPointerException("Missing required view with ID: $missingViewName")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the holder so the views are no longer referenced. Any later call to binding or to
        // the helper methods then throws NullPointerException.
        this.mInflated = null
    }

    override fun onPause() {
        super.onPause()
        this.isResumed = false
    }

    override fun onResume() {
        super.onResume()
        this.isResumed = true
        // Both labels are reloaded and the buttons are set from whether a scan is in progress.
        // Returning to the screen mid-update therefore shows the progress state.
        this.updatePatternTime()
        this.setLoading(ScanAlertHelper.isScanInProgress())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isUserVisible = isVisibleToUser
    }
}
