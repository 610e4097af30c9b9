/*
 * Holds one remote-config entry: its key, display name, optional description, a mutable value and
 * an edited flag. @JvmOverloads lets Java callers leave out the edited flag.
 */
package app.debugtools

data class RemoteConfigInfo @JvmOverloads constructor(
    val configKey: String,
    val keyName: String,
    val description: String?,
    var value: String?,
    var isEdited: Boolean = false
)
