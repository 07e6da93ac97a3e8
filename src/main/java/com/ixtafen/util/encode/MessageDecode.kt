/*
 * Reads values back from a ByteBuffer in the layout MessageEncode writes. Each call advances the
 * buffer's position, so reads must follow the same order as the writes. Scalars map straight to
 * ByteBuffer getters. Strings, arrays and lists start with a variable-length size from readSize,
 * and the wider numeric arrays skip padding with readAlignment before bulk-reading through a typed
 * view. Sizes are checked against the remaining bytes before arrays are allocated, and a
 * BufferUnderflowException is thrown when they cannot fit.
 */
package com.ixtafen.util.encode

import java.nio.BufferUnderflowException
import java.nio.ByteBuffer

class MessageDecode(private val buffer: ByteBuffer) {

  constructor(byteArray: ByteArray) : this(ByteBuffer.wrap(byteArray))

  fun <T> readNullableValue(func: () -> T): T? {
    // 0: null
    // 1: 存在
    val sign = buffer.get() != 0.toByte()
    // Any nonzero marker counts as present, and func runs only then, so func must consume exactly
    // the value's bytes.
    return if(sign){
      func()
    }else{
      null
    }
  }

  /**
   * Unlike the null marker, only the byte 1 reads as true; any other byte is false.
   */
  fun readBoolean(): Boolean {
    // 0: false
    // 1: true
    return buffer.get() == 1.toByte()
  }

  fun readByte(): Byte{
    return buffer.get()
  }

  fun readChar(): Char{
    return buffer.char
  }

  fun readInt(): Int{
    return buffer.int
  }

  fun readLong(): Long{
    return buffer.long
  }

  fun readFloat(): Float{
    return Float.fromBits(buffer.int)
  }

  fun readDouble(): Double{
    return Double.fromBits(buffer.long)
  }

  fun readString(): String{
    return String(readByteArray(), Charsets.UTF_8)
  }

  fun readBooleanArray(): BooleanArray{
    val size = readSize()
    // One byte is needed per four flags, so 5 flags need 2 bytes; the Long sum keeps a size near
    // Int.MAX_VALUE from overflowing.
    if ((size + 3L) / 4 > buffer.remaining()) {
      throw BufferUnderflowException()
    }
    val array = BooleanArray(size)
    // four flags are packed into the low bits of each byte
    val size1 = (size + 3) / 4
    val value = ByteArray(size1)
    buffer.get(value)
    for (i in 0 until size) {
      val j = i / 4
      val offset = i % 4
      // Flag i is bit i % 4 of byte i / 4, so flag 4 is bit 0 of the second byte; the upper four
      // bits of each byte are ignored.
      array[i] = (value[j].toInt() and (1 shl offset)) == 1 shl offset
    }
    return array
  }

  fun readBooleanArray2(): Array<BooleanArray>{
    // Each nested array takes at least its own size byte, so 1 byte per element is the lower bound
    // checked here.
    val size = readSize(1)
    return Array(size){
      readBooleanArray()
    }
  }

  fun readBooleanArray3(): Array<Array<BooleanArray>>{
    val size = readSize(1)
    return Array(size){
      readBooleanArray2()
    }
  }

  fun readByteArray(): ByteArray{
    val array = ByteArray(readSize(1))
    buffer.get(array)
    return array
  }

  fun readCharArray(): CharArray{
    val size = readSize(2)
    val array = CharArray(size)
    // The view starts at the current position but keeps its own position, so the outer buffer is
    // advanced by hand on the next line.
    buffer.asCharBuffer().get(array)
    buffer.position(buffer.position() + size * 2)
    return array
  }

  fun readCharArray2(): Array<CharArray>{
    val size = readSize(1)
    return Array(size){
      readCharArray()
    }
  }

  fun readIntArray(): IntArray{
    val size = readSize(4)
    val array = IntArray(size)
    // Padding is skipped after the size and before the data, in the same order writeIntArray
    // writes them.
    readAlignment(4)
    buffer.asIntBuffer().get(array)
    buffer.position(buffer.position() + size * 4)
    return array
  }

  fun readIntArray2(): Array<IntArray>{
    val size = readSize(1)
    return Array(size){
      readIntArray()
    }
  }

  fun readLongArray(): LongArray{
    val size = readSize(8)
    val array = LongArray(size)
    readAlignment(8)
    buffer.asLongBuffer().get(array)
    buffer.position(buffer.position() + size * 8)
    return array
  }

  fun readFloatArray(): FloatArray{
    val size = readSize(4)
    val array = FloatArray(size)
    readAlignment(4)
    buffer.asFloatBuffer().get(array)
    buffer.position(buffer.position() + size * 4)
    return array
  }

  fun readDoubleArray(): DoubleArray{
    val size = readSize(8)
    val array = DoubleArray(size)
    readAlignment(8)
    buffer.asDoubleBuffer().get(array)
    buffer.position(buffer.position() + size * 8)
    return array
  }

  fun <T> readList(func: () -> T): ArrayList<T>{
    val size = readSize()
    // The initial capacity is capped by the remaining bytes, so a huge size read from bad data
    // cannot preallocate a huge list.
    val list = ArrayList<T>(minOf(size, buffer.remaining()))
    for (i in 0 until size) {
      list.add(func())
    }
    return list
  }

  fun <T> readEntity(func: MessageDecode.() -> T) = func.invoke(this)

  fun <T> readListEntity(func: MessageDecode.() -> T): List<T> {
    val size = readSize()
    val list = ArrayList<T>(minOf(size, buffer.remaining()))
    for (i in 0 until size) {
      list.add(func.invoke(this))
    }
    return list
  }

  // one byte below 0xFE, 0xFE followed by a char, or 0xFF followed by an int
  private fun readSize(): Int {
    // The forms are read in the buffer's byte order: 0x05 gives 5, 0xFE 0x01 0x2C gives 300 as an
    // unsigned 16-bit value, and 0xFF is followed by a four-byte int.
    var size = buffer.get().toInt() and 0xFF
    if (size >= 0xFE) {
      size = if (size == 0xFE) {
        buffer.char.code
      } else {
        buffer.int
      }
    }
    // Only the int form can be negative, and a negative value is treated as an underflow rather
    // than as a size.
    if (size < 0) {
      throw BufferUnderflowException()
    }
    return size
  }

  private fun readSize(elementBytes: Int): Int {
    val size = readSize()
    // Multiplying as a Long avoids Int overflow, for example for a size of 600 million times 8.
    if (size.toLong() * elementBytes > buffer.remaining()) {
      throw BufferUnderflowException()
    }
    return size
  }

  private fun readAlignment(alignment: Int) {
    // The position is rounded up to a multiple of alignment: at position 5 with alignment 4, add
    // is 1, so 3 bytes are skipped to reach 8.
    val add = buffer.position() % alignment
    if (add != 0) {
      buffer.position(buffer.position() + alignment - add)
    }
  }
}
