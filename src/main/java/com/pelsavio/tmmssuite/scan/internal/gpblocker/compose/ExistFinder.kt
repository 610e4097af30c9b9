/*
 * Pairs a nullable node id with an integer type.
 */
package com.pelsavio.tmmssuite.scan.internal.gpblocker.compose

data class ExistFinder(
    val inNodeId: String?,
    val type: Int
)
