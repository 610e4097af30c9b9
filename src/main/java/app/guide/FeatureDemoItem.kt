package app.guide

/**
 * Its type's value is the key MapValueComparator ranks items by.
 */
data class FeatureDemoItem(
    val title: String,
    val imageResId: Int,
    val type: FeatureDemoType
)
