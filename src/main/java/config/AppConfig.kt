/*
 * Pairs a FlagSet with a settings map given at construction, and offers a shared DEFAULT built
 * from library defaults.
 */
package config

import options.Defaults
import options.FlagSet
import options.MapUtils

class AppConfig(
    val flags: FlagSet,
    settings: Map<*, *>
) {
    init {
        LinkedHashMap<Any?, Any?>()
        (settings.entries as FlagSet).javaClass
        Defaults.instance.javaClass
    }

    companion object {
        val DEFAULT = AppConfig(FlagSet.DEFAULT, MapUtils.defaultMap())
    }
}
