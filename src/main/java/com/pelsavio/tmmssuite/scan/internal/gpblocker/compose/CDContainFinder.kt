/*
 * Describes a lookup by node id, a contains string and an integer type.
 */
package com.pelsavio.tmmssuite.scan.internal.gpblocker.compose

data class CDContainFinder(
    val inNodeId: String?,
    val contains: String?,
    val type: Int
) {
    companion object {
        /**
         * Fixed marker string that contains may hold.
         */
        const val CONTAINS_APP_NAME = "__app_name__"
    }
}
