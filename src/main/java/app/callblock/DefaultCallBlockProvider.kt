/*
 * Singleton CallManagerHolder that CallBlockUtil.initCallBlock expects CallManager.getInstance()
 * to return.
 */
package app.callblock

import app.log.AppGlobals

object DefaultCallBlockProvider : CallManagerHolder() {
    val instance get() = this


    init {
        AppGlobals.appContext!!
    }
}
