/*
 * Turns three kinds of saved puzzle state into byte arrays with MessageEncode and rebuilds them
 * with MessageDecode. The bytes carry no field names, so each decode function must read the same
 * types in exactly the order its matching encodeData writes them. Adding, removing or reordering a
 * field on one side alone shifts every later read. The color-by-number gray bitmap is not put in
 * the bytes: it is saved to a file in a color_by_number folder under the app's files directory,
 * and only that file name is encoded.
 */
package com.ixtafen.numbers.encode

import android.graphics.BitmapFactory
import android.net.Uri
import com.ixtafen.dot2dot.Dot2DotData
import com.ixtafen.numbers.App
import com.ixtafen.numbers.util.FileUtil
import com.ixtafen.poly.model.PolyPlayData
import com.norsalix.coloring.bean.ColorByNumberData
import java.io.File

object DataParse {
    /**
     * Besides building the bytes, this saves data.grayBitmap to disk and creates the folder on
     * first use. The tag picks the file name; for example, tag "p12" gives "p12_gray.png".
     */
    fun encodeData(data: ColorByNumberData, tag: String): ByteArray {
        val encode = MessageEncode()
        encode.writeInt(data.rows)
        encode.writeInt(data.columns)
        encode.writeCharArray2(data.pieces)
        encode.writeBooleanArray3(data.rowLines)
        encode.writeBooleanArray3(data.columnLines)
        encode.writeIntArray2(data.colors)
        encode.writeIntArray(data.colorRemains)
        encode.writeBooleanArray2(data.fills)
        encode.writeBooleanArray2(data.errors)
        encode.writeCharArray2(data.errorPieces)
        encode.writeFloat(data.pieceSize)
        encode.writeInt(data.offsetX)
        encode.writeInt(data.offsetY)
        encode.writeInt(data.colorPos)
        // Read back by readNullableValue, which consumes one presence byte and reads the array
        // only when that byte is nonzero.
        encode.writeNullableValue(data.order) {
            encode.writeByteArray(it)
        }
        encode.writeInt(data.remainNum)
        encode.writeInt(data.totalNum)
        encode.writeInt(data.errorNum)
        // Only the relative name is encoded. decodeColorByNumberData joins it to the same
        // color_by_number folder, so both sides must keep that folder name in step.
        val grayPath = "${tag}_gray.png"
        encode.writeString(grayPath)

        val filesDir = File(App.instance.filesDir.absolutePath + File.separator + "color_by_number")
        if (!filesDir.exists()) {
            filesDir.mkdirs()
        }
        val file = File(filesDir, grayPath)
        FileUtil.saveBitmapToFile(data.grayBitmap, file)
        return encode.toByteArray()
    }

    /**
     * Reads the fields in the order encodeData(ColorByNumberData, String) writes them. It then
     * passes them to the constructor by position, so the argument order must match the constructor
     * as well.
     */
    fun decodeColorByNumberData(byteArray: ByteArray): ColorByNumberData {
        val decode = MessageDecode(byteArray)
        val rows = decode.readInt()
        val columns = decode.readInt()
        val pieces = decode.readCharArray2()
        val rowLines = decode.readBooleanArray3()
        val columnLines = decode.readBooleanArray3()
        val colors = decode.readIntArray2()
        val colorRemains = decode.readIntArray()
        val fills = decode.readBooleanArray2()
        val errors = decode.readBooleanArray2()
        val errorPieces = decode.readCharArray2()
        val pieceSize = decode.readFloat()
        val offsetX = decode.readInt()
        val offsetY = decode.readInt()
        val colorPos = decode.readInt()
        val order = decode.readNullableValue { decode.readByteArray() }
        val remainNum = decode.readInt()
        val totalNum = decode.readInt()
        val errorNum = decode.readInt()
        val grayPath = decode.readString()
        val dir = File(App.instance.filesDir.absolutePath + File.separator + "color_by_number")
        val file = File(dir.absolutePath + File.separator + grayPath)
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // grayBitmap can be null even when every other field decoded.
        val grayBitmap = BitmapFactory.decodeFile(file.absolutePath)
        return ColorByNumberData(rows, columns, pieces, rowLines, columnLines,
            colors, colorRemains, fills, errors, errorPieces, pieceSize,
            offsetX, offsetY, colorPos, order, remainNum, totalNum, errorNum, grayBitmap)
    }

    /**
     * No uri is written; decodeDot2DotData gets the file path from its caller instead.
     */
    fun encodeData(data: Dot2DotData): ByteArray {
        val encode = MessageEncode()
        encode.writeNullableValue(data.lastIndexes) {
            encode.writeIntArray(it)
        }
        encode.writeInt(data.style)
        encode.writeInt(data.gradientOffset)
        return encode.toByteArray()
    }

    fun decodeDot2DotData(path: String, byteArray: ByteArray): Dot2DotData {
        val decode = MessageDecode(byteArray)
        val data = Dot2DotData()
        data.uri = Uri.fromFile(File(path))
        data.lastIndexes = decode.readNullableValue { decode.readIntArray() }
        data.style = decode.readInt()
        data.gradientOffset = decode.readInt()
        return data
    }

    /**
     * Writes three floats, then the merge keys as a size-prefixed list of ints, which is the
     * layout decodePolyArtData reads back.
     */
    fun encodeData(data: PolyPlayData): ByteArray {
        val encode = MessageEncode()
        encode.writeFloat(data.mScale)
        encode.writeFloat(data.mOffsetX)
        encode.writeFloat(data.mOffsetY)
        encode.writeList(data.mergeKeys) {
            encode.writeInt(it)
        }
        return encode.toByteArray()
    }

    fun decodePolyArtData(byteArray: ByteArray): PolyPlayData {
        val decode = MessageDecode(byteArray)
        val data = PolyPlayData()
        data.mScale = decode.readFloat()
        data.mOffsetX = decode.readFloat()
        data.mOffsetY = decode.readFloat()
        data.mergeKeys = decode.readList { decode.readInt() }
        return data
    }
}
