/*
 * Holds a notification type string with its event time in milliseconds.
 */
package com.pelsavio.tmmssuite.license

data class IAPNotificationType(
    val EventTimeMillis: Long,
    val NotificationType: String
)
