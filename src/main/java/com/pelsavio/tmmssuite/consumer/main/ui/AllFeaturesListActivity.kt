/*
 * An activity that lists the app's features with a premium flag on each. onCreate inflates the
 * layout and checks twelve required child views, throwing if any is missing. It binds five of
 * them, shows the container bound as emptyContainer, hides contentContainer and fills a diffing
 * adapter with one model per feature. The order in the feature list is the display order. The back
 * button gets a debounced ClickDispatcher.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.SimpleEpoxyAdapter as FeatureEpoxyController
import app.extrascan.AllFeaturesListBinding
import app.guide.listener.DebouncedClickListener
import app.receiver.ClickDispatcher
import app.tutorial.ViewFinder
import app.util.AppUtils
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.BaseActivity
import java.util.ArrayList

class AllFeaturesListActivity : BaseActivity() {

  companion object {
    val defaultCode = 0
  }

  /**
   * Assigned inside the lookup block below; reading it before that assignment throws
   * UninitializedPropertyAccessException.
   */
  lateinit var binding: AllFeaturesListBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    AppUtils.initActivity(this)
    // Inflated with no parent, so the view is attached only by setContentView further down.
    val root = layoutInflater.inflate(2131558431, null, false)
    // Look up the required child views; the id tried last names the missing one
    val rootLayout = run {
      // Example: if every view up to the RecyclerView is present but the one bound as
      // emptyContainer is missing, the exception names 2131363849.
      var missingId = 2131362181
      val navBack = ViewFinder.findChildViewById(2131362181, root) as ImageView?
      if (navBack != null) {
        missingId = 2131362395
        // These five TextViews are only checked for presence; none of them is kept in binding.
        if (ViewFinder.findChildViewById(2131362395, root) as TextView? != null) {
          missingId = 2131362400
          if (ViewFinder.findChildViewById(2131362400, root) as TextView? != null) {
            missingId = 2131362401
            if (ViewFinder.findChildViewById(2131362401, root) as TextView? != null) {
              missingId = 2131362402
              if (ViewFinder.findChildViewById(2131362402, root) as TextView? != null) {
                missingId = 2131362403
                if (ViewFinder.findChildViewById(2131362403, root) as TextView? != null) {
                  missingId = 2131362419
                  val recyclerView = ViewFinder.findChildViewById(2131362419, root) as RecyclerView?
                  if (recyclerView != null) {
                    missingId = 2131363849
                    val emptyContainer = ViewFinder.findChildViewById(2131363849, root) as ConstraintLayout?
                    if (emptyContainer != null) {
                      missingId = 2131363850
                      val contentContainer = ViewFinder.findChildViewById(2131363850, root) as ConstraintLayout?
                      if (contentContainer != null) {
                        missingId = 2131364377
                        // The three guidelines are likewise only checked, not bound.
                        if (ViewFinder.findChildViewById(2131364377, root) as Guideline? != null) {
                          missingId = 2131364378
                          if (ViewFinder.findChildViewById(2131364378, root) as Guideline? != null) {
                            missingId = 2131364379
                            if (ViewFinder.findChildViewById(2131364379, root) as Guideline? != null) {
                              // The root must be a LinearLayout; any other type throws
                              // ClassCastException instead of the NullPointerException below.
                              val layout = root as LinearLayout
                              // binding is set before the block returns, so every later line in
                              // onCreate can read it.
                              binding = AllFeaturesListBinding(layout, navBack, recyclerView, emptyContainer, contentContainer)
                              return@run layout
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
      throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }
    setContentView(rootLayout)
    // Runs after setContentView so the system-bar setup applies to the installed content.
    AppUtils.setupSystemBars(this, false, AppUtils.defaultSystemBarStyle, true)

    (binding.emptyContainer as ConstraintLayout).visibility = View.VISIBLE
    (binding.contentContainer as ConstraintLayout).visibility = View.GONE

    // Init recycler view list
    val layoutManager = LinearLayoutManager(this)
    (binding.recyclerView as RecyclerView).setLayoutManager(layoutManager)
    // The adapter owns the model list that is filled below.
    val controller = FeatureEpoxyController()
    // With diffing on, notifyModelsChanged compares the new models with the previous ones by id
    // instead of rebinding every row.
    controller.enableDiffing()
    (binding.recyclerView as RecyclerView).setAdapter(controller)
    // Prepare entry data
    val features = ArrayList<FeatureContent>()
    // Sixteen entries in all. Four are always premium, one depends on an A/B check and the rest
    // are free.
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.feature_payment_webguard),
        isPremium = false
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.fraud_buster_title_new),
        isPremium = false
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.feature_malicious_app_scans),
        isPremium = true
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.feature_realtime_scans),
        isPremium = true
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.gp_blocker_setting_primary),
        isPremium = false
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.feature_device_privacy_scans),
        isPremium = false
      )
    )
    // The negation means this entry is premium exactly when ABTest.isWiFiCheckerPremiumMUI()
    // returns false.
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.feature_wifi_checker),
        isPremium = !ABTest.isWiFiCheckerPremiumMUI()
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.mainui_evrivo_feature),
        isPremium = false
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.feature_social_privacy_scans),
        isPremium = true
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.optimizer_title),
        isPremium = true
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.app_manager),
        isPremium = false
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.hibernate),
        isPremium = false
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.feature_parental_controls),
        isPremium = false
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(2131886989),
        isPremium = false
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.antitheft_title),
        isPremium = false
      )
    )
    features.add(
      FeatureContent(
        title = this@AllFeaturesListActivity.getString(R.string.snoop_camera_title),
        isPremium = false
      )
    )
    val models = controller.models
    // Clearing first keeps a second pass from appending duplicates to the models the adapter
    // already holds.
    models.clear()
    features.forEach {
      val model = AllFeaturesEntryViewModel()
      model.feature = null
      // The id is taken before the add, so ids run 0 to 15 in list order and stay unique, which
      // diffing relies on.
      model.id(models.size.toLong())
      model.feature = it
      models.add(model)
    }
    // Must follow the model edits; without it the adapter does not learn that its list changed.
    controller.notifyModelsChanged()

    // Set listeners
    (binding.buttonNavBack as ImageView).setOnClickListener(
      DebouncedClickListener(
        ClickDispatcher(
          this, 25
        )
      )
    )
  }

}
