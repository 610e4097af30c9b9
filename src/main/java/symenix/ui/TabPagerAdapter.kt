/*
 * Supplies pages and titles to a ViewPager for one of two hosts, chosen by which public
 * constructor is called: SymeNixActivity or NotificationCenterActivity. Each host owns its
 * fragments; the adapter only picks one by position and records each instantiated fragment in the
 * host's map, sparseItems or itemsById, so the host can reach the live page at a position. For
 * SymeNix, HubFeatureFlags.isIncludingCallBlock decides whether stateHolder leads three pages or
 * the first page and title are dropped. getCount, getItem and getPageTitle therefore depend on
 * reading the same flag value.
 */
package symenix.ui

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pelsavio.notificationcenter.ui.NotificationCenterActivity
import com.pelsavio.tmmssuite.consumer.wtp.symenix.ui.SymeNixActivity
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import hub.config.HubFeatureFlags

/**
 * Tab pager adapter shared by two activities.
 *
 * - TYPE_ACTIVITY (0): SymeNixActivity -- two or three tabs depending on the feature flag
 * - TYPE_NOTIFICATION_CENTER (1): NotificationCenterActivity -- three tabs
 */
class TabPagerAdapter private constructor(
    private val type: Int,
    private val activity: TrackedActivity,
    fm: FragmentManager,
    private val titles: Array<String>
) : FragmentPagerAdapter(fm) {

    /**
     * All three titles are stored even when only two SymeNix pages show; in that case getPageTitle
     * skips titles[0].
     */
    constructor(activity: SymeNixActivity, fm: FragmentManager, t1: String, t2: String, t3: String) :
        this(TYPE_ACTIVITY, activity, fm, arrayOf(t1, t2, t3))

    constructor(activity: NotificationCenterActivity, fm: FragmentManager, t1: String, t2: String, t3: String) :
        this(TYPE_NOTIFICATION_CENTER, activity, fm, arrayOf(t1, t2, t3))

    override fun getCount(): Int {
        return when (type) {
            TYPE_ACTIVITY -> {
                // With the flag off the count is 2, so positions 0 and 1 map to fragmentHolder and
                // pageHolder.
                if (!HubFeatureFlags.isIncludingCallBlock()) 2 else 3
            }
            else -> 3
        }
    }

    override fun getItem(position: Int): Fragment {
        return when (type) {
            TYPE_ACTIVITY -> {
                val activity = this.activity as SymeNixActivity
                when (position) {
                    // Flag on: 0 is stateHolder, 1 is fragmentHolder and 2 is pageHolder. Flag
                    // off: 0 is fragmentHolder and 1 is pageHolder.
                    0 -> if (HubFeatureFlags.isIncludingCallBlock()) activity.stateHolder else activity.fragmentHolder
                    1 -> if (HubFeatureFlags.isIncludingCallBlock()) activity.fragmentHolder else activity.pageHolder
                    2 -> activity.pageHolder
                    else -> activity.fragmentHolder
                }
            }
            else -> {
                val activity = this.activity as NotificationCenterActivity
                val item: Fragment = when (position) {
                    0 -> activity.selectedItems
                    1 -> activity.pendingItems
                    2 -> activity.expandedItems
                    else -> activity.selectedItems
                }
                // The fragment is recorded here and again in instantiateItem, which overwrites
                // this entry with whatever instance super returns.
                activity.itemsById.put(position, item)
                item
            }
        }
    }

    /**
     * Reporting every notification center page as POSITION_NONE makes notifyDataSetChanged rebuild
     * them all. SymeNix pages keep the default behavior.
     */
    override fun getItemPosition(any: Any): Int {
        return when (type) {
            TYPE_ACTIVITY -> super.getItemPosition(any)
            else -> POSITION_NONE
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (type) {
            TYPE_ACTIVITY -> {
                when (position) {
                    // Titles shift in step with getItem: with the flag off, position 0 shows
                    // titles[1] and position 1 shows titles[2].
                    0 -> if (HubFeatureFlags.isIncludingCallBlock()) titles[0] else titles[1]
                    1 -> if (HubFeatureFlags.isIncludingCallBlock()) titles[1] else titles[2]
                    2 -> titles[2]
                    else -> "Error"
                }
            }
            else -> {
                when (position) {
                    0 -> titles[0]
                    1 -> titles[1]
                    2 -> titles[2]
                    else -> "Error"
                }
            }
        }
    }

    /**
     * super returns the fragment already attached under this position's tag, or a new one from
     * getItem. The host map is updated either way, so after a rebuild it points at the live
     * instance.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return when (type) {
            TYPE_ACTIVITY -> {
                val item = super.instantiateItem(container, position) as Fragment
                val activity = this.activity as SymeNixActivity
                // SymeNix pages go into sparseItems, keyed by position.
                activity.sparseItems.put(position, item)
                item
            }
            else -> {
                val item = super.instantiateItem(container, position) as Fragment
                val activity = this.activity as NotificationCenterActivity
                activity.itemsById.put(position, item)
                item
            }
        }
    }

    /**
     * The type values are private, so callers choose a host only through the constructor
     * overloads.
     */
    companion object {
        private const val TYPE_ACTIVITY = 0
        private const val TYPE_NOTIFICATION_CENTER = 1
    }
}
