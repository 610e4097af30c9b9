package app.guide

/**
 * Orders two values by the ranks that [map] gives them: in mode 0 the values are pairs
 * keyed by their second element, otherwise they are feature demo items keyed by their type.
 */
class MapValueComparator(private val map: Map<*, Int>, private val mode: Int) :
    Function2<Any?, Any?, Int> {
    @Suppress("UNCHECKED_CAST")
    private val ranks = map as Map<Any?, Int>

    override fun invoke(v1: Any?, v2: Any?): Int {
        return when (mode) {
            0 -> {
                val first = v1 as Pair<*, *>
                val second = v2 as Pair<*, *>
                // Throws NoSuchElementException if a key is missing from map; equal ranks compare
                // as 0.
                ranks.getValue(first.second).compareTo(ranks.getValue(second.second))
            }
            else -> {
                // Every mode other than 0 lands here; non-items throw ClassCastException.
                val first = v1 as FeatureDemoItem
                val second = v2 as FeatureDemoItem
                ranks.getValue(first.type).compareTo(ranks.getValue(second.type))
            }
        }
    }

}
