package com.pelsavio.tmmssuite.consumer.sss

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so instances can travel inside an Intent or Bundle.
 */
@Parcelize
class SssDeepLinkData(val url: String?, val source: String?, val enabled: Boolean) :
    Parcelable
