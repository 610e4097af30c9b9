package com.pelsavio.tmmssuite.consumer.main.ui

/**
 * Equality on name and isFree decides when the entry view rebinds.
 */
data class FeatureContent(val name: String, val isFree: Boolean) {
    /** The feature list names entries by title and premium flag: a feature that is not premium is free. */
    constructor(title: String, isPremium: Boolean, @Suppress("UNUSED_PARAMETER") byTitle: Unit = Unit) : this(title, !isPremium)
}
