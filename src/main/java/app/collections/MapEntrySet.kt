package app.collections

/*
 * Entry set whose contains/remove delegate to entry-specific methods.
 */
public abstract class MapEntrySet : AbstractMutableSet<MutableMap.MutableEntry<Any?, Any?>> {

    constructor() : super()

    /**
     * The argument is ignored, and both constructors call the base's no-argument constructor.
     */
    constructor(ignored: Int) : super()

    /**
     * These are final, so subclasses change the behaviour through containsEntry and removeEntry.
     */
    final override fun contains(element: MutableMap.MutableEntry<Any?, Any?>): Boolean = containsEntry(element)

    final override fun remove(element: MutableMap.MutableEntry<Any?, Any?>): Boolean = removeEntry(element)

    abstract fun containsEntry(element: MutableMap.MutableEntry<Any?, Any?>): Boolean

    /**
     * By default, removal falls back to the base set.
     */
    open fun removeEntry(element: MutableMap.MutableEntry<Any?, Any?>): Boolean = super.remove(element)
}
