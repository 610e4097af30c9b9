/*
 * Fragment that shows items in a RecyclerView, or an empty-state layout when there are none.
 * onCreateView inflates the layout, checks that four required children exist and keeps the list
 * and empty layout in a MultiPurposeHandler. onViewCreated takes them back out, sets visibility
 * from the stored items and attaches the adapter and a vertical LinearLayoutManager. showItems may
 * run before the views exist, since the view fields stay null until then and every access goes
 * through a safe call.
 */
package notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.login.MultiPurposeHandler
import app.report.list.CompositeAdapter
import app.tutorial.ViewFinder

class NotificationCenterFragment : Fragment() {

    private lateinit var binding: MultiPurposeHandler
    private var recyclerView: RecyclerView? = null
    private var emptyView: RelativeLayout? = null
    private lateinit var layoutManager: LinearLayoutManager
    private var adapter: CompositeAdapter? = null
    private var items: List<Any?> = ArrayList()
    
    /**
     * An empty list only toggles visibility and leaves the stored items and adapter contents
     * unchanged; a non-empty one creates the adapter on first use, stores the list and refreshes
     * the whole adapter.
     */
    fun showItems(items: List<Any?>) {
        if (items.isEmpty()) {
            recyclerView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE

            if (adapter == null) {
                adapter = CompositeAdapter(this)
            }

            this.items = items

            adapter?.items = items
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with no parent, so the root gets no layout parameters from a container.
        val view = layoutInflater.inflate(2131558622, null, false)
        // Id of the first required child view that is missing.
        var missingId = 2131363183
        // missingId is moved forward before each lookup, so the exception below names the first
        // child that could not be found.
        val list = ViewFinder.findChildViewById(2131363183, view) as RecyclerView?
        if (list != null) {
            missingId = 2131363467
            val emptyLayout = ViewFinder.findChildViewById(2131363467, view) as RelativeLayout?
            if (emptyLayout != null) {
                missingId = 2131364007
                if ((ViewFinder.findChildViewById(2131364007, view) as TextView?) != null) {
                    missingId = 2131364008
                    if ((ViewFinder.findChildViewById(2131364008, view) as TextView?) != null) {
                        val root = view as RelativeLayout
                        binding = MultiPurposeHandler(root, list, emptyLayout)
                        return root
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // binding is lateinit and set only in onCreateView, which the fragment lifecycle runs
        // before this.
        recyclerView = binding.target as RecyclerView?
        emptyView = binding.value as RelativeLayout?

        layoutManager = LinearLayoutManager(requireContext())

        if (items.isEmpty()) {
            recyclerView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        }

        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = layoutManager
    }
}
