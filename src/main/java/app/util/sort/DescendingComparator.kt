package app.util.sort

/**
 * A comparator which sorts comparables in <b>descending</b> order.
 */
internal object DescendingComparator : Comparator<Comparable<Any>> {
    override fun compare(o1: Comparable<Any>, o2: Comparable<Any>): Int = o2.compareTo(o1)
    /**
     * Returns the opposite singleton, so reversed().reversed() gives back this same object.
     */
    override fun reversed(): Comparator<Comparable<Any>> = AscendingComparator
}
