/*
 * Bundles an isList flag with one accessibility node and a list of nodes; either node field may be
 * null.
 */
package com.pelsavio.tmmssuite.scan.internal.gpblocker.compose

import android.view.accessibility.AccessibilityNodeInfo

data class A11yNodeWrapper(
    val isList: Boolean,
    val node: AccessibilityNodeInfo?,
    val list: ArrayList<AccessibilityNodeInfo>?
)
