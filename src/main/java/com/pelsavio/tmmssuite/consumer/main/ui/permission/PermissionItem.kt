package com.pelsavio.tmmssuite.consumer.main.ui.permission

/** One row of the permissions screen: the permission [kind] and its [status], 1 when granted. */
class PermissionItem(@JvmField val kind: Int, @JvmField var status: Int)
