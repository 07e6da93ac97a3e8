/*
 * Reads values in sequence from a ByteBuffer whose position moves forward with each read, so calls
 * must follow the order and types the data was written in. Multi-byte values use the buffer's byte
 * order, which ByteBuffer.wrap sets to big-endian. Collections start with a size from readSize.
 * Int, long, float and double arrays first skip padding to their element width; char, byte and
 * boolean arrays do not.
 */
package com.ixtafen.numbers.encode

import java.nio.ByteBuffer
import kotlin.experimental.and

class MessageDecode(private val buffer: ByteBuffer) {

    constructor(byteArray: ByteArray) : this(ByteBuffer.wrap(byteArray))

    fun <T> readNullableValue(func: () -> T?): T? {
        // Any nonzero flag byte means present. Zero means null, and nothing more is read.
        val index = buffer.get().toInt()
        return if (index == 0) {
            null
        } else {
            func()
        }
    }

    fun readBoolean(): Boolean {
        // Only the byte value 1 reads as true; 0, 2 or any other value reads as false.
        return buffer.get().toInt() == 1
    }

    fun readByte(): Byte {
        return buffer.get()
    }

    fun readChar(): Char {
        return buffer.char
    }

    fun readInt(): Int {
        return buffer.int
    }

    fun readLong(): Long {
        return buffer.long
    }

    fun readFloat(): Float {
        return Float.fromBits(buffer.int)
    }

    fun readDouble(): Double {
        return Double.fromBits(buffer.long)
    }

    fun readString(): String {
        return String(readByteArray(), Charsets.UTF_8)
    }

    fun readBooleanArray(): BooleanArray {
        val size = readSize()
        val result = BooleanArray(size)
        // Four flags are packed into the low four bits of each byte. For example, 10 flags take
        // (10 + 3) / 4 = 3 bytes, and flag 6 is mask 0x04 (bit 6 % 4 = 2) of byte 6 / 4 = 1.
        val bytes = ByteArray((size + 3) / 4)
        buffer.get(bytes)
        for (i in 0 until size) {
            val byteIndex = i / 4
            val bitIndex = i % 4
            val bitFlag: Byte = (1 shl bitIndex).toByte()
            val flag = (bytes[byteIndex] and bitFlag) == bitFlag
            result[i] = flag
        }
        return result
    }

    fun readBooleanArray2(): Array<BooleanArray> {
        val size = readSize()
        return Array(size) {
            readBooleanArray()
        }
    }

    fun readBooleanArray3(): Array<Array<BooleanArray>> {
        val size = readSize()
        return Array(size) {
            readBooleanArray2()
        }
    }

    fun readByteArray(): ByteArray {
        val size = readSize()
        val result = ByteArray(size)
        buffer.get(result)
        return result
    }

    fun readCharArray(): CharArray {
        val size = readSize()
        val result = CharArray(size)
        // The char view starts at the current position but keeps its own position. The parent
        // buffer must therefore be moved past the size * 2 bytes by hand, or the next read would
        // read them again.
        buffer.asCharBuffer().get(result)
        buffer.position(buffer.position() + size * 2)
        return result
    }

    fun readCharArray2(): Array<CharArray> {
        val size = readSize()
        return Array(size) {
            readCharArray()
        }
    }

    fun readIntArray(): IntArray {
        val size = readSize()
        val result = IntArray(size)
        // Skips padding so the array starts at a multiple of 4 counted from the buffer's start.
        // For example, position 6 has remainder 2 and moves to 8, while position 8 stays where it
        // is.
        readAlignment(4)
        buffer.asIntBuffer().get(result)
        buffer.position(buffer.position() + size * 4)
        return result
    }

    fun readIntArray2(): Array<IntArray> {
        val size = readSize()
        return Array(size) {
            readIntArray()
        }
    }

    fun readLongArray(): LongArray {
        val size = readSize()
        val result = LongArray(size)
        readAlignment(8)
        buffer.asLongBuffer().get(result)
        buffer.position(buffer.position() + size * 8)
        return result
    }

    fun readFloatArray(): FloatArray {
        val size = readSize()
        val result = FloatArray(size)
        readAlignment(4)
        buffer.asFloatBuffer().get(result)
        buffer.position(buffer.position() + size * 4)
        return result
    }

    fun readDoubleArray(): DoubleArray {
        val size = readSize()
        val result = DoubleArray(size)
        readAlignment(8)
        buffer.asDoubleBuffer().get(result)
        buffer.position(buffer.position() + size * 8)
        return result
    }

    fun <T> readList(func: () -> T): List<T> {
        val size = readSize()
        val result = mutableListOf<T>()
        for (i in 0 until size) {
            result.add(func())
        }
        return result
    }

    /**
     * Runs func with this decoder as its receiver, so the lambda can call readInt and the other
     * readers directly.
     */
    fun <T> readEntity(func: MessageDecode.() -> T): T {
        return func()
    }

    fun <T> readListEntity(func: MessageDecode.() -> T): List<T> {
        val size = readSize()
        val result = mutableListOf<T>()
        for (i in 0 until size) {
            result.add(readEntity(func))
        }
        return result
    }

    // Size prefix: one unsigned byte, or 0xfe followed by a char, or 0xff followed by an int
    private fun readSize(): Int {
        // The mask stops 0xfe and 0xff from becoming negative values. For example, the bytes 0xfe
        // 0x01 0x2c give a size of 300, while any size up to 0xfd needs only the one byte.
        var size = buffer.get().toInt() and 0xff
        if (size >= 0xfe) {
            if (size == 0xfe) {
                size = buffer.char.code
            } else {
                size = buffer.int
            }
        }
        return size
    }

    private fun readAlignment(alignment: Int) {
        val mod = buffer.position() % alignment
        if (mod != 0) {
            val setPos = buffer.position() + alignment - mod
            buffer.position(setPos)
        }
    }
}
