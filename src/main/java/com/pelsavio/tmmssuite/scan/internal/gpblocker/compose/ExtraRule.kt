/*
 * Mutable rule with an id, empty by default, and an untyped finder list.
 */
package com.pelsavio.tmmssuite.scan.internal.gpblocker.compose

class ExtraRule {
    var id: String = ""
    /**
     * Elements are typed Any, so readers must check each one's class.
     */
    val finders = ArrayList<Any>()
}
