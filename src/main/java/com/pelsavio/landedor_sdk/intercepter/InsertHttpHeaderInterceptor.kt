/*
 * OkHttp interceptor that sets a device id header and a user-agent info header on each request it
 * sees. Both values are derived from the application object returned by LandeDorManager, and the
 * rebuilt request is then passed down the chain.
 */
package com.pelsavio.landedor_sdk.intercepter

import com.pelsavio.landedor_sdk.manager.LandeDorManager
import com.pelsavio.landedor_sdk.util.ApplicationUtils
import com.pelsavio.tmmssuite.util.DeviceUtil

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

open class InsertHttpHeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val r = chain.request().newBuilder()
        LandeDorManager.getInstance()
        // header replaces any existing value under this name instead of adding a second one.
        r.header(DEVICE_ID, DeviceUtil.deviceId(LandeDorManager.getApp()))
        LandeDorManager.getInstance()
        r.header(USER_INFO, ApplicationUtils.getUserAgentInfo(LandeDorManager.getApp()))

        return chain.proceed(r.build())
    }

    companion object {
        const val DEVICE_ID = "x-device-id"
        const val USER_INFO = "x-user-agent-info"
    }
}
