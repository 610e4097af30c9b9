/*
 * Handles billing and purchase events for PurchaseActivityPresenter. Each instance is fixed by
 * caseIndex to one event type, and p is cast to that type. Cases 0 to 4 cover loading done,
 * credential query, purchase success, purchase error and the done signal. Any other index takes a
 * list of strings and picks between the classical and intro display modes, and every branch
 * reaches the UI through presenter.view.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.widget.Toast
import com.pelsavio.tmmssuite.consumer.license.billing.BillingCache
import app.billing.BillingStorage
import app.billing.CredentialQueryEvent
import app.billing.LoadingDone
import app.billing.PurchaseError
import app.billing.PurchaseSuccess
import app.crash2.DoneSignal
import app.log.AppGlobals
import app.log.Logger2
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import kotlin.jvm.internal.Lambda

class PurchaseCallback(private val presenter: PurchaseActivityPresenter, private val caseIndex: Int): Lambda<Unit>(1), Function1<Any?, Unit>
{
	override fun invoke(p: Any?)
	{
		// A p of a type other than the one the branch expects throws ClassCastException, even
		// where the cast result goes unused.
		when(caseIndex)
		{
			0 ->
			{
				val s = p as LoadingDone
				presenter.view.showProgress(false)
			}
			1 ->
			{
				val s = p as CredentialQueryEvent
				val view = presenter.view
				view.hideProgress()

				// A credential query returns to the main entry with false, while a successful
				// purchase returns with true.
				view.backToMainEntry(false)
			}
			2 ->
			{
				val p = p as PurchaseSuccess
				val view = presenter.view

				view.hideProgress()
				Toast.makeText(AppGlobals.appContext, R.string.upgrade_success_free, Toast.LENGTH_LONG).show()


				view.backToMainEntry(true)
			}
			3 ->
			{
				val pe = p as PurchaseError
				val view = presenter.view

				// The message appends the error code, e.g. the purchase_error text, two newlines,
				// then "#ERROR_CODE# 7".
				val msg = view.getString(R.string.purchase_error) + "\n\n#ERROR_CODE# " + pe.errorCode
				PurchaseActivity.showAlert(
					view,
					msg,
					PurchaseClickHandler(view, 1),
					PurchaseClickHandler(view, 2)
				)
			}

			4 ->
			{
				val s = p as DoneSignal

				// The view finishes only if the presenter was initialized. The flag is then
				// cleared, so a repeated DoneSignal does not finish it again.
				if (presenter.initialized)
					presenter.view.finish()

				presenter.initialized = false
			}

			else ->
			{
				val strList = p as List<String>

				// Classical mode is chosen only when intro is not forced and either the stored
				// isIntroPriceBought flag is true or the list holds the monthly or yearly intro
				// SKU from ABTest.
				if (!BillingStorage.isIntroForced()
					&& ((!BillingStorage.isIntroForced() && BillingStorage.kvStore.getBoolean("isIntroPriceBought", false))
						|| (strList.contains(ABTest.getPurchaseIntroMonthlySku()))
						|| (strList.contains(ABTest.getPurchaseIntroYearlySku()))))
				{
					// displayMode 2 is set before fetchClassicalData runs.
					presenter.displayMode = 2
					Logger2.info("PurchaseActivityPresenter", "intro price used, switch to classical mode.")
					FireBaseTracker.getInstance(AppGlobals.appContext).trackBoughtIntroToClassical()
					presenter.fetchClassicalData()
				}
				else
				{
					Logger2.info("PurchaseActivityPresenter", "fetch data - Intro")
					// Intro products come from the cache, looked up with classicalFetcher.value.
					val products = BillingCache.getProductInfoList(presenter.classicalFetcher.value)

					val view = presenter.view
					// A null or empty cache shows progress and requests product info. A hit
					// schedules a refresh and passes the products to checkSkus with 4.
					if (products == null || products.size == 0)
					{
						Logger2.info("PurchaseActivityPresenter", "fetch data - Intro - Cache null, request!")

						view.showProgress(true)
						BillingCache.requestProductInfoList()
					}
					else
					{
						Logger2.info("PurchaseActivityPresenter", "fetch data - Intro - Cache hit")
						view.scheduleRefresh()

						presenter.checkSkus(products, 4)
					}


					// Tracked on both the cache-hit and the cache-miss paths.
					FireBaseTracker.getInstance(AppGlobals.appContext).trackNewPurchasePageDisplayMode("Intro")
				}


			}
		}
	}
}
