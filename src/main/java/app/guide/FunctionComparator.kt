/*
 * Wraps a two-argument function as a Comparator, so each comparison returns that function's result
 * unchanged.
 */
package app.guide

class FunctionComparator<T>(
    private val function: (T, T) -> Int
) : Comparator<T> {
    override fun compare(value1: T, value2: T): Int {
        return function(value1, value2)
    }
}
