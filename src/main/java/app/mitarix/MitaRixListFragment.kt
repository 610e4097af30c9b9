/*
 * Fragment that shows a RecyclerView list backed by a diffing Epoxy adapter and refreshes it from
 * AppLog events on MitaRixChecker.lock. onCreate subscribes an ActionCallback under this
 * fragment's job. It then launches AutoTriggerJob, which posts one AppLog after 800 ms if
 * dataLoaded is still false, so the list gets a first update even when no checker event arrives.
 * onCreateView then builds the binding, and onActivityCreated relies on it being set to attach the
 * layout manager and adapter. onDestroy drops the binding and unregisters the job.
 */
package app.mitarix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionCallback
import app.compat2.AppCallbackAdapter
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import com.airbnb.epoxy.SimpleEpoxyAdapter as FeatureEpoxyController
import app.sylaria.MitaRixChecker
import app.tutorial.ViewFinder
import com.pelsavio.tmmspersonal.R
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tls.platform.AppScope

/**
 * Fragment that displays the list of "Things To Fix" items in a RecyclerView.
 * Subscribes to the [MitaRixChecker] event bus to receive refreshed data.
 */
class MitaRixListFragment : Fragment() {

    private var binding: AppCallbackAdapter? = null

    /**
     * With diffing enabled, model updates are applied as item-level changes instead of a full
     * rebind.
     */
    val adapter = FeatureEpoxyController().apply {
        enableDiffing()
    }

    /**
     * Passed to the bus subscription and handed to EventBusHolder.unregister in onDestroy.
     */
    private val job: CompletableJob = Job()

    var dataLoaded: Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val layoutManager = LinearLayoutManager(getContext())
        (binding!!.target as RecyclerView).setLayoutManager(layoutManager)

        (binding!!.target as RecyclerView).setAdapter(adapter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val lockBus = MitaRixChecker.lock
        val adapter = ActionCallback(this, 21)

        // Receives AppLog events from MitaRixChecker.lock, including the one AutoTriggerJob
        // posts.
        EventBus.subscribe(
            lockBus,
            job,
            null,
            AppLog::class.java,
            adapter,
            2
        )

        // Launched through AppScope rather than a fragment-owned scope, so onDestroy here does not
        // cancel the 800 ms wait, and the job keeps a reference to this fragment until it ends.
        AppScope.getScope().launch(block = AutoTriggerJob(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_things_to_fix_list, container, false)
        val recyclerView = ViewFinder.findChildViewById(R.id.things_to_fix_recycler_view, view) as RecyclerView?
            ?: throw NullPointerException("Missing required view with ID: ${view.getResources().getResourceName(R.id.things_to_fix_recycler_view)}")

        val frameLayout = view as FrameLayout
        // The RecyclerView stored here is read back as the binding's target in onActivityCreated.
        binding = AppCallbackAdapter(frameLayout, recyclerView, 9)
        return frameLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
        EventBusHolder.unregister(job)
    }
}
