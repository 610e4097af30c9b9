/*
 * Converts a packed duration, whose lowest bit marks its unit, into milliseconds, mapping two
 * sentinel values to the Long extremes.
 */
package app.duration

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

abstract class Duration : Comparable<Duration> {
    companion object {
        const val INFINITE: Long = Long.MAX_VALUE
        /**
         * This value also has its lowest bit set, so it must be checked before the millisecond
         * shortcut can return it.
         */
        const val NEG_INFINITE: Long = Long.MIN_VALUE + 3

        // The lowest bit holds the unit: 1 for milliseconds, 0 for nanoseconds.
        @JvmStatic
        fun toMillis(value: Long): Long {
            val lsb = (value.toInt()) and 1

            if (lsb == 1) {
                if (value != INFINITE && value != NEG_INFINITE) {
                    // A millisecond value is shifted right to drop the unit bit, for example
                    // 4_000_001 gives 2_000_000 ms.
                    return value shr 1
                }
            }

            val targetUnit = DurationUnit.MILLISECONDS

            if (value == INFINITE) {
                return Long.MAX_VALUE
            }
            if (value == NEG_INFINITE) {
                return Long.MIN_VALUE
            }

            val scaled = value shr 1

            val sourceUnit = if (lsb == 0) {
                DurationUnit.NANOSECONDS
            } else {
                DurationUnit.MILLISECONDS
            }

            // Nanoseconds are truncated toward zero, for example 3_000_000 shifts to 1_500_000 ns,
            // which gives 1 ms.
            return targetUnit.toTimeUnit().convert(scaled, sourceUnit.toTimeUnit())
        }
    }
}
