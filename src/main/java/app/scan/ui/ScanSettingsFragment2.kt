/*
 * Builds the scan settings screen: it inflates a layout, checks that each expected child view
 * exists, and packs the views into a ScanSettingsBinding. onViewCreated then attaches click and
 * checked-change listeners, each carrying an integer code back to this fragment, and starts two
 * coroutines. One runs once per view, and one repeats while the fragment is started. The binding
 * is the state shared across callbacks: onCreateView sets it, onViewCreated reads it, and
 * onDestroy clears it. A lookup failure in onCreateView throws, so no binding is made and no
 * listeners are wired.
 */
package app.scan.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.guide.listener.DebouncedClickListener
import app.manager.holder.ScanSettingsBinding
import viewutil.ViewLookup
import kotlinx.coroutines.launch

class ScanSettingsFragment2 : Fragment() {

    /**
     * Holds the views built in onCreateView. It is null before that and after onDestroy, so
     * readers use a safe call and skip their work when it is absent.
     */
    var binding: ScanSettingsBinding? = null
    /**
     * Set only when the host activity implements SettingsChangedListener, otherwise it stays null.
     */
    private var listener: SettingsChangedListener? = null
    /**
     * viewModels() creates the model lazily on first access and keeps it in this fragment's
     * ViewModelStore, so it survives the fragment being recreated on a configuration change.
     */
    val viewModel: ScanSettingsViewModel by viewModels()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the interface makes this cast throw a
            // ClassCastException. The catch prints it and lets attach continue with listener left
            // null.
            listener = requireActivity() as SettingsChangedListener
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        val root = inflater.inflate(2131558904, container, false)

        // Every view of the layout must be present, including the ones the binding does not keep
        ViewLookup.findChildViewById(2131361955, root) as RelativeLayout? ?: throw missingView(root, 2131361955)
        // Each lookup follows the same rule: "as X?" yields null when the view is absent, and the
        // elvis turns that into a missingView exception. A view that exists but has another type
        // fails the cast with a ClassCastException instead.
        val ckRegularScan = ViewLookup.findChildViewById(2131362113, root) as CheckBox? ?: throw missingView(root, 2131362113)
        val ckScanApk = ViewLookup.findChildViewById(2131362122, root) as CheckBox? ?: throw missingView(root, 2131362122)
        val ckApp = ViewLookup.findChildViewById(2131362123, root) as CheckBox? ?: throw missingView(root, 2131362123)
        val ckSdcard = ViewLookup.findChildViewById(2131362125, root) as CheckBox? ?: throw missingView(root, 2131362125)
        val tvPriorityArrow = ViewLookup.findChildViewById(2131362663, root) as ImageView? ?: throw missingView(root, 2131362663)
        val tvArrowPCAndMobile = ViewLookup.findChildViewById(2131362670, root) as ImageView? ?: throw missingView(root, 2131362670)
        ViewLookup.findChildViewById(2131362769, root) as ImageView? ?: throw missingView(root, 2131362769)
        ViewLookup.findChildViewById(2131362873, root) as ImageView? ?: throw missingView(root, 2131362873)
        ViewLookup.findChildViewById(2131362896, root) as ImageView? ?: throw missingView(root, 2131362896)
        ViewLookup.findChildViewById(2131362900, root) as TextView? ?: throw missingView(root, 2131362900)
        ViewLookup.findChildViewById(2131362977, root) as LinearLayout? ?: throw missingView(root, 2131362977)
        val regularSummaryContainer = ViewLookup.findChildViewById(2131363005, root) as LinearLayout? ?: throw missingView(root, 2131363005)
        ViewLookup.findChildViewById(2131363014, root) as LinearLayout? ?: throw missingView(root, 2131363014)
        val scanApkSummaryContainer = ViewLookup.findChildViewById(2131363023, root) as LinearLayout? ?: throw missingView(root, 2131363023)
        val rlCustomAppPrivacySelect = ViewLookup.findChildViewById(2131363078, root) as RelativeLayout? ?: throw missingView(root, 2131363078)
        val rlPriority = ViewLookup.findChildViewById(2131363098, root) as RelativeLayout? ?: throw missingView(root, 2131363098)
        ViewLookup.findChildViewById(2131363099, root) as LinearLayout? ?: throw missingView(root, 2131363099)
        val rlFdaStatus = ViewLookup.findChildViewById(2131363117, root) as RelativeLayout? ?: throw missingView(root, 2131363117)
        val rlScanApk = ViewLookup.findChildViewById(2131363118, root) as RelativeLayout? ?: throw missingView(root, 2131363118)
        val rlApp = ViewLookup.findChildViewById(2131363120, root) as RelativeLayout? ?: throw missingView(root, 2131363120)
        ViewLookup.findChildViewById(2131363456, root) as RelativeLayout? ?: throw missingView(root, 2131363456)
        ViewLookup.findChildViewById(2131363527, root) as RelativeLayout? ?: throw missingView(root, 2131363527)
        val tvArrowRegular = ViewLookup.findChildViewById(2131363577, root) as ImageView? ?: throw missingView(root, 2131363577)
        val tvArrowScanApk = ViewLookup.findChildViewById(2131363578, root) as ImageView? ?: throw missingView(root, 2131363578)
        val tvArrowApp = ViewLookup.findChildViewById(2131363579, root) as ImageView? ?: throw missingView(root, 2131363579)

        val priorityLevel = ViewLookup.findChildViewById(2131363580, root) as TextView? ?: throw missingView(root, 2131363580)
        val txtPCAndMobileLevel = ViewLookup.findChildViewById(2131363581, root) as TextView? ?: throw missingView(root, 2131363581)
        val txtRegularScanningSummary = ViewLookup.findChildViewById(2131363582, root) as TextView? ?: throw missingView(root, 2131363582)
        val txtScanApkSummary = ViewLookup.findChildViewById(2131363590, root) as TextView? ?: throw missingView(root, 2131363590)
        val txtAppSummary = ViewLookup.findChildViewById(2131363610, root) as TextView? ?: throw missingView(root, 2131363610)
        val txtCustomAppBlockDetails = ViewLookup.findChildViewById(2131363919, root) as TextView? ?: throw missingView(root, 2131363919)
        val txtSdCardSummary = ViewLookup.findChildViewById(2131363920, root) as TextView? ?: throw missingView(root, 2131363920)
        ViewLookup.findChildViewById(2131363947, root) as TextView? ?: throw missingView(root, 2131363947)
        ViewLookup.findChildViewById(2131363948, root) as TextView? ?: throw missingView(root, 2131363948)

        val priorityLevelName = ViewLookup.findChildViewById(2131364040, root) as TextView? ?: throw missingView(root, 2131364040)
        val tvPCAndMobileLevelName = ViewLookup.findChildViewById(2131364041, root) as TextView? ?: throw missingView(root, 2131364041)
        ViewLookup.findChildViewById(2131364146, root) as TextView? ?: throw missingView(root, 2131364146)
        ViewLookup.findChildViewById(2131364147, root) as TextView? ?: throw missingView(root, 2131364147)
        val txtRegularScanningName = ViewLookup.findChildViewById(2131364160, root) as TextView? ?: throw missingView(root, 2131364160)
        val txtScanApkName = ViewLookup.findChildViewById(2131364161, root) as TextView? ?: throw missingView(root, 2131364161)
        ViewLookup.findChildViewById(2131364170, root) as TextView? ?: throw missingView(root, 2131364170)
        val txtAppName = ViewLookup.findChildViewById(2131364174, root) as TextView? ?: throw missingView(root, 2131364174)
        ViewLookup.findChildViewById(2131364207, root) as TextView? ?: throw missingView(root, 2131364207)
        val txtCustomAppBlockName = ViewLookup.findChildViewById(2131364208, root) as TextView? ?: throw missingView(root, 2131364208)
        val txtSdCardName = ViewLookup.findChildViewById(2131364285, root) as TextView? ?: throw missingView(root, 2131364285)
        val autoUpdateTitle = ViewLookup.findChildViewById(2131364286, root) as TextView? ?: throw missingView(root, 2131364286)

        // The layout root must be a ScrollView, or this cast throws. The same object is passed as
        // the binding's root and returned below.
        val scrollView = root as ScrollView
        // Arguments are positional, so their order must match the ScanSettingsBinding constructor.
        // Views that were only checked above and not named here are not kept.
        binding = ScanSettingsBinding(scrollView,
            ckRegularScan,
            ckScanApk,
            ckApp, ckSdcard,
            tvPriorityArrow,
            tvArrowPCAndMobile,
            regularSummaryContainer,
            scanApkSummaryContainer,
            rlCustomAppPrivacySelect,
            rlPriority,
            rlFdaStatus,
            rlScanApk,
            rlApp,
            tvArrowRegular,
            tvArrowScanApk,
            tvArrowApp,
            priorityLevel,
            txtPCAndMobileLevel,
            txtRegularScanningSummary,
            txtScanApkSummary,
            txtAppSummary,
            txtCustomAppBlockDetails,
            txtSdCardSummary,
            priorityLevelName,
            tvPCAndMobileLevelName,
            txtRegularScanningName,
            txtScanApkName,
            txtAppName,
            txtCustomAppBlockName,
            txtSdCardName,
            autoUpdateTitle)

        return scrollView
    }

    /**
     * Returns the exception rather than throwing it, so each lookup can throw it from its elvis.
     * getResourceName turns the id into its full resource name for the message, and throws
     * Resources.NotFoundException if the id is unknown.
     */
    private fun missingView(root: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    /**
     * Dropping the binding here releases the fragment's references to the views once the fragment
     * itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The block runs only when onCreateView produced a binding. Inside it, "this" is the
        // binding, so the fragment is passed as this@ScanSettingsFragment2.
        binding?.run {
            (layoutPriority as RelativeLayout).setOnClickListener(DebouncedClickListener(SettingsClickListener(this@ScanSettingsFragment2, 0)))
            (autoupdate as CheckBox).setOnCheckedChangeListener(ScanToggleListener(this@ScanSettingsFragment2, 3))
            (layoutFdaStatus as RelativeLayout).setOnClickListener(DebouncedClickListener(SettingsClickListener(this@ScanSettingsFragment2, 8)))
            layoutPcAndMobile.setOnClickListener(DebouncedClickListener(SettingsClickListener(this@ScanSettingsFragment2, 9)))
            (layoutScanApk as RelativeLayout).setOnClickListener(DebouncedClickListener(SettingsClickListener(this@ScanSettingsFragment2, 10)))

            (chkRegularScan as CheckBox).setOnCheckedChangeListener(ScanToggleListener(this@ScanSettingsFragment2, 0))
            (chkScanApk as CheckBox).setOnCheckedChangeListener(ScanToggleListener(this@ScanSettingsFragment2, 1))
            (layoutApp as RelativeLayout).setOnClickListener(DebouncedClickListener(SettingsClickListener(this@ScanSettingsFragment2, 1)))
            (chkApp as CheckBox).setOnCheckedChangeListener(ScanToggleListener(this@ScanSettingsFragment2, 2))

            // Codes 2, 3 and 4 go to SettingsClickListener, separate from toggle codes 2 and 3
            // above.
            layoutSdcard.setOnClickListener(DebouncedClickListener(SettingsClickListener(this@ScanSettingsFragment2, 2)))
            txtScanHistoryRecord.setOnClickListener(DebouncedClickListener(SettingsClickListener(this@ScanSettingsFragment2, 3)))
            txtRealTimeScanningSummary.setOnClickListener(DebouncedClickListener(SettingsClickListener(this@ScanSettingsFragment2, 4)))

            // One debounced instance is shared by the arrow and its container, so a tap on either
            // goes through the same listener object and any debounce state it keeps.
            val c5 = DebouncedClickListener(SettingsClickListener(this@ScanSettingsFragment2, 5))
            arrowRegular.setOnClickListener(c5)
            regularNameSummaryContainer.setOnClickListener(c5)

            val c6 = DebouncedClickListener(SettingsClickListener(this@ScanSettingsFragment2, 6))
            arrowScanApk.setOnClickListener(c6)
            scanApkNameSummaryContainer.setOnClickListener(c6)

            val c7 = DebouncedClickListener(SettingsClickListener(this@ScanSettingsFragment2, 7))
            arrowApp.setOnClickListener(c7)
            appNameSummaryContainer.setOnClickListener(c7)
        }

        // lifecycleScope here belongs to the view lifecycle owner, so both launched coroutines are
        // cancelled when the view is destroyed, even if the fragment lives on.
        with(viewLifecycleOwner) {
            lifecycleScope.launch {
                // Runs once for each created view.
                LifecycleStartCoroutine(this@ScanSettingsFragment2).invoke(this)
            }
            lifecycleScope.launch {
                // repeatOnLifecycle is called on the fragment, not the view owner, so STARTED
                // refers to the fragment's lifecycle. The collector restarts each time the
                // fragment reaches STARTED and is cancelled when it falls below it.
                this@ScanSettingsFragment2.repeatOnLifecycle(Lifecycle.State.STARTED,
                        SettingsFlowCollector(
                            this@ScanSettingsFragment2)
                    )
            }
        }
    }
}
