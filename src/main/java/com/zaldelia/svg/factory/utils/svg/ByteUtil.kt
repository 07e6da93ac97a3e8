/*
 * Converts floats and ints to and from 4-byte arrays with the lowest byte first, and packs a color
 * int into red, green, blue and alpha bytes; the writers produce the layout the readers expect.
 */
package com.zaldelia.svg.factory.utils.svg

object ByteUtil {

    /**
     * Writes the IEEE bits high byte first, then reverses the copy, so 1.0f (bits 0x3F800000)
     * returns 00 00 80 3F.
     */
    fun float2byte(f: Float): ByteArray {
        // 把float转换为byte[]
        val fbit = java.lang.Float.floatToIntBits(f)
        val b = ByteArray(4)
        for (i in 0..3) {
            val offset = (b.size - 1 - i) * 8
            b[i] = (fbit shr offset).toByte()
        }
        // 翻转数组
        // 定义一个与源数组长度相同的字节数组
        val temp = ByteArray(b.size)
        System.arraycopy(b, 0, temp, 0, b.size)
        for (i in 0 until temp.size / 2) {
            // 发现正向遍历字节数组元素后，调换对应的反向遍历的元素
            val t = temp[i]
            temp[i] = temp[temp.size - i - 1]
            temp[temp.size - i - 1] = t
        }
        return temp
    }

    /**
     * Reads four bytes from index, lowest first; each mask clears the sign bits that a negative
     * byte spreads above its place. Needs index + 3 inside the array.
     */
    fun byte2float(b: ByteArray, index: Int): Float {
        // 四个byte数据进行一个拼接操作，返回一个拼接后的int类型数据
        var l: Int
        l = b[index + 0].toInt() and 0xff
        l = l or (b[index + 1].toInt() shl 8)
        l = l and 0xffff
        l = l or (b[index + 2].toInt() shl 16)
        l = l and 0xffffff
        l = l or (b[index + 3].toInt() shl 24)

        // 之后再使用Float的intBitsToFloat()将返回的l转成float类型输出
        val i = java.lang.Float.intBitsToFloat(l)
        return i
    }

    fun byteToInt(b: ByteArray): Int =
            b[3].toInt()
                .shl(8 * 3)
                .plus((b[2].toInt() and 0xff).shl(8 * 2))
                .plus((b[1].toInt() and 0xff).shl(8))
                .plus(b[0].toInt() and 0xff)

    /**
     * The input's alpha byte is dropped and the fourth byte is always 255, so 0x80123456 gives 12
     * 34 56 FF.
     */
    fun getByteColor(color: Int): ByteArray {
        val result = ByteArray(4)
        result[0] = (color shr 16).toByte()
        result[1] = (color shr 8).toByte()
        result[2] = color.toByte()
        result[3] = 255.toByte()
        return result
    }


    fun intToBytes(n: Int): ByteArray {
        return byteArrayOf(
            n.toByte(),
            (n shr 8).toByte(),
            (n shr 16).toByte(),
            (n shr 24).toByte()
        )
    }

}
