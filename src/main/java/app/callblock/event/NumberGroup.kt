/*
 * Pairs a type string with a mutable list of number strings.
 */
package app.callblock.event

class NumberGroup(
    // region properties
    @JvmField val type : String,
    @JvmField val numbers : ArrayList<String>,
    // endregion
)
