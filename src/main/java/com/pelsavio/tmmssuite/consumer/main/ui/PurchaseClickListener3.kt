/*
 * Handles a click in the purchase bottom sheet: action 0 opens InputAKActivity, and any other
 * action tries to start a trial through the presenter.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.Intent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity

class PurchaseClickListener3 internal constructor(val activity: PurchaseActivity, private val dialog: BottomSheetDialog, private val action : Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(action){
            0 -> {
                InputAKActivity.start(this.activity)
                dialog.dismiss()
            }

            else -> {
                val presenter = activity.presenter
                val trialManager = presenter.trialManager
                val purchaseActivity = presenter.activity
                // The trial flow gets an Intent for the main entry screen plus a source tag; only
                // a true result sets trialStarted, while the sheet closes either way.
                if (trialManager.startTrialFlow(purchaseActivity, Intent(purchaseActivity, TmmsSuiteComMainEntry::class.java), "fromNewPurchase")) {
                    presenter.trialStarted = true
                }
                dialog.dismiss()
            }
        }
    }
}
