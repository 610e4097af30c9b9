package com.pelsavio.tmmssuite.tracker

import com.tencent.mmkv.MMKV

/**
 * Each call returns whatever MMKV.mmkvWithID gives for this file name.
 */
object ReferralParamsProvider : () -> MMKV? {
    override fun invoke(): MMKV? = MMKV.mmkvWithID("ReferralParamsFile")
}
