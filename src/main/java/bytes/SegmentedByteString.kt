/*
 * Presents several byte arrays as one byte string without joining them. The directories array maps
 * a logical position to its segment and to the offset inside that segment's array. SegmentFinder
 * picks the segment for a position. Reads, comparisons, hashing and buffer writes walk the
 * segments chunk by chunk. utf8, toString, lowercasing and serialization first copy everything
 * into a flat ByteString2. The superclass gets EMPTY.data, so the content lives only in segments.
 */
package bytes

import pelnotia.SegmentFinder
import tls.platform.AppScope

/**
 * An immutable byte string composed of segmented byte arrays.
 */
internal class SegmentedByteString(
  @field:Transient val segments: Array<ByteArray>,
  /**
   * The first `segments.size` entries are the cumulative byte counts up to the end of each
   * segment; the following entries are the start positions of the data within each segment array.
   */
  @field:Transient val directories: IntArray
) : ByteString2(EMPTY.data) {
  override fun size(): Int {
    return directories[directories.size - 1]
  }

  override fun utf8(): String {
    return ByteString2(copyBytes()).utf8()
  }

  override fun internalArray(): ByteArray {
    return copyBytes()
  }

  override fun getByte(index: Int): Byte {
    AppScope.checkOffsetAndCount(directories[directories.size - 1].toLong(), index.toLong(), 1)
    val segment = SegmentFinder.findSegmentIndex(this, index)
    // Example: segments holding 3 and 4 bytes give cumulative counts [3, 7]. Index 5 falls in
    // segment 1, whose logical start is 3, so the byte is read at 5 − 3 plus that segment's start
    // offset.
    val segOffset = if (segment == 0) 0 else directories[segment - 1]
    val byteOffset = directories[segments.size + segment]
    return segments[segment][index - segOffset + byteOffset]
  }

  override fun rangeEquals(
    offset: Int,
    other: ByteArray,
    otherOffset: Int,
    byteCount: Int
  ): Boolean {
    // Out-of-range arguments return false instead of throwing.
    if (offset < 0 || offset > size() - byteCount
      || otherOffset < 0 || otherOffset > other.size - byteCount
    ) return false
    val offsetLimit = offset + byteCount

    var startSegment = SegmentFinder.findSegmentIndex(this, offset)
    var pos = offset
    var bytePos = otherOffset
    while (pos < offsetLimit) {
      val segOffset = if (startSegment == 0) 0 else directories[startSegment - 1]
      val segSize = directories[startSegment] - segOffset
      val offsetInSegment = directories[segments.size + startSegment]
      // Each pass compares only up to the end of the current segment or of the range, whichever
      // comes first, then moves to the next segment.
      val segLimit = minOf(offsetLimit, segSize + segOffset)
      val bytesToCompare = segLimit - pos
      if (!AppScope.arrayRangeEquals(
          pos - segOffset + offsetInSegment, segments[startSegment], bytePos, other, bytesToCompare
        )
      ) {
        return false
      }
      bytePos += bytesToCompare
      pos += bytesToCompare
      startSegment++
    }
    return true
  }

  override fun equals(other: Any?): Boolean {
    // Any ByteString2 with the same size and the same bytes is equal, however its bytes are
    // stored.
    return if (other === this) true
    else if (other !is ByteString2) false
    else other.size() == size() && startsWith(other, size())
  }

  override fun startsWith(prefix: ByteString2, prefixSize: Int): Boolean {
    if (size() - prefixSize < 0) {
      return false
    }
    var startSegment = SegmentFinder.findSegmentIndex(this, 0)
    var pos = 0
    var bytePos = 0
    while (pos < prefixSize) {
      val storedSegment = if (startSegment == 0) 0 else directories[startSegment - 1]
      val stopSegment = directories[startSegment] - storedSegment
      val offsetInSegment = directories[segments.size + startSegment]
      val stop = minOf(prefixSize, stopSegment + storedSegment)
      val bytesToCompare = stop - pos
      // The prefix's own rangeEquals does the comparison against each segment's slice, so a flat
      // or segmented prefix both work.
      if (!prefix.rangeEquals(bytePos, segments[startSegment],
          pos - storedSegment + offsetInSegment, bytesToCompare)) {
        return false
      }
      bytePos += bytesToCompare
      pos += bytesToCompare
      startSegment++
    }
    return true
  }

  override fun toAsciiLowercase(): ByteString2 {
    return ByteString2(copyBytes()).toAsciiLowercase()
  }

  /**
   * During Java serialization this object is replaced by a flat ByteString2, since both fields
   * here are transient.
   */
  private fun writeReplace(): Any {
    return ByteString2(copyBytes())
  }

  override fun hashCode(): Int {
    // A cached value of 0 means not yet computed. Content that hashes to 0 is therefore recomputed
    // on each call.
    var result = hash
    if (result != 0) return result

    result = 1
    var segmentOffset = 0
    // Starting from 1 and applying 31 * result + byte over every byte in order, segment by
    // segment, gives the same result as hashing the bytes as one array.
    segments.forEachIndexed { segmentIndex, segment ->
      val segmentSize = directories[segments.size + segmentIndex]
      val nextSegmentOffset = directories[segmentIndex]
      var offset = segmentSize
      val limit = offset + (nextSegmentOffset - segmentOffset)
      while (offset < limit) {
        result = 31 * result + segment[offset]
        offset++
      }
      segmentOffset = nextSegmentOffset
    }
    hash = result
    return result
  }
  override fun write(buffer: Buffer2, byteCount: Int) {
    var segment = SegmentFinder.findSegmentIndex(this, 0)
    var pos = 0
    while (pos < byteCount) {
      val segOffset = if (segment == 0) 0 else directories[segment - 1]
      val segSize = directories[segment] - segOffset
      val offsetInSegment = directories[segments.size + segment]
      val segLimit = minOf(byteCount, segSize + segOffset)
      val bytesToCompare = segLimit - pos
      val sharedSegStart = pos - segOffset + offsetInSegment
      // The new Segment points into this string's own array rather than a copy, and is flagged as
      // shared.
      val shared = Segment(segments[segment], sharedSegStart, sharedSegStart + bytesToCompare, true)
      // An empty buffer gets the segment as a one-element circular list. Otherwise the segment is
      // pushed after the tail, which is head.prev.
      if (buffer.head == null) {
        shared.prev = shared
        shared.next = shared
        buffer.head = shared
      } else {
        buffer.head!!.prev!!.push(shared)
      }

      pos += bytesToCompare
      segment++
    }
    // The buffer size grows by byteCount once, after every chunk is linked.
    buffer.size += byteCount.toLong()
  }

  fun copyBytes(): ByteArray {
    val bytes = ByteArray(size())
    var segmentOffset = 0
    var segmentStart = 0
    segments.forEachIndexed { segmentIndex, segment ->
      val segmentSize = directories[segmentIndex]
      val nextSegmentOffset = directories[segments.size + segmentIndex]
      val segmentBytesLimit = segmentSize - segmentStart
      // Copies each segment's slice, from its start offset for (cumulative count − previous
      // cumulative count) bytes, to the next free spot in the flat array.
      segment.copyInto(bytes, segmentOffset, nextSegmentOffset, nextSegmentOffset + segmentBytesLimit)
      segmentOffset += segmentBytesLimit
      segmentStart = segmentSize
    }
    return bytes
  }

  override fun toString(): String = ByteString2(copyBytes()).toString()
}
