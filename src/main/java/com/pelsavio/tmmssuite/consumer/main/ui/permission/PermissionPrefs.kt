package com.pelsavio.tmmssuite.consumer.main.ui.permission

import com.tencent.mmkv.MMKV

/** The MMKV store of the permission screens' flags (e.g. whether the combo permissions page was shown). */
object PermissionPrefs {
    @JvmField
    val kv: MMKV = MMKV.mmkvWithID("allow_permissions")
}
