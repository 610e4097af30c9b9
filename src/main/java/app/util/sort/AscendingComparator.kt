package app.util.sort

/**
 * A comparator which sorts comparables in <b>ascending</b> order.
 */
internal object AscendingComparator : Comparator<Comparable<Any>> {
    override fun compare(o1: Comparable<Any>, o2: Comparable<Any>): Int = o1.compareTo(o2)
    /**
     * Returns the opposite singleton, so reversed().reversed() gives back this same object.
     */
    override fun reversed(): Comparator<Comparable<Any>> = DescendingComparator
}
