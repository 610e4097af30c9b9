package com.pelsavio.tmmssuite.consumer.main.ui

/**
 * Equality on name and isFree decides when the entry view rebinds.
 */
data class FeatureContent(val name: String, val isFree: Boolean)
