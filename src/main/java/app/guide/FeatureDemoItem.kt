package app.guide

/**
 * Its type is the key MapValueComparator ranks items by.
 */
data class FeatureDemoItem(
    val title: String,
    val imageResId: Int,
    val type: Int
)
