/*
 * Rewrites an SVG file element by element, giving each shape a fill colour sampled from a bitmap
 * and writing the sample point as extra attributes. createPaintToFile drives a pull parser over
 * the source and mirrors each start and end tag to an XmlSerializer. The svg root sets up a scale
 * matrix and a scratch canvas that every later shape branch depends on. Each shape becomes a
 * geometry bean, and addSvgBeanPaint asks SvgParser for a point on it, maps that point into the
 * bitmap and reads the pixel there, while the attribute helpers copy source attributes minus the
 * ones written here. Text content is never copied, and self-closing polyline and line elements are
 * left out of the output.
 */
package com.zaldelia.svg.factory.utils.svg.paint

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.text.TextUtils
import android.util.Xml
import com.zaldelia.svg.factory.factory.svg.SvgParser
import com.zaldelia.svg.factory.model.svg.SvgBaseBean
import com.zaldelia.svg.factory.model.svg.SvgCircleBean
import com.zaldelia.svg.factory.model.svg.SvgEllipseBean
import com.zaldelia.svg.factory.utils.svg.CalUtil
import com.zaldelia.utils.LogUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlSerializer

/**
 * Holds no fields; all working state lives in locals of createPaintToFile and is passed explicitly
 * to the private helpers.
 */
object PaintSvgParerUtil {

    /**
     * 取色
     */
    fun createPaintToFile(
        srcPath: String, outPath: String,
        colorBitmap: Bitmap
    ): Boolean {
        // Returns true only when the whole document was read and written. A parse, missing-file or
        // I/O error is logged with srcPath and gives false, while other exceptions, such as
        // NullPointerException or NumberFormatException, propagate to the caller.
        try {
            val srcFile = File(srcPath)
            val inputStream: InputStream = FileInputStream(srcFile)
            val outFile = File(outPath)
            // Opening the output creates or truncates outPath before any parsing starts, so the
            // file is replaced even if parsing later fails.
            val outputStream: OutputStream = FileOutputStream(outFile)
            val outPutSerializer: XmlSerializer = Xml.newSerializer()
            outPutSerializer.setOutput(outputStream, "UTF-8")
            outPutSerializer.startDocument("UTF-8", true)

            val parser: XmlPullParser = Xml.newPullParser()
            parser.setInput(inputStream, "utf-8")
            var type = parser.eventType
            // Receives every bean passed to addSvgBeanPaint, in document order.
            val svgBaseBeanList: MutableList<SvgBaseBean> = ArrayList()
            // Both stay null until an svg start tag with a readable box size is seen, and each
            // shape branch asserts them non-null. A shape before that point therefore throws
            // NullPointerException.
            var paintBitmap: Bitmap? = null
            var paintCanvas: Canvas? = null
            // 图片的缩放比
            var imgMatrix = Matrix()
            // 解析 polygon 点时使用的 matrix
            var pointMatrix = Matrix()
            // Every branch except polyline and line falls through to parser.next() at the bottom;
            // those two advance the parser themselves and continue.
            while (type != XmlPullParser.END_DOCUMENT) {
                when (type) {
                    XmlPullParser.START_TAG -> {
                        // polyline 和 line 标签直接跳到下一个事件
                        if ("polyline" == parser.name.lowercase(Locale.getDefault())) {
                            // For a self-closing element the parser reports START_TAG then
                            // END_TAG, so this next() consumes the end tag and no unmatched endTag
                            // reaches the serializer. The second next() fetches the following
                            // event, which the loop then handles without another advance.
                            parser.next()
                            type = parser.next()
                            continue
                        } else if ("line" == parser.name.lowercase(Locale.getDefault())) {
                            parser.next()
                            type = parser.next()
                            continue
                        }
                        // Gradient start tags are opened in their own branches below, before
                        // their attributes are copied.
                        if (!"linearGradient".equals(
                                parser.name, ignoreCase = true
                            ) && !"radialGradient".equals(
                                parser.name, ignoreCase = true
                            )
                        ) {
                            // The newline is written as text before startTag because attributes
                            // may only be added directly after a start tag, and every branch below
                            // adds them right away.
                            outPutSerializer.text("\n")
                            outPutSerializer.startTag(null, parser.name)
                        }
                        // style 标签：复制属性后跳过其内容
                        if ("style" == parser.name.lowercase(Locale.getDefault())) {
                            addXMLAttribute(outPutSerializer, parser)
                            // For a style element with text content, this consumes that text and
                            // the bottom next() then reaches its END_TAG.
                            parser.next()
                        } else if ("polygon" == parser.name.lowercase(
                                Locale.getDefault()
                            )
                        ) {
                            // pointMatrix is never changed from identity, so points are parsed as
                            // written. If parserPoint returns null, the polygon tag is written
                            // with no attributes at all.
                            val pointsStr = parser.getAttributeValue(null, "points")
                            val points = SvgParser.parserPoint(pointMatrix, pointsStr)
                            if (points != null) {
                                val polygon = SvgParser.createSvgPolygonBean(0, null, points)
                                addSvgBeanPaint(
                                    polygon,
                                    paintCanvas!!,
                                    paintBitmap!!,
                                    outPutSerializer,
                                    parser,
                                    colorBitmap,
                                    imgMatrix,
                                    svgBaseBeanList
                                )
                            }
                        } else if ("path".equals(parser.name, ignoreCase = true)) {
                            // A path whose d is missing or empty is likewise written as a bare tag
                            // with no attributes.
                            val pathStr = parser.getAttributeValue(null, "d")
                            if (!TextUtils.isEmpty(pathStr)) {
                                val path: SvgBaseBean =
                                    SvgParser.createPath(0, null, SvgParser.parserPath(pathStr))
                                addSvgBeanPaint(
                                    path,
                                    paintCanvas!!,
                                    paintBitmap!!,
                                    outPutSerializer,
                                    parser,
                                    colorBitmap,
                                    imgMatrix,
                                    svgBaseBeanList
                                )
                            }
                        } else if ("circle" == parser.name.lowercase(Locale.getDefault())) {
                            val cxStr = parser.getAttributeValue(null, "cx")
                            val cyStr = parser.getAttributeValue(null, "cy")
                            val rStr = parser.getAttributeValue(null, "r")
                            // All three of cx, cy and r must be present; otherwise the circle tag
                            // is written without any attributes, colour or sample point.
                            if (!TextUtils.isEmpty(cxStr)
                                && !TextUtils.isEmpty(cyStr)
                                && !TextUtils.isEmpty(rStr)
                            ) {
                                val circle: SvgCircleBean =
                                    SvgParser.createCircle(0, cxStr, cyStr, rStr, null)
                                addSvgBeanPaint(
                                    circle,
                                    paintCanvas!!,
                                    paintBitmap!!,
                                    outPutSerializer,
                                    parser,
                                    colorBitmap,
                                    imgMatrix,
                                    svgBaseBeanList
                                )
                            }
                        } else if ("ellipse".equals(parser.name, ignoreCase = true)) {
                            val cxStr = parser.getAttributeValue(null, "cx")
                            val cyStr = parser.getAttributeValue(null, "cy")
                            val rxStr = parser.getAttributeValue(null, "rx")
                            val ryStr = parser.getAttributeValue(null, "ry")
                            if (!TextUtils.isEmpty(cxStr)
                                && !TextUtils.isEmpty(cyStr)
                                && !TextUtils.isEmpty(rxStr)
                                && !TextUtils.isEmpty(ryStr)
                            ) {
                                val ellipse: SvgBaseBean =
                                    SvgParser.createEllipseBean(0, cxStr, cyStr, rxStr, ryStr, null)
                                // The transform only shapes the geometry used to find the sample
                                // point. The attribute itself is still copied unchanged by
                                // addShapeAttribute, so the output keeps it.
                                val transform = parser.getAttributeValue(null, "transform")
                                if (transform != null) {
                                    val matrix: Matrix = SvgParser.getMatrix(transform)
                                    val path: SvgBaseBean = SvgParser.createPath(
                                        0, null,
                                        SvgParser.ellipseToPath(matrix, ellipse as SvgEllipseBean)
                                    )
                                    addSvgBeanPaint(
                                        path,
                                        paintCanvas!!,
                                        paintBitmap!!,
                                        outPutSerializer,
                                        parser,
                                        colorBitmap,
                                        imgMatrix,
                                        svgBaseBeanList
                                    )
                                } else {
                                    addSvgBeanPaint(
                                        ellipse,
                                        paintCanvas!!,
                                        paintBitmap!!,
                                        outPutSerializer,
                                        parser,
                                        colorBitmap,
                                        imgMatrix,
                                        svgBaseBeanList
                                    )
                                }
                            }
                        } else if ("rect".equals(parser.name, ignoreCase = true)) {
                            val xStr = parser.getAttributeValue(null, "x")
                            val yStr = parser.getAttributeValue(null, "y")
                            val widthStr = parser.getAttributeValue(null, "width")
                            val heightStr = parser.getAttributeValue(null, "height")
                            // x and y default to 0, but width and height are required. Values are
                            // parsed with toFloat, so a number with a unit suffix throws
                            // NumberFormatException, which none of the catch blocks here take.
                            if (!TextUtils.isEmpty(widthStr) && !TextUtils.isEmpty(heightStr)) {
                                val x: Float =
                                    ((if (TextUtils.isEmpty(xStr)) "0" else xStr)?.toFloat() ?: 0f)
                                val y: Float =
                                    ((if (TextUtils.isEmpty(yStr)) "0" else yStr)?.toFloat() ?: 0f)
                                val width = widthStr?.toFloat() ?: 0f
                                val height = heightStr?.toFloat() ?: 0f
                                // The corners run top-left, top-right, bottom-right, bottom-left.
                                // For example, x=10, y=20, width=30, height=40 gives 10,20, 40,20,
                                // 40,60, 10,60.
                                val rectPoint = floatArrayOf(
                                    x, y, x + width, y, x + width, y + height, x,
                                    y + height
                                )
                                val transform = parser.getAttributeValue(null, "transform")
                                if (!TextUtils.isEmpty(transform)) {
                                    val matrix: Matrix = SvgParser.getMatrix(transform)
                                    // Mapping the corners in place puts the polygon where the
                                    // transformed rect is drawn, so a rotated rect stays a
                                    // four-point polygon rather than an axis-aligned box.
                                    matrix.mapPoints(rectPoint)
                                }
                                val polygon: SvgBaseBean =
                                    SvgParser.createSvgPolygonBean(0, null, rectPoint)
                                addSvgBeanPaint(
                                    polygon,
                                    paintCanvas!!,
                                    paintBitmap!!,
                                    outPutSerializer,
                                    parser,
                                    colorBitmap,
                                    imgMatrix,
                                    svgBaseBeanList
                                )
                            }
                        } else if ("linearGradient".equals(
                                parser.name, ignoreCase = true
                            )
                        ) {
                            // This branch writes the start tag itself because the generic startTag
                            // call above excludes both gradient names; the attributes are then
                            // copied as for any other element.
                            outPutSerializer.text("\n")
                            outPutSerializer.startTag(null, parser.name)
                            addXMLAttribute(outPutSerializer, parser)
                        } else if ("radialGradient".equals(
                                parser.name, ignoreCase = true
                            )
                        ) {
                            outPutSerializer.text("\n")
                            outPutSerializer.startTag(null, parser.name)
                            addXMLAttribute(outPutSerializer, parser)
                        } else if ("svg" == parser.name.lowercase(Locale.getDefault())) {
                            // These namespace values are written first, and addXMLAttribute then
                            // skips the source's xmlns and xlink, so each name appears only once.
                            outPutSerializer.attribute(
                                null, "xmlns",
                                "http://www.w3.org/2000/svg"
                            )
                            outPutSerializer.attribute(
                                null, "xlink", "http://www.w3.org/1999/xlink"
                            )
                            addXMLAttribute(outPutSerializer, parser)
                            SvgParser.parserSvgBoxSize(parser)
                                ?.let {
                                    val imgPixelWidth = colorBitmap.width
                                    val imgPixelHeight = colorBitmap.height
                                    // The scale maps box units to colorBitmap pixels. For example,
                                    // a 1000x500 bitmap with a 200x100 box gives 5 on both axes,
                                    // so box point (40, 12) samples pixel (200, 60).
                                    val widthScale: Float = imgPixelWidth / it[0]
                                    val heightScale: Float = imgPixelHeight / it[1]
                                    imgMatrix.setScale(widthScale, heightScale)
                                    // This fixed 500x500 surface is handed to getPaintTextCenter
                                    // for every shape. A later svg tag with a box size assigns a
                                    // fresh one.
                                    paintBitmap =
                                        Bitmap.createBitmap(500, 500, Bitmap.Config.RGB_565)
                                    paintCanvas = Canvas(paintBitmap!!)
                                }
                        } else {
                            // Any other element keeps all its attributes except the sample-point
                            // and namespace ones.
                            addXMLAttribute(outPutSerializer, parser)
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        // This also closes the svg root and gradients; the end tags of
                        // self-closing polyline and line never reach it because they were consumed
                        // above.
                        outPutSerializer.endTag(null, parser.name)
                        outPutSerializer.text("\n")
                    }
                }
                type = parser.next()
            }
            inputStream.close()
            // endDocument and flush push any buffered output into outputStream before that stream
            // is closed.
            outPutSerializer.endDocument()
            outPutSerializer.flush()
            outputStream.flush()
            outputStream.close()

            // Only the scratch bitmap created here is recycled; colorBitmap belongs to the caller
            // and is left untouched.
            if (paintBitmap != null && !paintBitmap!!.isRecycled) {
                paintBitmap!!.recycle()
            }
            return true
        } catch (e: XmlPullParserException) {
            LogUtils.err(
                "XmlPullParserException createIosSvgToFile", srcPath,
                e.message, e.toString()
            )
        } catch (e: FileNotFoundException) {
            LogUtils.err(
                "FileNotFoundException createIosSvgToFile", srcPath,
                e.message, e.toString()
            )
        } catch (e: IOException) {
            LogUtils.err(
                "IOException createIosSvgToFile", srcPath,
                e.message, e.toString()
            )
        }
        return false
    }

    /**
     * Writes the per-shape attributes after the start tag the caller just emitted: first the
     * sample point if found, then the copied source attributes, then the sampled fill. It must run
     * before any text or child tag is serialized.
     */
    private fun addSvgBeanPaint(
        svgBean: SvgBaseBean, paintCanvas: Canvas, paintBitmap: Bitmap,
        outPutSerializer: XmlSerializer, parser: XmlPullParser,
        colorBitmap: Bitmap, imgMatrix: Matrix,
        svgBaseBeanList: MutableList<SvgBaseBean>
    ) {
        // textC holds x and y at indices 0 and 1 in the box's units, plus a third value at index
        // 2; all three are written out by addTextValue.
        val textC = SvgParser.getPaintTextCenter(paintCanvas, paintBitmap, svgBean)
        val color: Int =
            if (textC != null
            ) {
                val colorPoint = FloatArray(2)
                imgMatrix.mapPoints(
                    colorPoint, floatArrayOf(
                        textC[0], textC[1]
                    )
                )
                // Mapped coordinates are truncated toward zero, so 61.9 reads pixel 61.
                // Bitmap.getPixel throws IllegalArgumentException for a point outside colorBitmap,
                // and createPaintToFile does not catch that.
                colorBitmap.getPixel(
                    colorPoint[0].toInt(), colorPoint[1].toInt()
                )
            } else {
                // 取不到文字中心点时取黑色
                Color.BLACK
            }
        // The ewtx, ewty and ewtw attributes are written before the source attributes, and
        // addShapeAttribute drops any stale copies from the input, so each shape ends up with one
        // fresh set.
        if (textC != null) {
            addTextValue(outPutSerializer, textC)
        }
        // The bean is recorded whether or not a centre was found.
        svgBaseBeanList.add(svgBean)
        // The source attributes are copied here without their fill; the sampled colour from
        // addColorValue is the only fill.
        addShapeAttribute(outPutSerializer, parser)
        addColorValue(outPutSerializer, color)
    }

    private fun addTextValue(
        outPutSerializer: XmlSerializer,
        textC: FloatArray
    ) {
        // Values use the float's string form, so 12.5f is written as 12.5 and 1.0E-5f as 1.0E-5.
        outPutSerializer.attribute(null, "ewtx", java.lang.String.valueOf(textC[0]))
        outPutSerializer.attribute(null, "ewty", java.lang.String.valueOf(textC[1]))
        outPutSerializer.attribute(null, "ewtw", java.lang.String.valueOf(textC[2]))
    }

    private fun addColorValue(
        outPutSerializer: XmlSerializer,
        color: Int
    ) {
        // Only an ARGB value of exactly zero counts as transparent. A pixel of 0x00FF0000 has zero
        // alpha but is not Color.TRANSPARENT, so it is written as a hex colour.
        if (color == Color.TRANSPARENT) {
            outPutSerializer.attribute(
                null, "fill",
                "none"
            )
        } else {
            outPutSerializer.attribute(
                null, "fill",
                CalUtil.intToStringHex(color, false)
            )
        }
    }

    /**
     * Copies the current tag's attributes in source order, skipping the sample-point attributes
     * and the namespace pair the svg branch writes itself. Each value is looked up by name with a
     * null namespace rather than by index i.
     */
    private fun addXMLAttribute(outPutSerializer: XmlSerializer, parser: XmlPullParser) {
        val attrCount: Int = parser.attributeCount
        for (i in 0 until attrCount) {
            val key: String = parser.getAttributeName(i)
            if ("ewtx" == key
                || "ewty" == key
                || "ewtw" == key
                || "xmlns" == key
                || "xlink" == key
            ) continue
            outPutSerializer.attribute(null, key, parser.getAttributeValue(null, key))
        }
    }

    /**
     * Applies the same skip list as addXMLAttribute plus fill, and is used only for shape tags.
     */
    private fun addShapeAttribute(outPutSerializer: XmlSerializer, parser: XmlPullParser) {
        for (i in 0 until parser.attributeCount) {
            val key: String = parser.getAttributeName(i)
            if ("fill" == key || "ewtx" == key || "ewty" == key || "ewtw" == key
                || "xmlns" == key || "xlink" == key
            ) continue
            outPutSerializer.attribute(null, key, parser.getAttributeValue(null, key))
        }
    }
}
