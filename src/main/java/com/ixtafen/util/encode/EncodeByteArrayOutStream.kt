package com.ixtafen.util.encode

import java.io.IOException
import java.io.OutputStream
import java.nio.ByteOrder
import java.nio.charset.Charset

/**
 * Growable in-memory byte sink, like a byte array output stream, with fixed-width number writers.
 * Only the first `count` bytes of `buf` are data.
 */
class EncodeByteArrayOutStream : OutputStream {

  constructor() : this(32)

  constructor(size: Int) {
    require(size >= 0){ "Negative initial size: $size"}
    buf = ByteArray(size)
  }

  /**
   * The buffer where data is stored.
   */
  private var buf: ByteArray

  /**
   * The number of valid bytes in the buffer.
   */
  private var count = 0


  private fun ensureCapacity(minCapacity: Int) {
    // overflow-conscious code
    if (minCapacity - buf.size > 0) grow(minCapacity)
  }

  /**
   * Increases the capacity to ensure that it can hold at least the
   * number of elements specified by the minimum capacity argument.
   *
   * @param minCapacity the desired minimum capacity
   * @throws OutOfMemoryError if minCapacity is less than zero
   */
  private fun grow(minCapacity: Int) {
    // overflow-conscious code
    var newCapacity = buf.size shl 1
    if(newCapacity - minCapacity < 0){
      newCapacity = minCapacity
    }

    // A negative value here means the doubling overflowed. It is capped at Int.MAX_VALUE unless
    // the requested size itself overflowed.
    if (newCapacity < 0) {
      if (minCapacity < 0) throw OutOfMemoryError()
      newCapacity = Integer.MAX_VALUE
    }

    buf = buf.copyOf(newCapacity)
  }

  @Synchronized
  override fun write(b: Int) {
    ensureCapacity(count + 1)
    buf[count] = b.toByte()
    count++
  }

  fun writeByte(v: Byte){
    ensureCapacity(count + 1)
    buf[count] = v
    count++
  }

  fun writeChar(v: Char) {
    writeInt16(v.toInt())
  }

  fun writeInt16(v: Int){
    ensureCapacity(count + 2)
    // On a little-endian host the high byte goes first, which matches the default big-endian order
    // of the ByteBuffer in MessageDecode. On a big-endian host the low byte goes first. Only the
    // low 16 bits of `v` are kept.
    if (LITTLE_ENDIAN) {
      buf[count] = (v ushr 8).toByte()
      buf[count + 1] = v.toByte()
    } else {
      buf[count + 1] = (v ushr 8).toByte()
      buf[count] = v.toByte()
    }
    count += 2
  }

  fun writeInt(v: Int) {
    ensureCapacity(count + 4)
    // Same host-dependent byte order as writeInt16, here over 4 bytes.
    if (LITTLE_ENDIAN) {
      buf[count] = (v shr 24).toByte()
      buf[count + 1] = (v shr 16).toByte()
      buf[count + 2] = (v shr 8).toByte()
      buf[count + 3] = v.toByte()
    } else {
      buf[count + 3] = (v shr 24).toByte()
      buf[count + 2] = (v shr 16).toByte()
      buf[count + 1] = (v shr 8).toByte()
      buf[count] = v.toByte()
    }
    count += 4
  }

  /**
   * Same host-dependent byte order as writeInt16, here over 8 bytes.
   */
  fun writeLong(v: Long) {
    ensureCapacity(count + 8)
    if (LITTLE_ENDIAN) {
      buf[count] = (v ushr 56).toByte()
      buf[count + 1] = (v ushr 48).toByte()
      buf[count + 2] = (v ushr 40).toByte()
      buf[count + 3] = (v ushr 32).toByte()
      buf[count + 4] = (v ushr 24).toByte()
      buf[count + 5] = (v ushr 16).toByte()
      buf[count + 6] = (v ushr 8).toByte()
      buf[count + 7] = v.toByte()
    } else {
      buf[count + 7] = (v ushr 56).toByte()
      buf[count + 6] = (v ushr 48).toByte()
      buf[count + 5] = (v ushr 40).toByte()
      buf[count + 4] = (v ushr 32).toByte()
      buf[count + 3] = (v ushr 24).toByte()
      buf[count + 2] = (v ushr 16).toByte()
      buf[count + 1] = (v ushr 8).toByte()
      buf[count] = v.toByte()
    }
    count += 8
  }

  fun writeFloat(v: Float){
    writeInt(v.toBits())
  }

  fun writeDouble(v: Double){
    writeLong(v.toBits())
  }


  fun writeByteArray(v: ByteArray){
    val len = v.size
    ensureCapacity(count + len)
    System.arraycopy(v, 0, buf, count, len)
    count += len
  }

  /**
   * Writes `len` bytes from the specified byte array
   * starting at offset `off` to this byte array output stream.
   *
   * @param b the data.
   * @param off the start offset in the data.
   * @param len the number of bytes to write.
   */
  @Synchronized
  override fun write(b: ByteArray, off: Int, len: Int) {
    // `off + len - b.size > 0` stays correct even when `off + len` overflows Int.
    if (off < 0 || off > b.size || len < 0 || off + len - b.size > 0) {
      throw IndexOutOfBoundsException()
    }
    ensureCapacity(count + len)
    System.arraycopy(b, off, buf, count, len)
    count += len
  }

  /**
   * Writes the complete contents of the specified byte array
   * output stream to the passed stream `out` of this byte
   * array output stream.
   *
   * @param out the output stream to write to.
   * @throws IOException if an I/O error occurs.
   */
  @Synchronized
  @Throws(IOException::class)
  fun writeTo(out: OutputStream) {
    out.write(buf, 0, count)
  }

  /**
   * Resets the `count` field of this byte array output
   * stream to zero, so that all currently accumulated output in the
   * output stream is discarded. The output stream can be used again.
   */
  @Synchronized
  fun reset() {
    count = 0
  }

  /**
   * Creates a newly allocated byte array. Its size is the current
   * size of this output stream and the valid contents of the buffer
   * have been copied into it.
   *
   * @return the current contents of this output stream, as a byte array.
   */
  @Synchronized
  fun toByteArray(): ByteArray {
    val newbuf = ByteArray(count)
    System.arraycopy(buf, 0, newbuf, 0, count)
    return newbuf
  }

  /**
   * Returns the current size of the buffer.
   *
   * @return the value of the `count` field, which is the number
   * of valid bytes in this output stream.
   */
  @Synchronized
  fun size(): Int {
    return count
  }

  /**
   * Converts the buffer's contents into a string decoding bytes as UTF-8.
   *
   * @return String decoded from the buffer's contents.
   */
  @Synchronized
  override fun toString(): String {
    return String(buf, 0, count, Charsets.UTF_8)
  }

  /**
   * This returns the live backing array, not a copy. Only the first size() bytes are valid, and a
   * later write may replace the array.
   */
  fun buffer() : ByteArray{
    return buf
  }

  companion object {
    private val LITTLE_ENDIAN = (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN)
    private val UTF8 = Charset.forName("UTF8")
  }
}
