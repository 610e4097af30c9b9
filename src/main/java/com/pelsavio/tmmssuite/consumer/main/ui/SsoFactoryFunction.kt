/*
 * Produces a HubActionLambda over the presenter when consolidated is 0, and a
 * TrialCredentialHelper for the presenter's activity for any other value.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import app.hub.HubActionLambda

class SsoFactoryFunction(val fieldRef: PurchaseActivityPresenter, val consolidated: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when(consolidated) {
            0 -> HubActionLambda(fieldRef, 3)
            else -> TrialCredentialHelper(fieldRef.activity)
        }
    }
}
