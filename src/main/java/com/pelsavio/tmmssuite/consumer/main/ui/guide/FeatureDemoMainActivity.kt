/*
 * Presents a menu of five feature demos, starts the matching demo screen when an entry is tapped,
 * and records the tap for analytics. onCreate inflates the layout, checks that every expected
 * child view exists, and keeps the root, the container and the five layout_item rows in binding.
 * It then hides the second row when Chrome is missing and re-adds the rows to the container in the
 * order ABTest gives. click works on the tapped view alone and does not touch binding.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.guide

import com.pelsavio.tmmspersonal.R

import debug.DebugLog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.FeatureDemoMainBinding
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WebGuardDemoActivity
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import hub.config.HubFeatureFlags
import app.tutorial.ViewFinder
import app.util.AppUtils

class FeatureDemoMainActivity : TrackedActivity() {
    companion object {
        const val defaultIndex = 0
    }

    /**
     * Set only at the end of onCreate's view checks, and reading it before then throws
     * UninitializedPropertyAccessException. Its item1 to item5 hold the layout_item rows, not the
     * item views that click matches on.
     */
    lateinit var binding: FeatureDemoMainBinding

    /**
     * Picks the demo by the tapped view's id, starts it, and then passes the entry number through
     * DebugLog.nameOf to the tracker; a null view matches no branch.
     */
    fun click(view: View?) {
        // Views that are not one of the demo entries are tracked as the first item
        var id = 1
        when (view?.id) {
            R.id.item1 -> {
                val it = Intent(this, PreInstallDemoActivity::class.java)
                startActivity(it)
                id = 1
            }
            R.id.item2 -> {
                WebGuardDemoActivity.launch(this@FeatureDemoMainActivity)
                id = 2
            }
            R.id.item3 -> {
                val it = Intent(this, WifiCheckerDemoActivity::class.java)
                startActivity(it)
                id = 3
            }
            R.id.item4 -> {
                val it = Intent(this, SymeNixDemoActivity::class.java)
                // The demo opens on page 1 when call blocking is included and on page 0 otherwise,
                // passed as the page_index extra.
                val index = if(HubFeatureFlags.isIncludingCallBlock()) 1 else 0
                it.putExtra("page_index", index)
                startActivity(it)
                id = 4
            }
            R.id.item5 -> {
                val it = Intent(this, EvriVoDemoActivity::class.java)
                startActivity(it)
                id = 5
            }
        }
        // Runs after the when, so tracking comes after any startActivity call in the matched
        // branch.
        FireBaseTracker.getInstance(this).trackFeatureDemoMainClick(DebugLog.nameOf(id))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent, so the root's layout params are not resolved here;
        // setContentView later attaches it as the activity's content.
        val view = layoutInflater.inflate(R.layout.activity_feature_demo_main, null, false)
        // Builds the failure naming the resource, in its package-qualified entry form, so a broken
        // layout reports which id is missing.
        fun missingView(id: Int) = NullPointerException(
            "Missing required view with ID: ".plus(view.resources.getResourceName(id))
        )
        // Every view of the layout must be present; the first missing one fails
        ViewFinder.findChildViewById(R.id.iv_demo1, view) as ImageView?
            ?: throw missingView(R.id.iv_demo1)
        ViewFinder.findChildViewById(R.id.iv_demo2, view) as ImageView?
            ?: throw missingView(R.id.iv_demo2)
        ViewFinder.findChildViewById(R.id.iv_demo3, view) as ImageView?
            ?: throw missingView(R.id.iv_demo3)
        ViewFinder.findChildViewById(R.id.iv_demo4, view) as ImageView?
            ?: throw missingView(R.id.iv_demo4)
        ViewFinder.findChildViewById(R.id.iv_demo5, view) as ImageView?
            ?: throw missingView(R.id.iv_demo5)
        ViewFinder.findChildViewById(R.id.item4, view) as LinearLayout?
            ?: throw missingView(R.id.item4)
        val container = ViewFinder.findChildViewById(R.id.container, view) as LinearLayout?
            ?: throw missingView(R.id.container)
        ViewFinder.findChildViewById(R.id.item5, view) as LinearLayout?
            ?: throw missingView(R.id.item5)
        ViewFinder.findChildViewById(R.id.item1, view) as LinearLayout?
            ?: throw missingView(R.id.item1)
        ViewFinder.findChildViewById(R.id.item2, view) as LinearLayout?
            ?: throw missingView(R.id.item2)
        ViewFinder.findChildViewById(R.id.item3, view) as LinearLayout?
            ?: throw missingView(R.id.item3)
        val layoutItem3 = ViewFinder.findChildViewById(R.id.layout_item3, view) as LinearLayout?
            ?: throw missingView(R.id.layout_item3)
        val layoutItem5 = ViewFinder.findChildViewById(R.id.layout_item5, view) as LinearLayout?
            ?: throw missingView(R.id.layout_item5)
        val layoutItem1 = ViewFinder.findChildViewById(R.id.layout_item1, view) as LinearLayout?
            ?: throw missingView(R.id.layout_item1)
        ViewFinder.findChildViewById(R.id.header, view) as RelativeLayout?
            ?: throw missingView(R.id.header)
        val layoutItem2 = ViewFinder.findChildViewById(R.id.layout_item2, view) as LinearLayout?
            ?: throw missingView(R.id.layout_item2)
        val layoutItem4 = ViewFinder.findChildViewById(R.id.layout_item4, view) as LinearLayout?
            ?: throw missingView(R.id.layout_item4)
        ViewFinder.findChildViewById(R.id.tv_demo1, view) as TextView?
            ?: throw missingView(R.id.tv_demo1)
        ViewFinder.findChildViewById(R.id.tv_demo2, view) as TextView?
            ?: throw missingView(R.id.tv_demo2)
        ViewFinder.findChildViewById(R.id.tv_demo3, view) as TextView?
            ?: throw missingView(R.id.tv_demo3)
        ViewFinder.findChildViewById(R.id.tv_demo4, view) as TextView?
            ?: throw missingView(R.id.tv_demo4)
        ViewFinder.findChildViewById(R.id.tv_demo5, view) as TextView?
            ?: throw missingView(R.id.tv_demo5)
        ViewFinder.findChildViewById(R.id.tv_demo6, view) as TextView?
            ?: throw missingView(R.id.tv_demo6)
        ViewFinder.findChildViewById(R.id.tv_demo7, view) as TextView?
            ?: throw missingView(R.id.tv_demo7)
        ViewFinder.findChildViewById(R.id.tv_demo8, view) as TextView?
            ?: throw missingView(R.id.tv_demo8)
        ViewFinder.findChildViewById(R.id.tv_demo9, view) as TextView?
            ?: throw missingView(R.id.tv_demo9)
        ViewFinder.findChildViewById(R.id.tv_demo10, view) as TextView?
            ?: throw missingView(R.id.tv_demo10)
        ViewFinder.findChildViewById(R.id.tv_demo11, view) as TextView?
            ?: throw missingView(R.id.tv_demo11)
        val featureDemoBinding = FeatureDemoMainBinding()
        // The cast throws ClassCastException if the layout's root is not a LinearLayout.
        featureDemoBinding.root = view as LinearLayout
        featureDemoBinding.container = container
        featureDemoBinding.item3 = layoutItem3
        featureDemoBinding.item5 = layoutItem5
        featureDemoBinding.item1 = layoutItem1
        featureDemoBinding.item2 = layoutItem2
        featureDemoBinding.item4 = layoutItem4
        binding = featureDemoBinding
        // Reported once per onCreate, so a re-created activity, for example after rotation,
        // reports again.
        TelemetryCollectionManager.tutorialPageView()
        setContentView(binding.root as LinearLayout)
        supportActionBar?.setTitle(getString(R.string.features_demo))
        // The second entry is hidden without Chrome; re-adding it below keeps its GONE visibility,
        // so it stays hidden in any order.
        if (!AppUtils.isAppInstalled(this,"com.android.chrome")) {
            (binding.item2 as LinearLayout).visibility = View.GONE
        }

        // items supplies a sort key for each entry number and must answer for numbers 1 to 5.
        val items = ABTest.getFeatureItemOrder()
        val sorted = arrayOf(
            Pair(binding.item1 as LinearLayout, 1),
            Pair(binding.item2 as LinearLayout, 2),
            Pair(binding.item3 as LinearLayout, 3),
            Pair(binding.item4 as LinearLayout, 4),
            Pair(binding.item5 as LinearLayout, 5)
        ).apply {
            // Ascending and stable: with keys 3,1,2,5,4 for entries 1 to 5 the order becomes
            // 2,3,1,5,4, and entries with equal keys keep their 1-to-5 order.
            sortBy { items[it.second] }
        }

        (binding.container as LinearLayout).removeAllViews()
        // The container is emptied first because addView fails on a view that still has a parent;
        // this relies on the layout_item rows being direct children of container, so removing them
        // frees each one.
        for(i in 0 until sorted.size){
            val (it, _) = sorted[i]
            (binding.container as LinearLayout).addView(it)
         }
    }
}
