/*
 * Holds one scanned setting: title, description, current value, numbered allowed values and the
 * values counted as risky. isRisk tests the current or a given value against riskSet, false when
 * unset.
 */
package com.pelsavio.socialprivacyscanner.core.model

import java.io.Serializable

class ScanItem : Serializable {
    var itemId: String? = null
    var riskSet: Set<String>? = null
    var title: String? = null
    var desc: String? = null
    var possibleValueMap: Map<Int, String>? = null
    var current: String? = null

    fun isRisk(): Boolean {
        val risks = riskSet
        return if (risks != null) {
            risks.contains(current)
        } else false
    }

    fun isRisk(value: String): Boolean {
        val risks = riskSet
        return if (risks != null) {
            risks.contains(value)
        } else false
    }
}
