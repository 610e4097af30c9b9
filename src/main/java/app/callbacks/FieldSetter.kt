/*
 * Writes a string into a ScanRequest. Kinds 0 and 1 set keyword and any other kind sets note, so
 * the three shared instances cover both fields.
 */
package app.callbacks

import app.request.ScanRequest

class FieldSetter : (ScanRequest, String) -> Unit {
    override fun invoke(target: ScanRequest, value: String) {
        // Kind 2, like any value other than 0 or 1, falls through to note.
        when (this.type) {
            0, 1 -> {
                target.keyword = value
            }
            else -> {
                target.note = value
            }
        }
    }

    val type: Int

    companion object {
        @JvmField
        val PRIMARY_SETTER: FieldSetter = FieldSetter(0)
        @JvmField
        val SECONDARY_SETTER: FieldSetter = FieldSetter(1)
        @JvmField
        val TERTIARY_SETTER: FieldSetter = FieldSetter(2)
    }

    constructor(type: Int) {
        this.type = type
    }
}
