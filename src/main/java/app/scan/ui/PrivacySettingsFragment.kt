/*
 * Shows the scan settings screen with two history rows. The scan history view model and the update
 * log view model are each observed through HistoryCountObserver, whose 0 or 1 argument tells the
 * two sources apart. Taps on the rows go to OpenActivityClickListener with the same index, wrapped
 * in a debouncing listener. On every resume after the first, a scan job is launched on the IO
 * dispatcher with an ActionCallback built from the scan history view model.
 */
package app.scan.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.callbacks.ActionCallback
import com.pelsavio.tmmspersonal.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.guide.listener.DebouncedClickListener
import tls.platform.AppScope
import app.scan7.LaunchScanJob
import app.scan7.ScanDataStore
import scan.result.ui.ScanHistoryViewModel

open class PrivacySettingsFragment : Fragment() {
    var viewModel: ScanHistoryViewModel? = null
    var firstValueView: TextView? = null
    var secondValueView: TextView? = null
    /**
     * Becomes true at the end of the first onResume, so the scan job is skipped on that first
     * resume and runs only on later ones.
     */
    var resumedOnce = false

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so resumedOnce and viewModel keep
        // their values instead of starting over.
        retainInstance = true
    }

    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.scan2_fragment_settings, container, false)
    }

    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ScanHistoryViewModel().also { model ->
            model.history.observe(viewLifecycleOwner, HistoryCountObserver(this, 0))
        }
        val historyLogViewModel = UpdateLogViewModel()
        historyLogViewModel.updateLogs.observe(viewLifecycleOwner, HistoryCountObserver(this, 1))
        // Views are looked up in the activity's hierarchy, not the fragment's own view; if
        // activity is null, no listeners are set and both text view fields stay null.
        activity?.also { activity ->
            val scanHistoryView = activity.findViewById<LinearLayout>(R.id.layout_scan_history)
            val updateHistoryView = activity.findViewById<LinearLayout>(R.id.layout_update_log)
            firstValueView = activity.findViewById(R.id.textView_first_value)
            secondValueView = activity.findViewById(R.id.textView_second_value)

            scanHistoryView.setOnClickListener(DebouncedClickListener(OpenActivityClickListener(this, activity, 0)))
            updateHistoryView.setOnClickListener(DebouncedClickListener(OpenActivityClickListener(this, activity, 1)))
        }
    }

    final override fun onResume() {
        super.onResume()
        if (resumedOnce) {
            viewModel?.also {
                val action = ActionCallback(it, 16)
                // Makes sure the scan data store is initialized.
                ScanDataStore.dataStore
                AppScope.get().launch(Dispatchers.IO) { LaunchScanJob(this, action).run() }
            }
        }
        resumedOnce = true
    }
}
