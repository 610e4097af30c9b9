/*
 * Describes a lookup from inNodeId to outNodeId at an integer index.
 */
package com.pelsavio.tmmssuite.scan.internal.gpblocker.compose

data class ChildFinder(
    val inNodeId: String?,
    val outNodeId: String,
    val index: Int
) {
    /**
     * A null inNodeId hashes to 0, and all three fields that equals compares are mixed in with
     * factor 31.
     */
    override fun hashCode(): Int {
        var result = inNodeId.hashCode()
        result = 31 * result + outNodeId.hashCode()
        result = 31 * result + index
        return result
    }
}
