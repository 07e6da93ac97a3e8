/*
 * Parses an SVG file into paths and writes them as one little-endian binary file: width and height
 * floats and a path count, then, for each path, a point count, its floats and four color bytes.
 * The bytes are gathered in a growing in-memory buffer and written once at the end. When the
 * parser reports errors, the method returns false without creating outPath. Any exception is
 * logged and also gives false.
 */
package com.zaldelia.svg.factory.utils.svg.paint

import com.zaldelia.svg.factory.factory.svg.SvgParser
import com.zaldelia.svg.factory.utils.svg.ByteUtil
import com.zaldelia.utils.LogUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * @Description : 流转文件解析工具类
 */
object StreamParerUtil {
    /**
     * 创建自定义文件流解析器
     *
     * @param version 版本号
     * @param srcPath 转换的文件路径
     * @param outPath 输出文件路径
     */
    fun createStreamSvgToFile(version: Int, srcPath: String, outPath: String, errorList: MutableList<String>): Boolean {
        var input: InputStream? = null
        var out: BufferedOutputStream? = null
        return try {
            val boxSize = SvgParser.getSvgBoxSize(srcPath)
            // A null box size throws here and ends in the catch, returning false.
            requireNotNull(boxSize) { "boxSize is null!!" }
            input = FileInputStream(File(srcPath))
            val list = SvgParser.parserSvg(input, Float.MIN_VALUE, Float.MIN_VALUE, errorList)
            // Returning inside try still runs the finally block, which closes input.
            if (!errorList.isNullOrEmpty()) {
                return false
            } else {
                //这里先预定1M buffer
                var buffer = ByteArray(1024 * 1024)
                out = BufferedOutputStream(FileOutputStream(outPath))
                var posi = 0
                //--------------Width------------------------------
                val widthBytes = ByteUtil.float2byte(boxSize[0])
                inserByte(buffer, posi, widthBytes, 0, widthBytes.size)
                posi += widthBytes.size
                //----------------Height--------------
                val heightBytes = ByteUtil.float2byte(boxSize[1])
                inserByte(buffer, posi, heightBytes, 0, heightBytes.size)
                posi += heightBytes.size
                //---------------Path Count-------------------
                val len = ByteUtil.intToBytes(list.size)
                inserByte(buffer, posi, len, 0, len.size)
                posi += len.size
                // One path of 4 floats adds 4 + 16 + 4 = 24 bytes after the 12-byte header.
                for (i in list.indices) {
                    val bean = list[i]
                    //---------------点总数-------------------
                    val size = ByteUtil.intToBytes(bean.svgParserPoints.size shr 1)
                    buffer = ensureCapacity(buffer, posi + size.size)
                    inserByte(buffer, posi, size, 0, size.size)
                    posi += size.size
                    //-------------点集合----------------------
                    for (point in bean.svgParserPoints) {
                        val pointBytes = ByteUtil.float2byte(point)
                        buffer = ensureCapacity(buffer, posi + pointBytes.size)
                        inserByte(buffer, posi, pointBytes, 0, pointBytes.size)
                        posi += pointBytes.size
                    }
                    //-------------color-----------------
                    val gradient = bean.baseGradient
                    val colorBytes = ByteUtil.getByteColor(gradient.defaultColor)
                    buffer = ensureCapacity(buffer, posi + colorBytes.size)
                    inserByte(buffer, posi, colorBytes, 0, colorBytes.size)
                    posi += colorBytes.size
                }
                // Only the first posi bytes are written; the rest of the buffer is spare capacity.
                out.write(buffer, 0, posi)
                out.flush()
                out.close()
                true
            }
        } catch (e: Exception) {
            LogUtils.err("createStreamSvgToFile", e.message)
            false
        } finally {
            if (input != null) {
                try {
                    input.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 插入Byte
     *
     * @param src     目标数组
     * @param srcPos  目标数组位置
     * @param dest    源数据
     * @param destPos 源数据位置
     * @param length  插入长度
     */
    fun inserByte(src: ByteArray, srcPos: Int, dest: ByteArray, destPos: Int, length: Int) {
        // Copies every byte of dest into src starting at srcPos; the caller must make sure srcPos
        // + dest.size fits.
        for (i in dest.indices) {
            src[i + srcPos] = dest[i]
        }
    }

    /**
     * Grows by at least doubling, so repeated small writes copy rarely: a full 1 MiB buffer that
     * needs 4 more bytes becomes 2 MiB and keeps its contents.
     */
    private fun ensureCapacity(buffer: ByteArray, needed: Int): ByteArray =
        if (needed <= buffer.size) buffer else buffer.copyOf(maxOf(needed, buffer.size * 2))
}
