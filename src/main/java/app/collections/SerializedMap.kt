/*
 * Externalizable carrier that writes a map as a zero flag byte, its size and then each key
 * followed by its value. readExternal fills a LinkedHashMap in stream order and wraps it as
 * unmodifiable, and readResolve then hands that map back in place of the carrier.
 */
package app.collections

import java.io.Externalizable
import java.io.InvalidObjectException
import java.io.ObjectInput
import java.io.ObjectOutput

private class SerializedMap : Externalizable {
    private lateinit var map: Map<*, *>

    @Suppress("unused")
    constructor() { // Needed by Java's serialization
        map = emptyMap<Any?, Any?>()
    }

    // Leaves the map unset.
    @Suppress("UNUSED_PARAMETER")
    constructor(marker: Int)

    private fun readResolve(): Any = this.map

    override fun readExternal(input: ObjectInput) {
        val flags = input.readByte()
        if (flags != 0x0.toByte()) {
            throw InvalidObjectException("Unsupported flags value: $flags")
        }
        val size = input.readInt()
        if (size < 0) { // Don't allow the size to be negative
            throw InvalidObjectException("Illegal size value: $size.")
        }
        val builder = LinkedHashMap<Any?, Any?>(size)
        var index = 0
        while (index < size) {
            // A repeated key keeps its first position but takes the later value, so the result can
            // hold fewer than size entries.
            builder.put(input.readObject(), input.readObject())
            ++index
        }
        this.map = java.util.Collections.unmodifiableMap(builder)
    }

    override fun writeExternal(output: ObjectOutput) {
        output.writeByte(0) // flags
        output.writeInt(map.size)
        for (element in map) {
            output.writeObject(element.key)
            output.writeObject(element.value)
        }
    }

    companion object
}
