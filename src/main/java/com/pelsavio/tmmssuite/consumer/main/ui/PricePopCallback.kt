/*
 * A function object that hands billing events to IntroPricePopActivity (thiz.factory), with index
 * fixing which event type content must be. Index 0 hides the progress; 1 dismisses and finishes; 2
 * also shows a success toast before finishing; 3 shows the PurchaseError code as is. Any other
 * index expects a Number and shows it plus 5000, so 12 is shown as "5012". A content of the wrong
 * type makes the cast throw ClassCastException.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.widget.Toast
import app.billing.CredentialQueryEvent
import app.billing.LoadingDone
import app.billing.PurchaseError
import app.billing.PurchaseSuccess
import app.log.AppGlobals
import app.usage.UsageHelper

// 处理事件处理的逻辑，从闭包中取得所需数据
class PricePopCallback(val thiz: UsageHelper, val index: Int) : (Any) -> Unit {
    override fun invoke(content: Any) {
        when (index) {
            0 -> {
                // The bare cast only checks the type; LoadingDone carries no data that is read
                // here.
                content as LoadingDone
                (thiz.factory as IntroPricePopActivity).showProgress(false)
            }

            1 -> {
                content as CredentialQueryEvent
                (thiz.factory as IntroPricePopActivity).apply {
                    dismissProgress()
                    finish()
                }
            }

            2 -> {
                content as PurchaseSuccess
                (thiz.factory as IntroPricePopActivity).apply {
                    dismissProgress()
                    // The toast uses the application context so it stays visible after finish()
                    // closes the activity.
                    Toast.makeText(
                        AppGlobals.appContext,
                        R.string.msg_purchase_success,
                        Toast.LENGTH_LONG,
                    ).show()
                    finish()
                }
            }

            3 -> {
                content as PurchaseError
                (thiz.factory as IntroPricePopActivity).showErrorDialog(content.errorCode.toString())
            }

            else -> {
                // 错误码偏移 5000 后显示
                content as Number
                (thiz.factory as IntroPricePopActivity).showErrorDialog((content.toInt() + 5000).toString())
            }
        }
    }
}
