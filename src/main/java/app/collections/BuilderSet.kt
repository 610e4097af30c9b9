/*
 * A mutable set that keeps its elements as the keys of a PatternHolder and delegates size, lookup,
 * iteration and single removal to it. Bulk add, remove and retain call map.setup() before using
 * the ExperimentGroupB versions, and serialization is refused until the holder reports isBuilt.
 */
package app.collections

import collections.ExperimentGroupB
import java.io.NotSerializableException
import java.io.Serializable

@PublishedApi
internal class BuilderSet<E> (
    private val map: PatternHolder<E, Any?>
) : ExperimentGroupB<E>(0), MutableSet<E>, Serializable {
    constructor() : this(PatternHolder<E, Any?>())

    /**
     * Java serialization calls this instead of writing the set itself: an unbuilt holder makes it
     * fail, otherwise a SerializationProxy tagged 1 is written.
     */
    private fun writeReplace(): Any {
        if (!map.isBuilt) {
            throw NotSerializableException("The set cannot be serialized while it is being built.")
        }
        return SerializationProxy(1, this)
    }

    override val size: Int
        get() = map.size

    override fun add(element: E): Boolean = map.addKey(element) >= 0

    override fun clear() {
        map.clear()
    }

    override fun addAll(elements: Collection<E>): Boolean {
        map.setup()
        return super<ExperimentGroupB>.addAll(elements)
    }

    override fun contains(element: E): Boolean = map.containsKey(element)

    override fun isEmpty(): Boolean = map.isEmpty()

    override fun iterator(): MutableIterator<E> = DbCursorUtil(map, 1)

    override fun remove(element: E): Boolean {
        map.setup()
        // findKey gives a negative index for an absent element, so the same test both gates
        // removal and forms the result.
        val index = map.findKey(element)
        if (index >= 0) {
            map.removeEntryAt(index)
        }
        return index >= 0
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        map.setup()
        return super<ExperimentGroupB>.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        map.setup()
        return super<ExperimentGroupB>.retainAll(elements)
    }

}
