/*
 * Names the list to read, the key to store the picked element under, and its zero-based position.
 */
package com.pelsavio.tmmssuite.scan.internal.gpblocker.compose

data class IndexFinder(
    val inNodeId: String?,
    val outNodeId: String,
    val index: Int
)
