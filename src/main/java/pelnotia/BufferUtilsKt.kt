/*
 * Extensions on Buffer2: readLine takes the UTF-8 text before a known newline offset and drops an
 * LF or CRLF ending, and select matches the start of the buffer against the flattened trie of an
 * Options without consuming bytes. select walks the segments as a ring that comes back to head,
 * and each next pointer in the trie is either a result (non-negative) or the negated index of the
 * next node.
 */
package pelnotia

import bytes.Buffer2
import bytes.Options
import bytes.Segment

@JvmField
val HEX_DIGITS =
    "0123456789abcdef".toByteArray()

internal fun Buffer2.readLine(newline: Long): String {
    // For buffer "ab\r\n" with newline 3, the byte at 2 is '\r', so the two bytes "ab" are read
    // and two more skipped.
    if (newline > 0 && getByte(newline - 1) == '\r'.code.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        val result = this.readString(newline - 1, Charsets.UTF_8)
        skip(2) // '\r' and '\n'
        return result

    } else {
        // Read everything until '\n', then skip the '\n'.
        val result = this.readString(newline, Charsets.UTF_8)
        skip(1) // '\n'
        return result
    }
}

internal fun Buffer2.select(options: Options, stemCharacter: Boolean): Int {
    val trie = options.trie
    var triePos = 0
    var seg: Segment? = head
    if (seg == null) {
        return if (stemCharacter) -2 else -1
    }
    var data = seg.data
    var pos = seg.pos
    var limit = seg.limit
    // Holds the most recent option value passed on the path, returned when a later byte fails to
    // match.
    var valueBytes = -1

    navigate@ while (true) {
        var nodeBytes = trie[triePos++]
        val thisValueBytes = trie[triePos++]
        if (thisValueBytes != -1) valueBytes = thisValueBytes
        // The whole buffer has been consumed.
        if (seg == null) break
        var byteToMatch: Int? = null
        var selectNextNode = -1
        // A negative count marks a run of bytes that must all match in order, followed by one next
        // pointer; a positive count marks that many candidate bytes followed by as many next
        // pointers.
        if (nodeBytes < 0) {
            // Top-level scope: check multiple single-byte strings efficiently.
            nodeBytes *= -1
            while (true) {
                byteToMatch = data[pos++].toInt() and 0xff
                if (trie[triePos] != byteToMatch) return valueBytes
                triePos++
                nodeBytes--
                val lastCharacter = nodeBytes == 0
                if (pos == limit) {
                    seg = seg!!.next!!
                    limit = seg.limit
                    pos = seg.pos
                    data = seg.data
                    // Arriving back at head means every byte has been read.
                    if (seg === head) {
                        // The buffer ended before the whole string was matched.
                        if (!lastCharacter) break@navigate
                        seg = null
                    }
                }

                if (lastCharacter) {
                    selectNextNode =
                        trie[triePos]
                    break
                }
            }
        } else {
            // Non-terminal scope: check a branch node.
            byteToMatch = data[pos++].toInt() and 0xff
            val branchLimit = triePos + nodeBytes
            loop@ while (true) {
                if (triePos == branchLimit) return valueBytes
                if (byteToMatch == trie[triePos]) {
                    selectNextNode =
                        trie[triePos + nodeBytes]
                    if (pos == limit) {
                        seg = seg!!.next!!
                        limit = seg.limit
                        pos = seg.pos
                        data = seg.data
                        if (seg === head) {
                            seg = null
                        }
                    }
                    break@loop
                }
                triePos++
            }
        }
        if (selectNextNode >= 0) return selectNextNode
        triePos = -selectNextNode // Negative implies next trie index.
    }
    // The buffer ran out mid-match: -2 when the caller asked for that signal, otherwise the last
    // value seen.
    return if (stemCharacter) -2 else valueBytes
}
