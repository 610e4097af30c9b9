package app.preinstall

/**
 * Branch table of the scan notification's mode switch: the entry at a mode's ordinal is the branch
 * it takes, in declaration order (ordinal 0 takes branch 1).
 */
object EntryTypeMap {
    @JvmField
    val ordinalMap = IntArray(8) { it + 1 }
}
