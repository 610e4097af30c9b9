package com.pelsavio.tmmssuite.core.app

import android.content.Context
import android.content.res.Resources
import app.log.AppGlobals
import com.pelsavio.tmmssuite.core.base.DataKey

/** Keys of the application's shared data map, and the application context. */
object AppContext {
    @JvmField
    val CONTEXT = DataKey<Context>("context")

    @JvmField
    val COMPONENT = DataKey<AppComponent>("component")

    @JvmField
    val RESOURCES = DataKey<Resources>("resources")

    /** The same entry as [CONTEXT]. */
    @JvmField
    val appContext = CONTEXT

    /** The same entry as [CONTEXT]. */
    @JvmField
    val instance = CONTEXT

    /** The application context, once the application has started. */
    @JvmStatic
    val context: Context?
        get() = AppGlobals.appContext
}
