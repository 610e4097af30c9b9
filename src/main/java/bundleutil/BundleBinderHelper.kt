package bundleutil

import android.os.Bundle
import android.os.IBinder

/**
 * Insert an IBinder value into the mapping of this Bundle, replacing
 * any existing value for the given key. The value may be null.
 */
inline fun Bundle.putBinder(key: String, value: IBinder?) {
    // This resolves to Bundle's own member putBinder, because Kotlin members take precedence over
    // extensions.
    putBinder(key, value)
}
