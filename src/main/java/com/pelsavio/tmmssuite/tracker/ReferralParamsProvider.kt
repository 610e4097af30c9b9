package com.pelsavio.tmmssuite.tracker

import com.tencent.mmkv.MMKV

/**
 * Each call returns whatever MMKV.x gives for this file name, which may be null.
 */
object ReferralParamsProvider : () -> MMKV? {
    override fun invoke(): MMKV? = MMKV.mmkvWithID("ReferralParamsFile")
}
