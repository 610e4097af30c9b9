/*
 * Handles purchase screen callbacks selected by action. Action 0 takes a clicked SKU item, checks
 * that the user may buy, records tracking by display mode and launches the billing flow. Any other
 * action dismisses the given dialog and returns to the main entry.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.DialogInterface

import app.billing.BillingManager
import app.log.AppGlobals
import app.log.Logger2
import tls.platform.DeviceAdminHolder

import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

import java.lang.ref.WeakReference

class PurchaseClickHandler(val activity: PurchaseActivity, val action: Int) : Function1<Any?, Unit> {
    override fun invoke(any: Any?) {
        when (this.action) {
            0 -> {
                val delegate = (any as DelegateHolder).delegate
                // A null delegate makes the click do nothing.
                delegate?.let { item ->
                    val purchaseActivityPresenter = this.activity.presenter
                    val networkJobManager = NetworkJobManager.getInstance(purchaseActivityPresenter.activity)
                    // Buying proceeds in forced OOT mode or for a real or fake-account login;
                    // otherwise error -1003 goes to the presenter's view.
                    if (purchaseActivityPresenter.forceOotMode || networkJobManager.isLogin() || networkJobManager.isLoginWithFakeAccount()) {
                        val displayMode = purchaseActivityPresenter.displayMode
                        val sku = item.sku
                        when (displayMode) {
                            2 -> {
                                FireBaseTracker.getInstance(AppGlobals.appContext).trackClassicalPurchaseClick(purchaseActivityPresenter.fromSource, purchaseActivityPresenter.lastFromSource, item.wseName, purchaseActivityPresenter.reportWtpFrom)
                            }
                            3 -> {
                                FireBaseTracker.getInstance(AppGlobals.appContext).trackOOTPurchaseClick("oot", "none", sku, purchaseActivityPresenter.reportWtpFrom)
                                // The second argument is true when the SKU contains "year",
                                // matched case-sensitively since ignoreCase is false.
                                FireBaseTracker.getInstance(AppGlobals.appContext).trackOptOutTrial(sku, sku.contains("year", false))
                            }
                            else -> {}
                        }
                        Logger2.info("PurchaseActivityPresenter", "sku clicked: $sku")
                        // The activity is passed as a WeakReference, and the early return keeps
                        // the -1003 error path below from also running.
                        BillingManager.launchBillingFlow(WeakReference(this.activity), sku, DeviceAdminHolder.toBillingType(item.type))
                        return
                    }
                    Logger2.info("PurchaseActivityPresenter", "classical: is not login or is not f login, err:-1003")
                    purchaseActivityPresenter.view.onPurchaseError(-1003)
                }
            }
            1 -> {
                // Action 1 and every other value behave alike: the dialog is dismissed, then
                // backToMainEntry(false) runs.
                val dialogInterface = any as DialogInterface
                dialogInterface.dismiss()
                this.activity.backToMainEntry(false)
            }
            else -> {
                val dialogInterface = any as DialogInterface
                dialogInterface.dismiss()
                this.activity.backToMainEntry(false)
            }
        }
    }
}
