/*
 * Fragment that inflates a layout holding one TextView and keeps the root and text in a
 * TaggedHolder. In onViewCreated it wires a debounced click action and shows the text only for
 * pending positions. onCreateView must run before onViewCreated, because onViewCreated
 * dereferences binding with !!. onDestroy clears the binding.
 */
package app.mitarix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.dispatch2.TaggedHolder
import app.guide.listener.DebouncedClickListener
import app.tutorial.ViewFinder
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction
import com.pelsavio.tmmssuite.consumer.mitarix.MitaRixActivity

/**
 * Fragment for one position of the "Things To Fix" screen.
 * Its TextView is shown only when the activity's pending list contains this
 * fragment's position.
 */
class MitaRixItemFragment : Fragment() {

    private var binding: TaggedHolder? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_things_to_fix_pager_item, container, false)
        // A layout without R.id.text fails here with an exception naming the missing resource,
        // rather than later with a null text view.
        val textView = ViewFinder.findChildViewById(R.id.text, view) as TextView?
            ?: throw NullPointerException("Missing required view with ID: ${view.getResources().getResourceName(R.id.text)}")

        // The layout root must be a FrameLayout, or this cast throws.
        val frameLayout = view as FrameLayout
        binding = TaggedHolder(frameLayout, textView)
        return frameLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the TextView stored by onCreateView; a null binding here throws
        // NullPointerException.
        val textView = binding!!.payload as TextView
        textView.setOnClickListener(DebouncedClickListener(ClickAction(this, 14)))

        val activity = getActivity()
        if (activity is MitaRixActivity) {
            val pendingTabs = activity.pendingTabs
            // Yields null when the fragment has no arguments, and -1 when the key is absent;
            // either one is shown only if pendingTabs holds that value.
            val position = getArguments()?.getInt("position_index", -1)
            if (pendingTabs.contains(position)) {
                textView.setVisibility(View.VISIBLE)
                return
            }
        }
        // Hidden when the host is not MitaRixActivity or this position is not pending.
        textView.setVisibility(View.GONE)
    }
}
