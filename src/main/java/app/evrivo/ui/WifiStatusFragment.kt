/*
 * Shows the protection status of the current Wi-Fi connection and offers actions that depend on
 * whether its BSSID is trusted and on BoundedCache and AppPreferences flags. onCreateView checks
 * that a fixed set of views exists, copies them into nullable fields and wires their click
 * listeners; refreshWifiStatus then reads connectivity, the SSID and BSSID and those flags, and
 * sets visibility, icons and texts through the fields, so it must not run before onCreateView has
 * finished. onResume either shows a progress dialog while WifiProtectionChecker.forcedState is set
 * or refreshes at once, and a finish label arriving in onMessageEvent on the main thread dismisses
 * the dialog and refreshes. EventBus registration starts in onActivityCreated and ends in
 * onDestroyView.
 */
package app.evrivo.ui

import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import databinding.StatusHeaderBinding as B1_2
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.account.listeners.DialogKeyListener
import app.browserhistory.MpaNetworkUtils
import app.dispatch4.MultiRoleHandler
import app.guide.listener.DebouncedClickListener
import app.log.DeviceUtil2
import app.log.Logger2
import app.receiver.DialogCancelListener
import app.resources2.LabelEntry
import app.tutorial.ViewFinder
import app.util.AppUtils
import app.wifi.WifiProtectionChecker
import databinding.WifiStatusBinding
import app.logging.DefaultLogger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import prefs.AppPreferences
import state.BoundedCache
import trust.PathUtils
import wifi.network.WifiNetworkUtils

class WifiStatusFragment : Fragment() {
    @JvmField
    var activity: FragmentActivity? = null
    /**
     * Created in onCreate; its trustEvents are observed from refreshWifiStatus when the option to
     * trust an untrusted network is shown.
     */
    lateinit var viewModel: PathUtils
    /**
     * Set by refreshWifiStatus only after a connected Wi-Fi network is found; it is matched
     * against DefaultLogger.trustedBssids to pick the trusted or untrusted layout.
     */
    var bssid: String? = null
    var ssid: String? = null
    /**
     * Non-null only while the dialog from onResume is up; onMessageEvent clears it, and onResume
     * creates a new one only when it is null.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * This and the view fields below stay null until onCreateView succeeds, and refreshWifiStatus
     * dereferences them with !!, throwing if they are unset.
     */
    var lockIcon: ImageView? = null
    var wifiIcon: ImageView? = null
    var titleText: TextView? = null
    var detailText: TextView? = null
    var statusBadge: ImageView? = null
    var connectedLayout: LinearLayout? = null
    var protectedLayout: RelativeLayout? = null
    var statusImage: ImageView? = null
    var statusText: TextView? = null
    var actionIcon: ImageView? = null
    var actionText: TextView? = null
    var optionsLayout: LinearLayout? = null
    var actionLink: TextView? = null
    var warningLayout: LinearLayout? = null
    var warningText: TextView? = null
    var unprotectedLayout: RelativeLayout? = null
    var buttonLayout: LinearLayout? = null
    /**
     * Set at the end of onCreateView and cleared in onDestroyView.
     */
    var _binding: WifiStatusBinding? = null
    /**
     * Read from WifiNetworkUtils.cacheConfig once, when the fragment is constructed.
     */
    val setting: BoundedCache = WifiNetworkUtils.cacheConfig

    /**
     * Hides both the trust link and its warning panel; each branch of refreshWifiStatus that does
     * not offer trusting the network calls it.
     */
    fun hideOptionViews() {
        actionLink!!.visibility = View.GONE
        warningLayout!!.visibility = View.GONE
    }

    /**
     * Works in stages and returns at the first that applies: no connected Wi-Fi, the separate
     * protection provider present, protection disabled; otherwise it shows the protected layout
     * split by trusted or untrusted BSSID, then sets status and action by a trusted flag and the
     * restricted preference.
     */
    fun refreshWifiStatus() {
        // Starts true and is cleared below only when the cache is inactive and either unpaid or
        // the BSSID is untrusted.
        var trusted = true
        val connManager = activity!!.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connManager.activeNetworkInfo
        // A missing, disconnected or non-WIFI active network ends here; only protectedLayout and
        // the option views are hidden, so other layouts keep whatever state an earlier call left.
        if (networkInfo == null || !networkInfo.isConnected || networkInfo.typeName != "WIFI") {
            protectedLayout!!.visibility = View.GONE
            hideOptionViews()
            actionIcon!!.setImageDrawable(resources.getDrawable(2131231457))
            actionText!!.setText(2131888808)
            return
        }

        // Both reads use activity, which is only set in onActivityCreated, so this path needs that
        // callback to have run.
        bssid = WifiNetworkUtils.getConnectedWifiBssid(activity!!)
        ssid = MpaNetworkUtils.getConnectedWifiName(activity!!, true)
        // Logged as SSID:<name>;BSSID:<id>, joined by SEPARATOR.
        val wifiInfoMessage = "SSID:" + ssid + SEPARATOR + "BSSID:" + bssid
        Logger2.logDebug(TAG, wifiInfoMessage)

        // The separate Wi-Fi protection app takes over when its provider is present
        val nonRmsAvailable = AppUtils.isProviderAvailable(activity,
            "content://com.pelsavio.wifiprotection.provider.Protection/protection")
        // Shows only the unprotected layout and formats the SSID into the action text; none of the
        // later stages run.
        if (nonRmsAvailable) {
            connectedLayout!!.visibility = View.GONE
            unprotectedLayout!!.visibility = View.VISIBLE
            protectedLayout!!.visibility = View.GONE
            hideOptionViews()
            actionIcon!!.setImageDrawable(resources.getDrawable(2131231378))
            actionText!!.text = String.format(resources.getString(2131888810), ssid)
            return
        }

        // With protection off, status and action are set without changing layout visibility: an
        // active cache takes precedence, then a paid state, and otherwise the default action text
        // is used.
        val wifiEnabled = WifiProtectionChecker.enabledFlag.get()
        if (!wifiEnabled) {
            statusImage!!.setImageDrawable(resources.getDrawable(2131231380))
            statusText!!.setText(2131887729)
            hideOptionViews()
            if (BoundedCache.isActive()) {
                actionIcon!!.setImageDrawable(resources.getDrawable(2131231378))
                actionText!!.setText(2131888790)
                return
            }
            actionIcon!!.setImageDrawable(resources.getDrawable(2131231379))
            if (BoundedCache.isPaid()) {
                actionText!!.setText(2131888803)
                return
            }
            actionText!!.setText(2131888800)
            return
        }

        // From here protection is enabled, so the protected and button layouts are shown and the
        // unprotected one is hidden.
        protectedLayout!!.visibility = View.VISIBLE
        buttonLayout!!.visibility = View.VISIBLE
        unprotectedLayout!!.visibility = View.GONE

        val trustedBssids = DefaultLogger.trustedBssids
        // A trusted BSSID shows the connected header with detail text and an SSID-formatted title,
        // and keeps the trust options hidden.
        if (trustedBssids.contains(bssid)) {
            connectedLayout!!.visibility = View.VISIBLE
            lockIcon!!.visibility = View.GONE
            statusBadge!!.visibility = View.GONE
            titleText!!.visibility = View.GONE
            detailText!!.setTextColor(resources.getColor(2131099689))

            AppUtils.applyText(detailText, resources.getString(2131888797))
            // titleText was hidden a few lines above and is shown again here, so it ends up
            // visible.
            titleText!!.visibility = View.VISIBLE
            // && binds tighter than ||, so this reads as (neither active nor paid) or restricted;
            // for example active=false, paid=true and restricted=false take the else branch.
            if (!BoundedCache.isActive() && !BoundedCache.isPaid() || AppPreferences.isRestricted()) {
                wifiIcon!!.setImageDrawable(resources.getDrawable(2131231447))
                titleText!!.text = String.format(resources.getString(2131888814), ssid)
            } else {
                wifiIcon!!.setImageDrawable(resources.getDrawable(2131231448))
                titleText!!.text = String.format(resources.getString(2131888815), ssid)
            }
            hideOptionViews()
        } else {
            connectedLayout!!.visibility = View.GONE
            // For an untrusted BSSID, an active and unrestricted cache hides the trust option, and
            // every other combination shows the link and the warning panel.
            if (BoundedCache.isActive() && !AppPreferences.isRestricted()) {
                hideOptionViews()
            } else {
                actionLink!!.visibility = View.VISIBLE
                warningLayout!!.visibility = View.VISIBLE

                // Observes trustEvents with this fragment as the lifecycle owner, so delivery
                // follows the fragment's lifecycle.
                viewModel.trustEvents.observe(this, MultiRoleHandler(this, 17))
                val fullText = resources.getString(2131888785)
                val spannable = SpannableString(fullText)
                // The text is cleared first so the append leaves only the spanned string in the
                // view.
                actionLink!!.text = ""
                // The span covers the whole string from 0 to its length, so any tap on the text
                // reaches TrustWifiSpan.
                spannable.setSpan(TrustWifiSpan(this), 0, fullText.length, 33)
                actionLink!!.append(spannable)
                // LinkMovementMethod is what routes taps on the text to the clickable span.
                actionLink!!.movementMethod = LinkMovementMethod.getInstance()
            }
        }

        // Worked cases: active=true keeps trusted true; active=false with paid=true and a trusted
        // BSSID keeps it true; active=false with paid=false clears it whatever the BSSID.
        if (!BoundedCache.isActive() && (!BoundedCache.isPaid() || !trustedBssids.contains(bssid))) {
            trusted = false
        }

        // Four outcomes from trusted and isRestricted(): only trusted with unrestricted hides
        // optionsLayout; both restricted cases share one status image and text; both untrusted
        // cases pick the action text by isPaid().
        if (trusted && !AppPreferences.isRestricted()) {
            optionsLayout!!.visibility = View.GONE
            statusImage!!.setImageDrawable(resources.getDrawable(2131231378))
            statusText!!.setText(2131888791)

            actionIcon!!.setImageDrawable(resources.getDrawable(2131231378))
            actionText!!.setText(2131888790)
        } else if (trusted) {
            optionsLayout!!.visibility = View.VISIBLE
            statusImage!!.setImageDrawable(resources.getDrawable(2131231434))
            actionIcon!!.setImageDrawable(resources.getDrawable(2131231378))
            actionText!!.setText(2131888790)

            statusText!!.setText(2131888801)
        } else if (!AppPreferences.isRestricted()) {
            optionsLayout!!.visibility = View.VISIBLE
            statusImage!!.setImageDrawable(resources.getDrawable(2131231378))
            actionIcon!!.setImageDrawable(resources.getDrawable(2131231379))
            if (BoundedCache.isPaid()) {
                actionText!!.setText(2131888803)
            } else {
                actionText!!.setText(2131888800)
            }
            statusText!!.setText(2131888791)
        } else {
            optionsLayout!!.visibility = View.VISIBLE
            statusImage!!.setImageDrawable(resources.getDrawable(2131231434))
            actionIcon!!.setImageDrawable(resources.getDrawable(2131231379))
            if (BoundedCache.isPaid()) {
                actionText!!.setText(2131888803)
            } else {
                actionText!!.setText(2131888800)
            }
            statusText!!.setText(2131888801)
        }
    }

    /**
     * Sets activity before refreshWifiStatus can read it and starts LabelEntry delivery, which
     * onDestroyView ends.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger2.logDebug(TAG, "onActivityCreated")
        activity = getActivity()
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained across configuration changes, so the viewModel created below is kept while the
        // views are recreated.
        retainInstance = true
        getContext()
        viewModel = PathUtils()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Looks up each required view in turn; viewId always holds the ID being checked, so a
        // failed lookup drops out of the nesting to the throw at the end with that view's resource
        // name.
        val view = inflater.inflate(2131558798, container, false)
        var viewId = 2131362457
        val headerView = ViewFinder.find(2131362457, view)
        if (headerView != null) {
            // The header is bound as its own binding; its members are cast below to the view types
            // the fields need.
            val header = B1_2.bind(headerView)
            viewId = 2131362774
            // Some lookups here and further down are only checked for presence and not kept.
            if ((ViewFinder.find(2131362774, view) as ImageView?) != null) {
                viewId = 2131362807
                val actionIconView = ViewFinder.find(2131362807, view) as ImageView?
                if (actionIconView != null) {
                    viewId = 2131362809
                    val statusImageView = ViewFinder.find(2131362809, view) as ImageView?
                    if (statusImageView != null) {
                        viewId = 2131362967
                        val buttonLayoutView = ViewFinder.find(2131362967, view) as LinearLayout?
                        if (buttonLayoutView != null) {
                            viewId = 2131363024
                            val warningLayoutView = ViewFinder.find(2131363024, view) as LinearLayout?
                            if (warningLayoutView != null) {
                                viewId = 2131363034
                                val optionsLayoutView = ViewFinder.find(2131363034, view) as LinearLayout?
                                if (optionsLayoutView != null) {
                                    viewId = 2131363517
                                    val unprotectedLayoutView = ViewFinder.find(2131363517, view) as RelativeLayout?
                                    if (unprotectedLayoutView != null) {
                                        viewId = 2131363562
                                        val actionLayoutView = ViewFinder.find(2131363562, view) as RelativeLayout?
                                        if (actionLayoutView != null) {
                                            viewId = 2131363563
                                            val protectedLayoutView = ViewFinder.find(2131363563, view) as RelativeLayout?
                                            if (protectedLayoutView != null) {
                                                viewId = 2131363904
                                                val actionLinkView = ViewFinder.find(2131363904, view) as TextView?
                                                if (actionLinkView != null) {
                                                    viewId = 2131363905
                                                    val warningTextView = ViewFinder.find(2131363905, view) as TextView?
                                                    if (warningTextView != null) {
                                                        viewId = 2131363906
                                                        if ((ViewFinder.find(2131363906, view) as TextView?) != null) {
                                                            viewId = 2131363958
                                                            val optionTextView = ViewFinder.find(2131363958, view) as TextView?
                                                            if (optionTextView != null) {
                                                                viewId = 2131364167
                                                                if ((ViewFinder.find(2131364167, view) as TextView?) != null) {
                                                                    viewId = 2131364322
                                                                    val actionTextView = ViewFinder.find(2131364322, view) as TextView?
                                                                    if (actionTextView != null) {
                                                                        viewId = 2131364324
                                                                        val statusTextView = ViewFinder.find(2131364324, view) as TextView?
                                                                        if (statusTextView != null) {
                                                                            viewId = 2131364329
                                                                            if ((ViewFinder.find(2131364329, view) as TextView?) != null) {
                                                                                viewId = 2131364330
                                                                                if ((ViewFinder.find(2131364330, view) as TextView?) != null) {
                                                                                    viewId = 2131364332
                                                                                    val footerTextView = ViewFinder.find(2131364332, view) as TextView?
                                                                                    if (footerTextView != null) {
                                                                                        // Every lookup succeeded: the binding and the
                                                                                        // nullable fields used by refreshWifiStatus are
                                                                                        // filled from here on.
                                                                                        val binding = WifiStatusBinding()
                                                                                        binding.root = view as NestedScrollView
                                                                                        binding.header = header
                                                                                        binding.trustLayout = warningLayoutView
                                                                                        binding.actionLayout = actionLayoutView
                                                                                        binding.optionText = optionTextView
                                                                                        binding.footerText = footerTextView
                                                                                        _binding = binding
                                                                                        lockIcon = header.b as ImageView
                                                                                        wifiIcon = header.d as ImageView
                                                                                        titleText = header.g as TextView
                                                                                        detailText = header.c as TextView
                                                                                        statusBadge = header.a as ImageView
                                                                                        connectedLayout = header.e as LinearLayout
                                                                                        protectedLayout = protectedLayoutView
                                                                                        statusImage = statusImageView
                                                                                        statusText = statusTextView
                                                                                        actionIcon = actionIconView
                                                                                        actionText = actionTextView
                                                                                        optionsLayout = optionsLayoutView
                                                                                        actionLink = actionLinkView
                                                                                        warningLayout = warningLayoutView
                                                                                        warningText = warningTextView
                                                                                        unprotectedLayout = unprotectedLayoutView
                                                                                        buttonLayout = buttonLayoutView
                                                                                        // Seven click targets share
                                                                                        // WifiSecurityClickListener, told apart by the
                                                                                        // indexes 0 to 6, and each is wrapped in
                                                                                        // DebouncedClickListener.
                                                                                        protectedLayoutView.setOnClickListener(DebouncedClickListener(WifiSecurityClickListener(this, 0)))
                                                                                        (binding.actionLayout as RelativeLayout).setOnClickListener(DebouncedClickListener(WifiSecurityClickListener(this, 1)))
                                                                                        (binding.trustLayout as LinearLayout).setOnClickListener(DebouncedClickListener(WifiSecurityClickListener(this, 2)))
                                                                                        ((binding.header as B1_2).f as ImageView).setOnClickListener(DebouncedClickListener(WifiSecurityClickListener(this, 3)))
                                                                                        ((binding.header as B1_2).c as TextView).setOnClickListener(DebouncedClickListener(WifiSecurityClickListener(this, 4)))
                                                                                        (binding.footerText as TextView).setOnClickListener(DebouncedClickListener(WifiSecurityClickListener(this, 5)))
                                                                                        (binding.optionText as TextView).setOnClickListener(DebouncedClickListener(WifiSecurityClickListener(this, 6)))
                                                                                        // Without a SIM card the option text is hidden, so
                                                                                        // its click listener can't be reached.
                                                                                        if (!DeviceUtil2.hasSimCard(requireContext())) {
                                                                                            (binding.optionText as TextView).visibility = View.GONE
                                                                                        }
                                                                                        return binding.root as NestedScrollView
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; viewId names the first view that was missing.
        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(viewId)))
    }

    override fun onDestroyView() {
        Logger2.logDebug(TAG, "onDestroyView")
        super.onDestroyView()
        _binding = null
        // Ends the subscription started in onActivityCreated.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: LabelEntry) {
        val label = message.label
        // Only these two finish labels are acted on; any other LabelEntry is ignored.
        if (label == "action_evrivo_wifi_check_finish" || label == "wifi_check_finish") {
            val logMessage = "onMessageEvent: ${message.label}"
            Logger2.logInfo(TAG, logMessage)
            val dialog = progressDialog
            if (dialog != null) {
                // dismiss can throw if the window is already gone; either way the field is cleared
                // so a later onResume may create a new dialog.
                try {
                    dialog.dismiss()
                    progressDialog = null
                } catch (e: Exception) {
                    progressDialog = null
                }
            }

            // Refreshes even when no dialog was showing.
            refreshWifiStatus()
        }
    }

    override fun onResume() {
        super.onResume()
        Logger2.logDebug(TAG, "onResume")

        // While forcedState is set, the status is not drawn yet: a progress dialog is shown and
        // the refresh waits for a finish label in onMessageEvent.
        if (WifiProtectionChecker.forcedState.get()) {
            // Prevents a second dialog on repeated resumes while the first is still tracked.
            if (progressDialog == null) {
                Logger2.logDebug(TAG, "showProgressDlg again")

                val dialog = ProgressDialog(activity)
                progressDialog = dialog
                dialog.setMessage(resources.getString(2131888725))
                dialog.isIndeterminate = true
                dialog.setCancelable(true)
                dialog.setOnCancelListener(DialogCancelListener(this, 11))
                dialog.setOnKeyListener(DialogKeyListener(this, 7))

                try {
                    dialog.show()
                } catch (e: Exception) {
                    // Showing the dialog may fail while the window is going away
                }
            }
            return
        }
        refreshWifiStatus()
    }

    companion object {
        @JvmField
        val TAG: String = Logger2.tagFor(WifiStatusFragment::class.java)
        /**
         * Joins the SSID and BSSID parts of the debug log line.
         */
        private const val SEPARATOR = ";"
    }
}
