/*
 * Starts from a copy of another extras' entries, or of CreationExtras.Empty.
 */
package app.viewmodel

internal class MutableCreationExtras(initialExtras: CreationExtras) : CreationExtras() {

    constructor() : this(CreationExtras.Empty)

    init {
        map.putAll(initialExtras.map)
    }
}
