/*
 * Holds a number with its type and category strings, all immutable.
 */
package app.callblock.event

class NumberInfo(
    // region properties
    @JvmField val number : String,
    @JvmField val type : String,
    @JvmField val category: String,
    // endregion
)
