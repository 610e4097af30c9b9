package app.util.ranges

/** Base of [RangeUtils]; the int a subclass passes is not read. */
open class PatternHolder(@Suppress("UNUSED_PARAMETER") unused: Int)
