package com.ixtafen.numbers.encode

import java.io.IOException
import java.io.OutputStream
import java.nio.ByteOrder
import java.nio.charset.Charset

/**
 * The buffer grows on demand and keeps only the first count bytes as content; size must be
 * non-negative.
 */
class EncodeByteArrayOutStream(size: Int = 32) : OutputStream() {
    /**
     * The buffer where data is stored.
     */
    private var buf: ByteArray
    private var count: Int

    init {
        if (size < 0) {
            throw IllegalArgumentException("Negative initial size: $size")
        }
        buf = ByteArray(size)
        count = 0
    }

    /**
     * Increases the capacity if to ensure that it can hold at least the
     * number of elements specified by the minimum capacity argument.
     *
     * @param minCapacity the desired minimum capacity
     * @throws OutOfMemoryError if `minCapacity less than zero`
     */
    private fun ensureCapacity(minCapacity: Int) {
        // overflow-conscious code
        if (minCapacity - buf.size > 0) grow(minCapacity)
    }

    /**
     * Increases the capacity to ensure that it can hold at least the
     * number of elements specified by the minimum capacity argument.
     *
     * @param minCapacity the desired minimum capacity
     */
    private fun grow(minCapacity: Int) {
        // overflow-conscious code
        val oldCapacity: Int = buf.size
        // Doubling gives amortised constant-time appends; e.g. a 32-byte buffer needing 40 bytes
        // grows to 64.
        var newCapacity: Int = oldCapacity shl 1
        if (newCapacity - minCapacity < 0) newCapacity = minCapacity
        // A negative capacity means the doubling overflowed; a negative minCapacity means count
        // plus the write length itself overflowed, and no array can hold that.
        if (newCapacity < 0) {
            if (minCapacity < 0) // overflow
                throw OutOfMemoryError()
            newCapacity = Int.MAX_VALUE
        }
        // Bytes beyond count in the new array are zero and are never exposed, because toByteArray
        // and writeTo stop at count.
        buf = buf.copyOf(newCapacity)
    }

    @Synchronized
    override fun write(b: Int) {
        ensureCapacity(count + 1)
        buf[count] = b.toByte()
        count += 1
    }

    fun writeByte(v: Byte) {
        ensureCapacity(count + 1)
        buf[count] = v
        count += 1
    }

    fun writeChar(v: Char) {
        writeInt16(v.code)
    }

    fun writeInt16(v: Int) {
        ensureCapacity(count + 2)
        // Same order rule as writeInt: a little-endian platform takes this branch and stores the
        // high byte first, matching ByteBuffer.getChar in the decoder.
        if (LITTLE_ENDIAN) {
            buf[count] = (v ushr 8).toByte()
            buf[count + 1] = v.toByte()
        } else {
            buf[count] = v.toByte()
            buf[count + 1] = (v ushr 8).toByte()
        }
        count += 2
    }

    fun writeInt(v: Int) {
        ensureCapacity(count + 4)
        if (LITTLE_ENDIAN) {
            buf[count] = (v shr 24).toByte()
            buf[count + 1] = (v shr 16).toByte()
            buf[count + 2] = (v shr 8).toByte()
            buf[count + 3] = v.toByte()
        } else {
            buf[count] = v.toByte()
            buf[count + 1] = (v shr 8).toByte()
            buf[count + 2] = (v shr 16).toByte()
            buf[count + 3] = (v shr 24).toByte()
        }
        // Byte order here follows the platform's native order, but MessageDecode reads through a
        // ByteBuffer whose order is never changed from big-endian. With native little-endian (the
        // usual Android case) this branch writes the most significant byte first, which is
        // big-endian, so both sides agree.
        count += 4
    }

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
            buf[count] = v.toByte()
            buf[count + 1] = (v ushr 8).toByte()
            buf[count + 2] = (v ushr 16).toByte()
            buf[count + 3] = (v ushr 24).toByte()
            buf[count + 4] = (v ushr 32).toByte()
            buf[count + 5] = (v ushr 40).toByte()
            buf[count + 6] = (v ushr 48).toByte()
            buf[count + 7] = (v ushr 56).toByte()
        }
        count += 8
    }

    fun writeFloat(v: Float) {
        writeInt(v.toBits())
    }

    fun writeDouble(v: Double) {
        writeLong(v.toBits())
    }

    /**
     * Writes the raw bytes with no length prefix; the caller must write whatever size prefix the
     * reader expects.
     */
    fun writeByteArray(b: ByteArray) {
        val len = b.size
        ensureCapacity(count + len)
        System.arraycopy(b, 0, buf, count, len)
        count += len
    }

    /**
     * Writes `len` bytes from the specified byte array
     * starting at offset `off` to this byte array output stream.
     *
     * @param b   the data.
     * @param off the start offset in the data.
     * @param len the number of bytes to write.
     */
    @Synchronized
    override fun write(b: ByteArray, off: Int, len: Int) {
        if ((off < 0) || (off > b.size) || (len < 0) ||
            ((off + len) - b.size > 0)
        ) {
            throw IndexOutOfBoundsException()
        }
        ensureCapacity(count + len)
        System.arraycopy(b, off, buf, count, len)
        count += len
    }

    /**
     * Writes the complete contents of this byte array output stream to
     * the specified output stream argument, as if by calling the output
     * stream's write method using `out.write(buf, 0, count)`.
     *
     * @param out the output stream to which to write the data.
     */
    @Synchronized
    @Throws(IOException::class)
    fun writeTo(out: OutputStream) {
        out.write(buf, 0, count)
    }

    /**
     * Resets the `count` field of this byte array output
     * stream to zero, so that all currently accumulated output in the
     * output stream is discarded. The output stream can be used again,
     * reusing the already allocated buffer space.
     *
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
        return buf.copyOf(count)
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
     * The length of the new `String` may not be equal to the
     * size of the buffer.
     */
    @Synchronized
    override fun toString(): String {
        return String(buf, 0, count, Charsets.UTF_8)
    }

    /**
     * Returns the internal buffer itself, not a copy.
     */
    fun buffer(): ByteArray {
        // Any later write that grows the buffer replaces this array, so a held reference can go
        // stale; only the first size() bytes are meaningful.
        return buf
    }

    companion object {
        /**
         * Whether the platform's native byte order is little-endian.
         */
        private val LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN

        private val UTF8 = Charset.forName("UTF8")
    }
}
