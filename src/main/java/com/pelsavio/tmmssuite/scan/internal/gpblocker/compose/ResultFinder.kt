/*
 * Picks a stored node and says which caller list, name or dev, receives it.
 */
package com.pelsavio.tmmssuite.scan.internal.gpblocker.compose

data class ResultFinder(
    val inNodeId: String?,
    val type: Int
) {
    companion object {
        const val RESULT_TYPE_NAME = 1
        const val RESULT_TYPE_DEV = 2
    }
}
