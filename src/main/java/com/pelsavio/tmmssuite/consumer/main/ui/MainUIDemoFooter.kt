/*
 * Shows a horizontal, snapping list of feature cards with a dot row marking the card in view. The
 * constructor binds the list and the dot row, sorts the features by the A/B test order, decides
 * from card size and screen width whether dots appear, and fills an Epoxy controller with one card
 * model per feature. Each snap calls setIndicatorIndex, which redraws the dots only if
 * indicatorVisible was set beforehand.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.epoxy.SimpleEpoxyAdapter as FeatureEpoxyController
import app.guide.FeatureDemoItem
import app.guide.FunctionComparator
import app.guide.MapValueComparator
import app.util.AppUtils
import databinding.AppViewMainDemoBinding
import com.pelsavio.tmmssuite.tracker.ABTest
import app.scan.DispatchFunction
import list.snap.GravitySnapHelper
import list.snap.SnapListener

class MainUIDemoFooter(activity: MainActivity) : LinearLayout(activity) {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Built on first access by the sort below; the sorted array then drives both the cards and the
     * dot count.
     */
    val featuresArray: Array<FeatureDemoItem> by lazy  {
        DispatchFunction(this, 10).invoke() as Array<FeatureDemoItem>
    }
    private val binding : AppViewMainDemoBinding
    val chromeInstalled = AppUtils.isInstalled(activity, "com.android.chrome")
    private var indicatorVisible : Boolean = false

    /**
     * Setting it passes the listener straight on to the card list through binding.
     */
    var touchCallback : OnToggleListener? = null
        set(value) {
            field = value
            binding.primary.callback = touchCallback
        }
    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.app_view_main_demo, this, false)
        this.addView(view)

        val primary = view.findViewById<HorizontalScrollOptimizedRecyclerView>(R.id.demo_features_pager)
        val secondary = view.findViewById<LinearLayout>(R.id.dot_layout)
        if (primary != null && secondary != null) {
            binding = AppViewMainDemoBinding(
                primary,
                secondary
            )
        } else {
            throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.getResources().getResourceName(
                        if (primary == null) R.id.demo_features_pager else R.id.dot_layout
                    )
                )
            )
        }

        val order = ABTest.getFeatureItemOrder()

        this.featuresArray.sortWith(FunctionComparator(MapValueComparator(order, 2)))

        // Example: a 28dp width is 56px at density 2; with a 100px item size, 100 × 1.8 + 56 =
        // 236px, which fits a 1080px screen, so the dots stay hidden.
        val width = AppUtils.dp2px(activity, 28f)
        val height = resources.getDimensionPixelSize(R.dimen.app_feature_guide_info_item_cone_size_width)

        // hide the dots when the items fit on the screen
        if (height * 1.8f + width < AppUtils.getScreenWidth(activity)) {
            secondary!!.setVisibility(View.GONE)
            indicatorVisible = false
        }
        else {
            secondary!!.setVisibility(View.VISIBLE)
            indicatorVisible = true
        }

        primary.addItemDecoration(FooterItemDecoration(activity, this))
        primary.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val controller = FeatureEpoxyController()
        controller.enableDiffing()
        primary.adapter = controller
        val space = AppUtils.dp2px(activity, 8f)
        val snapHelper = GravitySnapHelper(space, 2)
        snapHelper.attachToRecyclerView(primary)
        snapHelper.snapListener = object : SnapListener {
            override fun onSnapped(position: Int) = setIndicatorIndex(position)
        }

        // Cleared first so each id, the item's index, appears once; with diffing on, these ids
        // match models across updates.
        val holders = controller.models
        holders.clear()

        val v = featuresArray.size
        for (i in 0 until v) {
            val guideInfo : MainFooterCardModel = MainFooterCardModel()
            guideInfo.title = ""
            guideInfo.id(i.toLong())
            val image = featuresArray.get(i).imageResId
            guideInfo.imageResId = image
            val title = featuresArray.get(i).title
            guideInfo.title = title
            val focus = featuresArray.get(i).type
            guideInfo.type = focus
            holders.add(guideInfo)
        }

        // The models list was changed directly, so the controller must be told before the cards
        // show.
        controller.notifyModelsChanged()

        setIndicatorIndex(DEFAULT_INDEX)
        if (touchCallback != null) {
            primary.callback = touchCallback
        }
    }

    /**
     * Removes and rebuilds every dot on each call: one 6dp circle with a 6dp left margin per
     * feature, blue at index and gray elsewhere. For 4 items and index 2 this gives gray, gray,
     * blue, gray; an index out of range leaves all of them gray.
     */
    private fun setIndicatorIndex(index: Int) {
        if (indicatorVisible) {
            binding!!.secondary.removeAllViews()

            val count = featuresArray.size
            for (i in 0 until count) {
                val size = AppUtils.dp2px(context, 6f)
                var params = FrameLayout.LayoutParams(size, size)

                val dot = View(context)
                dot.layoutParams = params
                params.leftMargin = AppUtils.dp2px(context, 6f)

                if (i != index) {
                    dot.setBackgroundResource(R.drawable.ic_circle_indicator_gray)
                } else {
                    dot.setBackgroundResource(R.drawable.ic_circle_indicator_blue)
                }
                binding.secondary.addView(dot)
            }
        }
    }
}
