/*
 * Holds a block flag and its time, with an optional coroutine Job and IBlockRecord attached later.
 */
package com.pelsavio.trendvpn.core

import com.pelsavio.trendvpn.IBlockRecord
import kotlinx.coroutines.Job

data class BlockInfo(
    var isBlock: Int,
    val time: Long,
    var job: Job? = null,
    var blockRecord: IBlockRecord? = null
)
