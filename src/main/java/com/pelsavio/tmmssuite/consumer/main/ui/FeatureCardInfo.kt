package com.pelsavio.tmmssuite.consumer.main.ui

import android.view.View
import java.util.Arrays
import java.util.Collections

/**
 * One card of the main screen's feature grid: its feature id, the status text, the badge code
 * (see MainActivity.createScanCard), whether a boost runs, the click action and the lock and
 * trial flags. The companion holds the ids of the cards the main screen builds, in id order.
 */
class FeatureCardInfo(
    val id: Int,
    val text: String?,
    val badge: Int,
    val boosting: Boolean,
    val action: View.OnClickListener?,
    val locked: Boolean,
    val trialMode: Boolean
) {
    companion object {
        @JvmField
        val ALL_FEATURE_ID_ARRAY_GLOBAL: Array<Int> = arrayOf(0, 2, 4, 6, 7, 8, 10, 11, 12, 13, 20)

        @JvmField
        var selectFeatureIdList: List<*> = Collections.unmodifiableList(Arrays.asList(*ALL_FEATURE_ID_ARRAY_GLOBAL))
    }
}
