/*
 * Runs the purchase page. onCreate inflates the layout, fails fast if any required child view is
 * missing, and wraps the views in an ItemRowHolder. It then picks titles and margins from the
 * intent extras and the status bar size, wires the click listeners, and builds a horizontal
 * product list fed by a ClickBusEpoxyModel that posts clicks to the shared EventBus. It then
 * checks the network and billing availability and either shows an error, hides the purchase
 * content, or opens a billing connection keyed by the presenter. The presenter's results come back
 * through showProductList, onPurchaseError, showNetworkError and the progress methods, and
 * onDestroy undoes each registration made here.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.app.ActionBar
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.pelsavio.tmmssuite.consumer.license.billing.BillingCache
import app.billing.BillingManager
import app.billing.DeferredActionLambda
import app.billing.IntroPricePopChecker
import app.callbacks.TaskRunnable
import app.common.callback.ForwardingHandler
import app.coroutine.EventBus
import app.crash2.SsoProviderHelper
import app.manager.holder.ItemRowHolder
import app.dialog2.DialogBuilder
import app.dialog2.ResourceUtils
import app.dispatch2.TaggedHolder
import app.guide.listener.DebouncedClickListener
import app.log.AppGlobals
import app.log.Logger2
import app.receiver.DialogClickHandler
import app.store.BillingSupport
import app.util.AppUtils
import viewutil.ViewLookup
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.PurchaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import uninstall.CancelAction
import dialog.listeners.DialogKeyListener
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import list.snap.GravitySnapHelper as ItemSnapHelper

class PurchaseActivity : TrackedActivity() {
	companion object {
		const val DEFAULT_STATE = 0


		/**
		 * Builds an untitled, cancelable dialog with a single Close button. The first function
		 * runs on that button and the second goes to the key listener. Any Throwable while
		 * building or showing it is printed and swallowed, so a failure shows no dialog but does
		 * not crash the screen.
		 */
		@JvmStatic
		fun showAlert(activity: PurchaseActivity, message: String, function: Function1<Any?, Unit>, function1: Function1<Any?, Unit>) {
			try {
				val builder = DialogBuilder(activity)
				builder.title = null
				builder.message = message
				builder.cancelable = true
				builder.setNegativeButton(R.string.common_lable_close, DialogClickHandler(function))
				builder.keyListener = DialogKeyListener(function1)
				builder.create().show()
			} catch (throwable: Throwable) {
				throwable.printStackTrace()
			}
		}
	}


	/**
	 * Created once in onCreate and reused: showProgress reconfigures and shows it, and
	 * hideProgress dismisses it. It is nullable, so both methods do nothing to the dialog if they
	 * are called before it exists.
	 */
	var progressDialog: ProgressDialog? = null
	/**
	 * Bound to the main looper. hideProgress and scheduleRefresh both clear every pending callback
	 * on it, so hiding progress also cancels a refresh that is still waiting.
	 */
	val handler = Handler(Looper.getMainLooper())
	/**
	 * Assigned in onCreate; any method that reads it earlier throws.
	 */
	lateinit var binding: ItemRowHolder
	lateinit var presenter: PurchaseActivityPresenter
	lateinit var adapter: ClickBusEpoxyModel


	/**
	 * Shared with the adapter, whose item models post their clicks here. The subscription made in
	 * onCreate routes PurchaseEvent to PurchaseClickHandler, and cancelling job in onDestroy ends
	 * that subscription.
	 */
	val store = EventBus()
	val job: CompletableJob = Job()

	fun hideProgress() {
		try {
			// Clears pending delayed tasks before dismissing, so a scheduled refresh cannot fire
			// after progress has been hidden. Errors from dismiss are only printed.
			handler.removeCallbacksAndMessages(null)
			if (progressDialog != null) {
				progressDialog!!.dismiss()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Finishes this page and opens the main entry with from_page 104, passing on whether setup
	 * should be shown.
	 */
	fun backToMainEntry(needShowSetup: Boolean) {
		finish()
		val intent = Intent(this, TmmsSuiteComMainEntry::class.java)
		intent.addFlags(4194304)
		intent.putExtra("from_page", 104)
		intent.putExtra("need_show_setup", needShowSetup)
		startActivity(intent)
	}

	/**
	 * Always hides the purchase content. Code 7600501 gets no alert; any other code shows the
	 * failure text with the code appended. For example, i = 12 gives the message followed by a
	 * blank line and "#ERROR_CODE# 12".
	 */
	fun onPurchaseError(i: Int) {
		hideProgress()
		setPurchaseContentVisible(false)
		if (i != 7600501) {
			showAlert(this, getString(R.string.oot_purchase_fail_message) + "\n\n#ERROR_CODE# $i", DismissDialogFunction.dismissFirst, DismissDialogFunction.dismissSecond)
		}
	}

	/**
	 * When the page was opened as the intro, Back acts like "not now" and goes to the main entry
	 * instead of only closing the page.
	 */
	override fun onBackPressed() {
		val booleanExtra = intent.getBooleanExtra("is_oot_intro", false)
		if (booleanExtra) {
			handleNotNow()
		} else {
			super.onBackPressed()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		window.addFlags(67108864)
		// On API 23 and above, the window flag added just before is cleared again, the decor
		// view's system UI visibility is set, and the status bar is made transparent. Below 23
		// only the first flag applies.
		if (Build.VERSION.SDK_INT >= 23) {
			window.clearFlags(67108864)
			window.decorView.systemUiVisibility = 1280
			window.addFlags(Int.MIN_VALUE)
			window.statusBarColor = Color.TRANSPARENT
		}
		val booleanExtra = intent.getBooleanExtra("is_oot_intro", false)
		// The presenter is created before any view exists and receives the intro flag from the
		// intent.
		presenter = PurchaseActivityPresenter(this, booleanExtra, this)
		progressDialog = ProgressDialog(this)
		AppUtils.enableEdgeToEdge(this)
		val view = layoutInflater.inflate(R.layout.activity_purchase, null, false)
		// Fails the same way a generated view binding does when the layout lacks a required view
		fun missingView(id: Int): Nothing =
			throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
		// Each lookup returns the view or throws NullPointerException with the resource name.
		// Lookups whose result is not kept still enforce that the layout contains that view.
		val linkText = ViewLookup.findChildViewById(2131361898, view) as AppCompatTextView? ?: missingView(2131361898)
		val labelText = ViewLookup.findChildViewById(2131361899, view) as TextView? ?: missingView(2131361899)
		val captionText = ViewLookup.findChildViewById(2131362102, view) as TextView? ?: missingView(2131362102)
		val descText = ViewLookup.findChildViewById(2131362221, view) as TextView? ?: missingView(2131362221)
		val headerLayout = ViewLookup.findChildViewById(2131362225, view) as ConstraintLayout? ?: missingView(2131362225)
		val dividerView = ViewLookup.findChildViewById(2131362269, view) ?: missingView(2131362269)
		ViewLookup.findChildViewById(2131362392, view) as LinearLayout? ?: missingView(2131362392)
		ViewLookup.findChildViewById(2131362393, view) as LinearLayout? ?: missingView(2131362393)
		ViewLookup.findChildViewById(2131362394, view) as LinearLayout? ?: missingView(2131362394)
		ViewLookup.findChildViewById(2131362396, view) as ImageView? ?: missingView(2131362396)
		ViewLookup.findChildViewById(2131362397, view) as ImageView? ?: missingView(2131362397)
		ViewLookup.findChildViewById(2131362398, view) as ImageView? ?: missingView(2131362398)
		val contentLayout = ViewLookup.findChildViewById(2131362404, view) as ConstraintLayout? ?: missingView(2131362404)
		val iconView = ViewLookup.findChildViewById(2131362524, view) as ImageView? ?: missingView(2131362524)
		val indicatorLayout = ViewLookup.findChildViewById(2131362667, view) as LinearLayout? ?: missingView(2131362667)
		val noteText = ViewLookup.findChildViewById(2131363246, view) as TextView? ?: missingView(2131363246)
		val termsText = ViewLookup.findChildViewById(2131363259, view) as TextView? ?: missingView(2131363259)
		val policyText = ViewLookup.findChildViewById(2131363260, view) as TextView? ?: missingView(2131363260)
		val titleText = ViewLookup.findChildViewById(2131363274, view) as AppCompatTextView? ?: missingView(2131363274)
		ViewLookup.findChildViewById(2131363413, view) as RelativeLayout? ?: missingView(2131363413)
		ViewLookup.findChildViewById(2131363414, view) as RelativeLayout? ?: missingView(2131363414)
		ViewLookup.findChildViewById(2131363415, view) as RelativeLayout? ?: missingView(2131363415)
		val topLayout = ViewLookup.findChildViewById(2131363601, view) as ConstraintLayout? ?: missingView(2131363601)
		ViewLookup.findChildViewById(2131363602, view) as ConstraintLayout? ?: missingView(2131363602)
		val recyclerView = ViewLookup.findChildViewById(2131363663, view) as HorizontalScrollOptimizedRecyclerView? ?: missingView(2131363663)
		val summaryText = ViewLookup.findChildViewById(2131363727, view) as TextView? ?: missingView(2131363727)
		val root = view as RelativeLayout
		// The argument order must match the holder's constructor; each field used below comes from
		// one of these views.
		binding = ItemRowHolder(
			root, linkText, labelText, captionText,
			descText, headerLayout, dividerView, contentLayout, iconView,
			indicatorLayout, noteText, termsText, policyText, titleText,
			topLayout, recyclerView, summaryText
		)
		setContentView(root)
		TelemetryCollectionManager.purchasePageView()
		supportActionBar?.hide()
		val actionBar: ActionBar? = actionBar
		if (actionBar != null) {
			actionBar.hide()
		}
		// Title choice: intro mode uses the win-back title. Otherwise the purchase title is
		// replaced by the OOT welcome text when is_oot_title is set, and then by the renew title
		// when is_renew_title is set, so renew wins if both are set. Only the renew case also
		// changes the subtitle.
		if (booleanExtra) {
			(binding.badge as androidx.appcompat.widget.AppCompatTextView).text = getText(R.string.win_back_title)
		} else {
			val header = getString(R.string.purchase_title)
			(binding.badge as androidx.appcompat.widget.AppCompatTextView).text = header
			if (intent.getBooleanExtra("is_oot_title", false)) {
				val string = getString(R.string.oot_reminder_welcome)
				(binding.badge as androidx.appcompat.widget.AppCompatTextView).text = string
			}
			if (intent.getBooleanExtra("is_renew_title", false)) {
				val string = getString(R.string.purchase_renew_activity_title)
				(binding.badge as androidx.appcompat.widget.AppCompatTextView).text = string
				val string2 = getString(R.string.purchase_renew_subtitle)
				(binding.subtitleView as TextView).text = string2
			}
		}
		// The second value is read from the dimension named "status_bar_height", so the offsets
		// below add the two values together.
		val statusBarHeight = ResourceUtils.getStatusBarHeight(this)
		val actionBarHeight = ResourceUtils.getDimensionByName(resources, "status_bar_height")
		// The icon is hidden in intro mode. In that mode the badge instead gets 24dp margins on
		// both sides.
		var i = android.view.View.VISIBLE
		if (booleanExtra) {
			i = android.view.View.GONE
		}
		binding.icon.setVisibility(i)
		if (booleanExtra) {
			val badgeMargin = (binding.badge as androidx.appcompat.widget.AppCompatTextView).layoutParams
			val marginParams = badgeMargin as android.view.ViewGroup.MarginLayoutParams
			marginParams.leftMargin = AppUtils.dpToPx(AppGlobals.appContext, 24.0f)
			marginParams.rightMargin = AppUtils.dpToPx(AppGlobals.appContext, 24.0f)
			(binding.badge as androidx.appcompat.widget.AppCompatTextView).layoutParams = marginParams
		}
		val extraInfoMargin = (binding.extraInfo as androidx.constraintlayout.widget.ConstraintLayout).layoutParams
		val extraInfoMarginParams = extraInfoMargin as android.view.ViewGroup.MarginLayoutParams
		// extraInfo is pulled up by the summed height and chevron is pushed down by the same
		// amount. With both values at 24 px, extraInfo gets -48 and chevron +48, while toggleRow
		// only gets the second value.
		extraInfoMarginParams.topMargin = -statusBarHeight - actionBarHeight
		(binding.extraInfo as androidx.constraintlayout.widget.ConstraintLayout).layoutParams = extraInfoMarginParams
		val chevronMargin = (binding.chevron as androidx.constraintlayout.widget.ConstraintLayout).layoutParams
		val chevronMarginParams = chevronMargin as android.view.ViewGroup.MarginLayoutParams
		chevronMarginParams.topMargin = statusBarHeight + actionBarHeight
		(binding.chevron as androidx.constraintlayout.widget.ConstraintLayout).layoutParams = chevronMarginParams
		val toggleRowMargin = (binding.toggleRow as androidx.constraintlayout.widget.ConstraintLayout).layoutParams
		val toggleRowMarginParams = toggleRowMargin as android.view.ViewGroup.MarginLayoutParams
		toggleRowMarginParams.topMargin = actionBarHeight
		(binding.toggleRow as androidx.constraintlayout.widget.ConstraintLayout).layoutParams = toggleRowMarginParams
		// The panel is shown and clickable only in intro mode. Each clickable view gets its own
		// PurchaseClickListener2 index (0 to 6 here), wrapped in DebouncedClickListener.
		if (intent.getBooleanExtra("is_oot_intro", false)) {
			(binding.panel as TextView).setVisibility(android.view.View.VISIBLE)
			(binding.panel as TextView).setOnClickListener(
				DebouncedClickListener(
					PurchaseClickListener2(
						this,
						0
					)
				)
			)
		} else {
			(binding.panel as TextView).setVisibility(android.view.View.GONE)
		}
		// Tied to job, so cancelling job in onDestroy ends the delivery of click events.
		store.subscribe(job, eventType = PurchaseEvent::class.java, observer = PurchaseClickHandler(this, 0))
		val layoutManager = SafeLinearLayoutManager(0, false)
		layoutManager.verticalScrollEnabled = true
		(binding.listView as HorizontalScrollOptimizedRecyclerView).setLayoutManager(layoutManager)
		(binding.listView as HorizontalScrollOptimizedRecyclerView).callback = TaggedHolder(layoutManager, 19)
		(binding.listView as HorizontalScrollOptimizedRecyclerView).addItemDecoration(PurchaseItemDecoration(this))
		// Card width is (screen width - 23dp) / 1.5, truncated. A 1080 px screen at density 3
		// gives (1080 - 69) / 1.5 = 674 px. showProductList later reads this value from
		// adapter.position as each model's cardWidth.
		adapter =
			ClickBusEpoxyModel(
				store,
				(((AppUtils.getScreenWidth(this) - AppUtils.dpToPx(AppGlobals.appContext, 23.0f)).toDouble()) / 1.5).toInt()
			)
		(binding.listView as HorizontalScrollOptimizedRecyclerView).setAdapter(adapter)
		// Snaps list items using an 8dp value; snap results are forwarded back to this activity
		// through ForwardingHandler.
		val snapHelper = ItemSnapHelper(AppUtils.dpToPx(AppGlobals.appContext, 8.0f), 2)
		snapHelper.attachToRecyclerView(binding.listView as HorizontalScrollOptimizedRecyclerView)
		snapHelper.snapListener = ForwardingHandler(this)
		binding.icon.setOnClickListener(DebouncedClickListener(PurchaseClickListener2(this, 1)))
		(binding.divider as TextView).setMovementMethod(LinkMovementMethod.getInstance())
		(binding.expandPanel as TextView).setMovementMethod(LinkMovementMethod.getInstance())
		(binding.divider as TextView).setOnClickListener(DebouncedClickListener(PurchaseClickListener2(this, 2)))
		(binding.expandPanel as TextView).setOnClickListener(DebouncedClickListener(PurchaseClickListener2(this, 3)))
		(binding.switchView as AppCompatTextView).setOnClickListener(DebouncedClickListener(PurchaseClickListener2(this, 4)))
		binding.titleView.setOnClickListener(DebouncedClickListener(PurchaseClickListener2(this, 5)))
		binding.subtitleView.setOnClickListener(DebouncedClickListener(PurchaseClickListener2(this, 6)))
		(binding.switchView as AppCompatTextView).paint.flags = 8
		(binding.switchView as AppCompatTextView).paint.isAntiAlias = true
		(binding.panel as TextView).paint.flags = 8
		(binding.panel as TextView).paint.isAntiAlias = true
		val activityPresenter = presenter
		val launchIntent = intent
		// A null activeNetworkInfo counts as offline. Offline shows error -1002, and missing
		// billing sets purchase step 3 and hides the content; in both cases the presenter still
		// handles the intent. Otherwise purchase step 2 is set and a billing connection is opened,
		// with the intent handled only by the success callback.
		val connectivityManager = activityPresenter.activity.applicationContext.getSystemService("connectivity") as ConnectivityManager
		val activeNetworkInfo = connectivityManager.activeNetworkInfo
		val connected: Boolean
		if (activeNetworkInfo != null) {
			connected = activeNetworkInfo.isConnected
			Logger2.info("PurchaseActivityPresenter", "Network status is $connected")
		} else {
			connected = false
		}
		val purchaseView = activityPresenter.activity
		if (!connected) {
			purchaseView.showNetworkError(-1002)
			activityPresenter.handleIntent(launchIntent)
		} else if (!BillingSupport.isBillingAvailable()) {
			PurchaseTracker.purchaseStep = 3
			purchaseView.hideProgress()
			purchaseView.setPurchaseContentVisible(false)
			activityPresenter.handleIntent(launchIntent)
		} else {
			PurchaseTracker.purchaseStep = 2
			// The presenter's string is the callback key, and onDestroy clears callbacks with the
			// same key.
			BillingManager.startConnection(
				activityPresenter.toString(),
				{ DeferredActionLambda(activityPresenter, launchIntent, 5).invoke() },
				DismissDialogFunction.dismissSeventh
			)
		}
		// The intro-price popup check runs in every branch, right after the connection attempt
		// starts.
		IntroPricePopChecker.showIntroPricePopupIfEligible(this)
	}

	/**
	 * Teardown undoes onCreate's registrations: the pending handler tasks and progress, the trial
	 * manager's receiver and dialog, the presenter's job, the billing callbacks under the
	 * presenter key, the BillingCache callback, this page's event subscription, and finally the
	 * billing connection.
	 */
	override fun onDestroy() {
		super.onDestroy()
		hideProgress()
		val activityPresenter = presenter
		val connection = activityPresenter.trialManager
		AppUtils.unregisterReceiverSafely(connection.activity, connection.receiver)
		activityPresenter.trialManager.dismissProgressDialog()
		activityPresenter.job.cancel()
		BillingManager.clearCallbacks(activityPresenter.toString())
		BillingCache.removeCallback(activityPresenter.classicalFetcher.value)
		job.cancel()
		BillingManager.endConnection()
	}

	/**
	 * The from_page extra 117 is added only when the ISP token is non-empty. The main entry is
	 * started before this page finishes.
	 */
	fun handleNotNow() {
		FireBaseTracker.getInstance(this).trackOOTNotNow()
		val intent = Intent(this, TmmsSuiteComMainEntry::class.java)
		val ispToken = SsoProviderHelper.getIspToken(this)
		if (ispToken.length == 0) {
			SsoProviderHelper.getJpToken(this)
		} else {
			intent.putExtra("from_page", 117)
		}
		startActivity(intent)
		finish()
	}

	/**
	 * Unlike onPurchaseError, this always shows an alert; onCreate passes -1002 when there is no
	 * connection.
	 */
	fun showNetworkError(errorCode: Int) {
		hideProgress()
		setPurchaseContentVisible(false)
		showAlert(this, getString(R.string.purchase_connect_store_error) + "\n\n#ERROR_CODE# $errorCode", DismissDialogFunction.dismissThird, DismissDialogFunction.dismissFourth)
	}

	/**
	 * Rebuilds the list from scratch. Content is made visible first, then the list alone is hidden
	 * again when there are no items.
	 */
	fun showProductList(skuItems: ArrayList<PurchaseActivitySkuItem>) {
		hideProgress()
		setPurchaseContentVisible(true)
		if (skuItems.isEmpty()) {
			(binding.listView as HorizontalScrollOptimizedRecyclerView).setVisibility(android.view.View.GONE)
		} else {
			(binding.listView as HorizontalScrollOptimizedRecyclerView).setVisibility(android.view.View.VISIBLE)
		}
		val models = adapter.models
		models.clear()
		for (position in 0 until skuItems.size) {
			val model = PurchaseSkuViewModel_()
			model.skuItem = skuItems[position]
			model.clickBus = adapter.clickBus
			model.cardWidth = adapter.position
			// Ids equal positions, so they stay 0..n-1 on every rebuild.
			model.id(position.toLong())
			models.add(model)
		}
		adapter.notifyModelsChanged()
		// Indicators reset to the first page and the first item's description, or to no
		// description for an empty list.
		updatePageIndicators(0, skuItems.size, if (skuItems.isEmpty()) null else skuItems[0])
		val branchInfoBuilder = StringBuilder()
		var index = 0
		val itemCount = skuItems.size
		// Only "subs" items add text, but a newline goes before every item after the first. An
		// auto-renewing "Annual" item priced "$9.99" yields "Annual (auto-renew text) = $9.99".
		while (true) {
			val i = index
			if (i >= itemCount) {
				break
			}
			val localeInfoState = skuItems
			val skuItem = localeInfoState[i]
			if (i != 0) {
				branchInfoBuilder.append("\n")
			}
			if (skuItem.type == "subs") {
				branchInfoBuilder.append(skuItem.name)
				if (skuItem.isAutoRenew) {
					branchInfoBuilder.append(" ")
					branchInfoBuilder.append("(" + AppGlobals.appContext?.getString(R.string.purchase_autorenew_string) + ")")
				}
				branchInfoBuilder.append(" = ")
				branchInfoBuilder.append(skuItem.priceString)
			}
			index = i + 1
		}
		val renewalString = branchInfoBuilder.toString()
		// The trim catches a summary made only of newlines, as when no item is a subscription; the
		// renewal text is then hidden.
		if (renewalString.toString().trim().length == 0) {
			(binding.arrow as TextView).visibility = android.view.View.GONE
		} else {
			(binding.arrow as TextView).visibility = android.view.View.VISIBLE
			(binding.arrow as TextView).text = renewalString
		}
	}

	/**
	 * Each call drops the pending task and starts a new 800 ms delay, so rapid calls collapse into
	 * one run. It also drops anything else pending on the handler.
	 */
	fun scheduleRefresh() {
		handler.removeCallbacksAndMessages(null)
		val handler = handler
		handler.postDelayed(TaskRunnable(this, 27), 800L)
	}

	fun showProgress(cancelable: Boolean) {
		try {
			// Dismissing first lets a new call reconfigure a dialog that is already showing. A
			// null dialog means nothing is shown.
			progressDialog?.dismiss()
			val value = progressDialog
			if (value != null) {
				value.setMessage(getString(R.string.STR_LOADING))
				progressDialog!!.setIndeterminate(true)
				progressDialog!!.setCancelable(cancelable)
				if (cancelable) {
					progressDialog!!.setOnCancelListener(
						CancelAction(
							this,
							4
						)
					)
				} else {
					// Clearing the listener stops a cancel action left over from an earlier
					// cancelable call.
					progressDialog!!.setOnCancelListener(null as android.content.DialogInterface.OnCancelListener?)
				}
				progressDialog!!.show()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * The list, root view, detail text and indicator row follow show, while the subtitle does the
	 * opposite. Hiding also records the "NoIAP" display mode.
	 */
	fun setPurchaseContentVisible(show: Boolean) {
		(binding.listView as HorizontalScrollOptimizedRecyclerView).setVisibility(if (show) android.view.View.VISIBLE else android.view.View.GONE)
		binding.rootView.setVisibility(if (show) android.view.View.VISIBLE else android.view.View.GONE)
		binding.subtitleView.setVisibility(if (show) android.view.View.GONE else android.view.View.VISIBLE)
		(binding.detailView as TextView).setVisibility(if (show) android.view.View.VISIBLE else android.view.View.GONE)
		(binding.detailRow as LinearLayout).setVisibility(if (show) android.view.View.VISIBLE else android.view.View.GONE)
		if (!show) {
			FireBaseTracker.getInstance(this).trackNewPurchasePageDisplayMode("NoIAP")
		}
	}

	/**
	 * Rebuilds one 12dp dot per page, with a 4dp gap before every dot but the first. Dot 0 always
	 * uses the selected drawable, while opacity marks page i. For i = 2 and 3 pages, dot 0 is
	 * selected-style at 0.4, dot 1 is plain at 0.4, and dot 2 is plain at 1.0.
	 */
	fun updatePageIndicators(i: Int, pageCount: Int, skuItem: PurchaseActivitySkuItem?) {
		(binding.detailRow as LinearLayout).removeAllViews()
		for (index in 0 until pageCount) {
			val indicator = android.widget.ImageView(this)
			val layoutParams = LinearLayout.LayoutParams(
				AppUtils.dpToPx(AppGlobals.appContext, 12.0f),
				AppUtils.dpToPx(
					AppGlobals.appContext,
					12.0f
				)
			)
			if (index != 0) {
				layoutParams.leftMargin = AppUtils.dpToPx(AppGlobals.appContext, 4.0f)
			}
			indicator.layoutParams = layoutParams
			indicator.scaleType = android.widget.ImageView.ScaleType.FIT_XY
			if (index == 0) {
				indicator.setImageResource(R.drawable.indicator_dot_selected)
			} else {
				indicator.setImageResource(R.drawable.indicator_dot)
			}
			if (i == index) {
				indicator.alpha = 1.0f
			} else {
				indicator.alpha = 0.4f
			}
			(binding.detailRow as LinearLayout).addView(indicator)
		}
		// With an intro price, period P1M gives the "**" trial text, P1Y gives the "*" one-time
		// text, and any other period gives none. Without one, an OOT auto-renewing item gets the
		// OOT text with "2", other auto-renewing items get "cancel anytime", and the rest get
		// none.
		val text = if (skuItem != null) {
			val introPrice = skuItem.introPrice
			if (!introPrice.isNullOrEmpty()) {
				val subscriptionPeriod = skuItem.subscriptionPeriod
				val originalPrice = skuItem.originalPriceString
				if (subscriptionPeriod == "P1M") {
					"** " + getString(R.string.trial_promotion_description, introPrice, originalPrice)
				} else if (subscriptionPeriod == "P1Y") {
					"* " + getString(R.string.one_time_promotion_description, introPrice, originalPrice)
				} else {
					""
				}
			} else {
				val string = if (skuItem.isOot && skuItem.isAutoRenew) {
					getString(R.string.purchase_page_oot_desc, "2")
				} else if (skuItem.isAutoRenew) {
					getString(R.string.purchase_page_cancel_anytime)
				} else {
					""
				}
				string
			}
		} else {
			""
		}
		(binding.detailView as TextView).text = text
		// An empty description, including a null item, hides the detail text.
		if (text.length == 0) {
			(binding.detailView as TextView).setVisibility(android.view.View.GONE)
		} else {
			(binding.detailView as TextView).setVisibility(android.view.View.VISIBLE)
		}
	}
}
