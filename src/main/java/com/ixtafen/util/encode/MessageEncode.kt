/*
 * Builds a message by appending values to an internal EncodeByteArrayOutStream in the layout
 * MessageDecode reads, so the order of write calls fixes the order reads must follow. Scalars go
 * straight to the stream's typed writers. Strings, arrays and lists are prefixed with a size from
 * writeSize, and int, long, float and double arrays are padded by writeAlignment so their data
 * starts at an element-sized offset. toBuffer or toByteArray then hands out the collected bytes.
 */
package com.ixtafen.util.encode

import java.io.IOException
import java.nio.ByteBuffer

class MessageEncode(defineSize: Int = 32) {


  private val stream = EncodeByteArrayOutStream(defineSize)

  fun <T> writeNullableValue(value: T?, func: T.() -> Unit) {
    if (value != null) {
      // 0: null
      // 1: 存在
      stream.write(1)
      // The 1 marker is written before func runs, so the reader sees the marker before the value's
      // bytes.
      func(value)
    } else {
      stream.write(0)
    }
  }

  fun writeBoolean(value: Boolean) {
    // 0: false
    // 1: true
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

  fun writeLong(value: Long){
    stream.writeLong(value)
  }

  fun writeFloat(value: Float){
    stream.writeFloat(value)
  }

  fun writeDouble(value: Double){
    stream.writeDouble(value)
  }

  fun writeChar(value: Char){
    stream.writeChar(value)
  }

  fun writeString(value: String){
    // toByteArray encodes as UTF-8 by default, matching readString, and the size written is the
    // byte count rather than the character count.
    val byteArray = value.toByteArray()
    writeSize(byteArray.size)
    stream.writeByteArray(byteArray)
  }

  fun writeByteArray(value: ByteArray){
    writeSize(value.size)
    stream.writeByteArray(value)
  }

  fun writeCharArray(value: CharArray){
    writeSize(value.size)
    for (i in value) {
      stream.writeChar(i)
    }
  }

  fun writeCharArray2(value: Array<CharArray>){
    writeSize(value.size)
    for (i in value) {
      writeCharArray(i)
    }
  }

  fun writeBooleanArray(value: BooleanArray){
    writeSize(value.size)
    // four flags are packed into the low bits of each byte
    val size1 = (value.size + 3) / 4
    val bytes = ByteArray(size1)
    for (i in value.indices) {
      if(value[i]){
        bytes[i / 4] = (bytes[i / 4].toInt() or (1 shl (i % 4))).toByte()
      }
    }
    stream.writeByteArray(bytes)
  }

  fun writeBooleanArray2(value: Array<BooleanArray>){
    writeSize(value.size)
    for (i in value) {
      writeBooleanArray(i)
    }
  }

  fun writeBooleanArray3(value: Array<Array<BooleanArray>>){
    writeSize(value.size)
    for (i in value) {
      writeBooleanArray2(i)
    }
  }

  fun writeIntArray(value: IntArray){
    writeSize(value.size)
    // Padding comes after the size prefix because the size's own width changes how many padding
    // bytes are needed.
    writeAlignment(4)
    for (i in value) {
      writeInt(i)
    }
  }

  fun writeIntArray2(value: Array<IntArray>){
    writeSize(value.size)
    for (i in value) {
      writeIntArray(i)
    }
  }

  fun writeLongArray(value: LongArray){
    writeSize(value.size)
    writeAlignment(8)
    for (i in value) {
      writeLong(i)
    }
  }

  fun writeFloatArray(value: FloatArray){
    writeSize(value.size)
    writeAlignment(4)
    for (i in value) {
      writeFloat(i)
    }
  }

  fun writeDoubleArray(value: DoubleArray){
    writeSize(value.size)
    writeAlignment(8)
    for (i in value) {
      writeDouble(i)
    }
  }

  fun <T> writeList(value: List<T>, func: T.() -> Unit){
    // Copying first means the size written and the items written come from the same snapshot.
    val list = ArrayList(value)
    writeSize(list.size)
    for (i in list) {
      func(i)
    }
  }

  fun <T> writeEntity(value: T, func: T.(EncodeByteArrayOutStream) -> Unit){
    // func receives the raw stream, so anything it writes gets no size prefix or alignment from
    // this class.
    func(value, stream)
  }

  fun <T> writeListEntity(value: List<T>, func: T.(EncodeByteArrayOutStream) -> Unit){
    val list = ArrayList(value)
    writeSize(list.size)
    for (i in list) {
      func(i, stream)
    }
  }


  // one byte below 0xFE, 0xFE followed by a 16-bit value, or 0xFF followed by an int
  private fun writeSize(size: Int) {
    // For example, 253 takes one byte, 254 takes 0xFE plus a 16-bit value because 0xFE itself is
    // the marker, and 70000 takes 0xFF plus a four-byte int.
    if (size < 0xFE) {
      stream.writeByte(size.toByte())
    } else if (size <= 0xFFFF) {
      stream.writeByte(0xFE.toByte())
      stream.writeInt16(size)
    } else {
      stream.write(0xFF)
      stream.writeInt(size)
    }
  }

  private fun writeAlignment(alignment: Int) {
    // Pads with zeros based on the bytes written so far: with 5 bytes written and alignment 8, 3
    // zeros bring the offset to 8.
    val add = stream.size() % alignment
    if (add != 0) {
      val size = alignment - add
      for (i in 0 until size) {
        stream.write(0)
      }
    }
  }

  @Throws(IOException::class)
  fun toBuffer(): ByteBuffer{
    // Only the count of valid bytes is copied, not the whole backing array, and put leaves the
    // returned buffer's position after those bytes.
    val buffer = ByteBuffer.allocateDirect(stream.size())
    buffer.put(this.stream.buffer(), 0, this.stream.size())
    stream.close()
    return buffer
  }

  @Throws(IOException::class)
  fun toByteArray(): ByteArray {
    val array = stream.toByteArray()
    stream.close()
    return array
  }
}
