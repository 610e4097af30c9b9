package app.text

import java.nio.charset.Charset

/** The charset that URLs are encoded in before they are stored: UTF-8. */
object CharsetHolder {
    @JvmField val charset: Charset = Charsets.UTF_8
}
