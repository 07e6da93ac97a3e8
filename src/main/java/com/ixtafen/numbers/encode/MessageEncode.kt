/*
 * Builds a binary message by appending values to one EncodeByteArrayOutStream in call order, so a
 * reader must consume fields in exactly the order they were written. Strings, arrays and lists
 * start with a compact count from writeSize. Numeric arrays are padded with zeros so their
 * elements start on a 4- or 8-byte boundary of the whole stream. Entities are written by
 * caller-supplied lambdas that get the raw stream, and toBuffer or toByteArray copies the bytes
 * out and then closes the stream.
 */
package com.ixtafen.numbers.encode

import java.io.IOException
import java.nio.ByteBuffer
import kotlin.experimental.or

class MessageEncode {
    private val stream = EncodeByteArrayOutStream()

    /**
     * Writes a presence byte: 1 followed by the payload from func, or a lone 0 for null.
     */
    fun <T> writeNullableValue(value: T?, func: (T) -> Unit) {
        if (value != null) {
            stream.write(1)
            func(value)
        } else {
            stream.write(0)
        }
    }

    fun writeBoolean(value: Boolean) {
        if (value) {
            stream.write(1)
        } else {
            stream.write(0)
        }
    }

    fun writeByte(value: Byte) {
        stream.writeByte(value)
    }

    fun writeInt(value: Int) {
        stream.writeInt(value)
    }

    fun writeLong(value: Long) {
        stream.writeLong(value)
    }

    fun writeFloat(value: Float) {
        stream.writeFloat(value)
    }

    fun writeDouble(value: Double) {
        stream.writeDouble(value)
    }

    fun writeChar(value: Char) {
        stream.writeChar(value)
    }

    fun writeString(value: String) {
        // Kotlin's toByteArray encodes as UTF-8, so the prefix counts bytes, not characters: "é"
        // gives size 2.
        val buffer = value.toByteArray()
        writeSize(buffer.size)
        stream.writeByteArray(buffer)
    }

    fun writeByteArray(value: ByteArray) {
        writeSize(value.size)
        stream.writeByteArray(value)
    }

    fun writeCharArray(value: CharArray) {
        writeSize(value.size)
        for (v in value) {
            stream.writeChar(v)
        }
    }

    fun writeCharArray2(value: Array<CharArray>) {
        writeSize(value.size)
        for (v in value) {
            writeCharArray(v)
        }
    }

    fun writeBooleanArray(value: BooleanArray) {
        writeSize(value.size)
        // Packs four flags per byte using only bits 0 to 3; 5 flags need (5+3)/4 = 2 bytes, and
        // index 4 sets bit 0 of byte 1.
        val buffer = ByteArray((value.size + 3) / 4)
        for (i in value.indices) {
            if (value[i]) {
                buffer[i / 4] = (buffer[i / 4] or (1 shl (i % 4)).toByte())
            }
        }
        stream.writeByteArray(buffer)
    }

    fun writeBooleanArray2(value: Array<BooleanArray>) {
        writeSize(value.size)
        for (v in value) {
            writeBooleanArray(v)
        }
    }

    fun writeBooleanArray3(value: Array<Array<BooleanArray>>) {
        writeSize(value.size)
        for (v in value) {
            writeBooleanArray2(v)
        }
    }

    fun writeIntArray(value: IntArray) {
        writeSize(value.size)
        // Padding goes after the count, so the first element, not the count, lands on the
        // boundary.
        writeAlignment(4)
        for (v in value) {
            writeInt(v)
        }
    }

    fun writeIntArray2(value: Array<IntArray>) {
        writeSize(value.size)
        for (v in value) {
            writeIntArray(v)
        }
    }

    fun writeLongArray(value: LongArray) {
        writeSize(value.size)
        writeAlignment(8)
        for (v in value) {
            writeLong(v)
        }
    }

    fun writeFloatArray(value: FloatArray) {
        writeSize(value.size)
        writeAlignment(4)
        for (v in value) {
            writeFloat(v)
        }
    }

    fun writeDoubleArray(value: DoubleArray) {
        writeSize(value.size)
        writeAlignment(8)
        for (v in value) {
            writeDouble(v)
        }
    }

    fun <T> writeList(value: List<T>, func: (T) -> Unit) {
        writeSize(value.size)
        for (v in value) {
            func(v)
        }
    }

    /**
     * No count or marker is added; func alone decides the entity's bytes.
     */
    fun <T> writeEntity(value: T, func: (T, EncodeByteArrayOutStream) -> Unit) {
        func(value, stream)
    }

    fun <T> writeListEntity(value: List<T>, func: (T, EncodeByteArrayOutStream) -> Unit) {
        writeSize(value.size)
        for (v in value) {
            func(v, stream)
        }
    }

    /**
     * Counts below 0xFE take one byte, and 0xFE and 0xFF serve as markers: 300 becomes 0xFE plus a
     * 16-bit value, and 70000 becomes 0xFF plus a 32-bit int.
     */
    private fun writeSize(value: Int) {
        // 根据值的大小选择合适的编码方式
        if (value < 0xFE) {
            // 直接写入一个字节
            stream.writeByte(value.toByte())
        } else if (value <= 0xFFFF) {
            // 写入两个字节的标记和 value
            stream.writeByte(0xFE.toByte())
            stream.writeInt16(value)
        } else {
            // 写入四个字节的标记和 value
            stream.write(0xFF)
            stream.writeInt(value)
        }
    }


    private fun writeAlignment(alignment: Int) {
        // Measured from the stream start: with 6 bytes written and alignment 4, the remainder of 2
        // adds 2 zero bytes, while at 8 bytes nothing is added.
        val remainder: Int = stream.size() % alignment
        if (remainder != 0) {
            val bytesToWrite: Int = alignment - remainder
            for (i in 0 until bytesToWrite) {
                stream.write(0) // 写入填充的字节
            }
        }
    }

    @Throws(IOException::class)
    fun toBuffer(): ByteBuffer {
        // The direct buffer is sized to the written bytes, and only the first size() bytes of
        // stream.buffer() are copied into it.
        val buffer = ByteBuffer.allocateDirect(stream.size())
        buffer.put(stream.buffer(), 0, stream.size())
        stream.close()
        return buffer
    }

    fun toByteArray(): ByteArray {
        val buffer = stream.toByteArray()
        stream.close()
        return buffer
    }
}
