/*
 * Gives application subclasses one shared coroutine scope where a failing child does not cancel
 * the others.
 */
package com.pelsavio.coroutines

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

abstract class CoroutinesScopeSupportApplication() : Application() {

    @JvmField
    val scope = CoroutineScope(SupervisorJob())

}
