/*
 * Describes a class-name search below one node: where to start, where to store the matches, how to
 * compare class names and how many matches to keep.
 */
package com.pelsavio.tmmssuite.scan.internal.gpblocker.compose

data class SearchFinder(
    val inNodeId: String?,
    val outNodeId: String,
    val className: String?,
    val matchType: Int,
    val countLimit: Int
) {

    companion object {
        const val MATCH_TYPE_FULL = 1    // 1: full equal pattern
        const val MATCH_TYPE_PARTIAL = 2 // 2: partial match pattern
    }

}
