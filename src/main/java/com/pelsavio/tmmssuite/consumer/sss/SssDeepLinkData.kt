package com.pelsavio.tmmssuite.consumer.sss

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A "license-update" deep link: access token, CAID and whether it came from SSS. Parcelize generates
 * the Parcelable code, so instances can travel inside an Intent or Bundle.
 */
@Parcelize
class SssDeepLinkData(val token: String?, val caid: String?, val isSss: Boolean) :
    Parcelable
