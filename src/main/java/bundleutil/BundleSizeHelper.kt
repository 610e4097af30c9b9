package bundleutil

import android.os.Bundle
import android.util.Size
import android.util.SizeF

/**
 * Inserts a Size value into the mapping of this Bundle, replacing
 * any existing value for the given key. The value may be null.
 *
 * @param key the key name for this value
 * @param value a Size object, or null
 */
inline fun Bundle.putSize(key: String, value: Size?) {
    // This calls Bundle's member putSize, because a member always wins over an extension of the
    // same signature.
    putSize(key, value)
}

/**
 * Inserts a SizeF value into the mapping of this Bundle, replacing
 * any existing value for the given key. The value may be null.
 *
 * @param key the key name for this value
 * @param value a SizeF object, or null
 */
inline fun Bundle.putSizeF(key: String, value: SizeF?) {
    // This calls Bundle's member putSizeF, because a member always wins over an extension of the
    // same signature.
    putSizeF(key, value)
}
