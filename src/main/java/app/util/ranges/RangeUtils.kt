/*
 * Companion helpers for integer ranges that mirror Kotlin's step and until operations.
 */
package app.util.ranges

open class RangeUtils : PatternHolder(0) {
    companion object {

        /**
         * A non-positive step throws. Otherwise the step keeps the direction of the progression:
         * 10 downTo 1 with step 3 becomes 10, 7, 4, 1.
         */
        fun withStep(progression: IntProgression, step: Int): IntProgression? {
            if (step > 0) {
                val first: Int = progression.first
                val last: Int = progression.last
                val newStep = if (progression.step <= 0) -step else step
                return IntProgression.fromClosedRange(first, last, newStep)
            } else {
                throw IllegalArgumentException(("Step must be positive, was: " + step).toString() + ".")
            }
        }

        fun rangeUntil(start: Int, endExclusive: Int): IntRange? {
            // Returns an empty range when endExclusive is Int.MIN_VALUE, because endExclusive - 1
            // would overflow to Int.MAX_VALUE; rangeUntil(2, 5) gives 2..4.
            return if (endExclusive <= Int.MIN_VALUE) IntRange.Companion.EMPTY else IntRange(start, endExclusive - 1)
        }
    }
}
