/*
 * Parses an SVG XML stream into a flat list of shape beans, scaled to an optional target size.
 * `parserPaintSvg` walks the pull-parser events once, in document order. A `style` block, gradient
 * definitions and the `svg` root's box size fill in state (style map, gradient map, one shared
 * `Matrix`) that later shape tags read, so these elements affect only shapes that come after them.
 * Each shape tag goes through a `create*` helper that sets a type code and gradient. Then
 * `setTextInfo` maps optional text-box attributes through the same matrix, and the shape's
 * coordinates are handed to that matrix before the bean is added.
 */
package com.zaldelia.svg.factory.factory.svg

import android.graphics.Matrix
import android.graphics.PointF
import android.text.TextUtils
import android.util.Xml
import com.zaldelia.svg.factory.model.SvgStyle
import com.zaldelia.svg.factory.model.gradient.BaseGradient
import com.zaldelia.svg.factory.model.svg.PathBean
import com.zaldelia.svg.factory.model.svg.SvgBaseBean
import com.zaldelia.svg.factory.model.svg.SvgCircleBean
import com.zaldelia.svg.factory.model.svg.SvgEllipseBean
import com.zaldelia.svg.factory.model.svg.SvgLineBean
import com.zaldelia.svg.factory.model.svg.SvgPathBean
import com.zaldelia.svg.factory.model.svg.SvgPolyLineBean
import com.zaldelia.svg.factory.model.svg.SvgPolygonBean
import com.zaldelia.utils.MatrixUtils
import java.io.InputStream
import java.util.Hashtable
import java.util.Locale
import org.xmlpull.v1.XmlPullParser

/**
 * Holds no state between calls: the style map, gradient map and matrix are created fresh inside
 * each `parserPaintSvg` call.
 */
object SimpleParserSvg {

    /**
     * Returns the beans in document order, and closes `ips` in every case. Passing
     * `Float.MIN_VALUE` for either adapter size leaves the matrix at identity, so coordinates keep
     * their document values. Parser errors and `NumberFormatException` from non-numeric attributes
     * propagate to the caller after the stream is closed.
     */
    fun parserPaintSvg(
        ips: InputStream,
        adapterWidth: Float,
        adapterHeight: Float
    ): List<SvgBaseBean> {
        val svgs = mutableListOf<SvgBaseBean>()
        var attributeValue: String
        // Stays null until a `style` tag is read, so shapes placed before it call `getGradient`
        // with a null style map.
        var style: Map<String, SvgStyle>? = null
        try {
            val parser = Xml.newPullParser()
            parser.setInput(ips, "utf-8")
            var eventType = parser.eventType
            // Gradients keyed by their `id` attribute; a later gradient with the same `id`
            // replaces the earlier one. `Hashtable` rejects null keys, which the non-empty `id`
            // checks below keep out.
            val gradientMap: MutableMap<String, BaseGradient> = Hashtable()
            // Starts as the identity matrix and is changed only in the `svg` branch. Shapes and
            // gradients read before the `svg` start tag are therefore not scaled.
            val matrix = Matrix()
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if ("style" == parser.name.lowercase(Locale.getDefault())) {
                            // `next()` consumes the event after `<style>`. Only a `TEXT` event is
                            // parsed. An empty text gives an empty map that replaces any earlier
                            // style, while any other event (e.g. an immediate end tag) leaves
                            // `style` unchanged.
                            if (parser.next() == XmlPullParser.TEXT) {
                                val styleStr: String = parser.text
                                if (!TextUtils.isEmpty(styleStr)) {
                                    style = SvgParser.parserStyleText(styleStr)
                                } else {
                                    style = Hashtable()
                                }
                            }
                        } else if ("polygon" == parser.name.lowercase(Locale.getDefault())) {
                            // A missing or unusable `points` attribute makes `parserPoint` return
                            // null, and the element is then dropped without a bean.
                            val pointsValue = parser.getAttributeValue(null, "points")
                            val point = SvgParser.parserPoint(matrix, pointsValue)
                            if (point != null) {
                                val baseGradient =
                                    SvgParser.getGradient(style, gradientMap, parser)
                                val polygonBean: SvgBaseBean =
                                    createSvgPolygonBean(baseGradient, point)
                                setTextInfo(polygonBean, matrix, parser)
                                svgs.add(polygonBean)
                            }
                        } else if ("polyline" == parser.name.lowercase(Locale.getDefault())) {
                            val pointsValue = parser.getAttributeValue(null, "points")
                            val point = SvgParser.parserPoint(matrix, pointsValue)
                            if (point != null) {
                                val baseGradient =
                                    SvgParser.getGradient(style, gradientMap, parser)
                                val polyLineBean: SvgBaseBean =
                                    createSvgPolyLineBean(baseGradient, point)
                                setTextInfo(polyLineBean, matrix, parser)
                                svgs.add(polyLineBean)
                            }
                        } else if ("line" == parser.name.lowercase(Locale.getDefault())) {
                            val lengthX1Value = parser.getAttributeValue(null, "x1")
                            val lengthY1Value = parser.getAttributeValue(null, "y1")
                            val lengthX2Value = parser.getAttributeValue(null, "x2")
                            val lengthY2Value = parser.getAttributeValue(null, "y2")
                            // All four endpoints are required; a line missing any of them is
                            // skipped rather than defaulted to 0.
                            if (!TextUtils.isEmpty(lengthX1Value) && !TextUtils.isEmpty(
                                    lengthY1Value
                                ) && !TextUtils.isEmpty(lengthX2Value)
                                && !TextUtils.isEmpty(lengthY2Value)
                            ) {
                                val baseGradient =
                                    SvgParser.getGradient(style, gradientMap, parser)
                                // Endpoints are mapped in place by the adapter matrix, then passed
                                // as strings and parsed back in `createSvgLineBean`. With a scale
                                // of 2, x1 "10" becomes 20f, then "20.0", then 20f again.
                                val point1 =
                                    floatArrayOf(lengthX1Value.toFloat(), lengthY1Value.toFloat())
                                val point2 =
                                    floatArrayOf(lengthX2Value.toFloat(), lengthY2Value.toFloat())
                                matrix.mapPoints(point1)
                                matrix.mapPoints(point2)
                                val lineBean: SvgBaseBean = createSvgLineBean(
                                    point1[0].toString(),
                                    point1[1].toString(),
                                    point2[0].toString(),
                                    point2[1].toString(),
                                    baseGradient
                                )
                                // `setTextInfo` gets the matrix separately, because the text point
                                // is mapped on its own and is not part of the line's coordinates.
                                setTextInfo(lineBean, matrix, parser)
                                svgs.add(lineBean)
                            }
                        } else if ("path".equals(parser.name, true)) {
                            // Turning a missing `d` into an empty string lets the single `isEmpty`
                            // check skip both missing and blank paths.
                            attributeValue = parser.getAttributeValue(null, "d") ?: ""
                            if (!TextUtils.isEmpty(attributeValue)) {
                                val pathList = SvgParser.parserPath(attributeValue)
                                val baseGradient =
                                    SvgParser.getGradient(style, gradientMap, parser)
                                val svgBaseBean: SvgBaseBean = createPath(baseGradient, pathList)
                                // Text info is set first, then the path is transformed. The text
                                // point is mapped inside `setTextInfo`, so it is not transformed
                                // twice.
                                setTextInfo(svgBaseBean, matrix, parser)
                                (svgBaseBean as SvgPathBean).path.transform(matrix)
                                svgs.add(svgBaseBean)
                            }
                        } else if ("circle" == parser.name.lowercase(Locale.getDefault())) {
                            val cxValue = parser.getAttributeValue(null, "cx")
                            val cyValue = parser.getAttributeValue(null, "cy")
                            val rValue = parser.getAttributeValue(null, "r")
                            // The radius must be present and not the exact string "0"; other
                            // spellings of zero, such as "0.0", still pass this check.
                            if (!TextUtils.isEmpty(cxValue) && !TextUtils.isEmpty(cyValue)
                                && !TextUtils.isEmpty(rValue) && rValue != "0"
                            ) {
                                val baseGradient =
                                    SvgParser.getGradient(style, gradientMap, parser)
                                val svgBaseBean: SvgBaseBean =
                                    createCircle(cxValue, cyValue, rValue, baseGradient)
                                setTextInfo(svgBaseBean, matrix, parser)
                                (svgBaseBean as SvgCircleBean).path.transform(matrix)
                                svgs.add(svgBaseBean)
                            }
                        } else if ("ellipse".equals(parser.name, true)) {
                            val cxValue = parser.getAttributeValue(null, "cx")
                            val cyValue = parser.getAttributeValue(null, "cy")
                            val rxValue = parser.getAttributeValue(null, "rx")
                            val ryValue = parser.getAttributeValue(null, "ry")
                            if (!TextUtils.isEmpty(cxValue) && !TextUtils.isEmpty(
                                    cyValue
                                ) && !TextUtils.isEmpty(
                                    rxValue
                                ) && !TextUtils.isEmpty(ryValue)
                            ) {
                                val baseGradient =
                                    SvgParser.getGradient(style, gradientMap, parser)
                                var svgBaseBean: SvgBaseBean =
                                    createEllipseBean(cxValue, cyValue, rxValue, ryValue, baseGradient)
                                // With a `transform` attribute, the ellipse is converted by
                                // `ellipseToPath` into a path bean carrying that transform,
                                // replacing the ellipse bean. Without it, the `SvgEllipseBean` is
                                // kept. Either way, the adapter matrix is applied afterwards, so
                                // the element's own transform acts before the scaling.
                                val trans = parser.getAttributeValue(null, "transform")
                                if (trans != null) {
                                    val pathList: List<PathBean> = SvgParser.ellipseToPath(
                                        SvgParser.getMatrix(trans),
                                        svgBaseBean as SvgEllipseBean
                                    )
                                    svgBaseBean = createPath(baseGradient, pathList)
                                }
                                setTextInfo(svgBaseBean, matrix, parser)
                                svgBaseBean.path.transform(matrix)
                                svgs.add(svgBaseBean)
                            }
                        } else if ("rect".equals(parser.name, true)) {
                            val xValue = parser.getAttributeValue(null, "x")
                            val yValue = parser.getAttributeValue(null, "y")
                            val widthValue = parser.getAttributeValue(null, "width")
                            val heightValue = parser.getAttributeValue(null, "height")
                            // Width and height are required, while `x` and `y` default to 0 when
                            // absent or empty.
                            if (!TextUtils.isEmpty(widthValue) && !TextUtils.isEmpty(
                                    heightValue
                                )
                            ) {
                                val xF = (if (TextUtils.isEmpty(xValue)) "0" else xValue).toFloat()
                                val yF = (if (TextUtils.isEmpty(yValue)) "0" else yValue).toFloat()
                                val widthF = widthValue.toFloat()
                                val heightF = heightValue.toFloat()
                                // Corners in order top-left, top-right, bottom-right, bottom-left.
                                // For x=10, y=5, width=20, height=8 this gives (10,5), (30,5),
                                // (30,13), (10,13).
                                val point = floatArrayOf(
                                    xF,
                                    yF,
                                    xF + widthF,
                                    yF,
                                    xF + widthF,
                                    yF + heightF,
                                    xF,
                                    yF + heightF
                                )
                                val baseGradient =
                                    SvgParser.getGradient(style, gradientMap, parser)
                                val trans = parser.getAttributeValue(null, "transform")
                                // The rect's own `transform` moves the corner points before the
                                // polygon is built. The adapter matrix is applied later to the
                                // built path, so the order is element transform first, then
                                // scaling.
                                if (!TextUtils.isEmpty(trans)) {
                                    val transform = SvgParser.getMatrix(trans)
                                    transform.mapPoints(point)
                                }
                                val rectBean: SvgBaseBean = createSvgPolygonBean(baseGradient, point)
                                setTextInfo(rectBean, matrix, parser)
                                (rectBean as SvgPolygonBean).path.transform(matrix)
                                svgs.add(rectBean)
                            }
                        } else if ("linearGradient".equals(parser.name, true)) {
                            val id = parser.getAttributeValue(null, "id")
                            if (!TextUtils.isEmpty(id)) {
                                // The gradient is built with the matrix as it stands now, so a
                                // gradient defined before the `svg` tag sees only the identity
                                // matrix.
                                val gradient = SvgParser.createLinearGradient(parser, matrix)
                                gradientMap[id] = gradient
                            }
                        } else if ("radialGradient".equals(parser.name, true)) {
                            val id = parser.getAttributeValue(null, "id")
                            if (!TextUtils.isEmpty(id)) {
                                val gradient = SvgParser.createRadialGradient(parser, matrix)
                                gradientMap[id] = gradient
                            }
                        } else if ("svg" == parser.name.lowercase(Locale.getDefault())) {
                            val boxSize = SvgParser.parserSvgBoxSize(parser)
                            // `Float.MIN_VALUE` is the marker for "no target size". Scaling is
                            // also skipped when `parserSvgBoxSize` finds no box size.
                            if (boxSize != null && adapterWidth != Float.MIN_VALUE && adapterHeight != Float.MIN_VALUE) {
                                MatrixUtils.setAdapterMatrix(
                                    matrix,
                                    boxSize,
                                    adapterWidth,
                                    adapterHeight
                                )
                            }
                        }
                    }
                }
                // Advances past the current event; events other than `START_TAG`, and start tags
                // not named above, are ignored.
                eventType = parser.next()
            }
        } finally {
            ips.close()
        }
        return svgs
    }

    /**
     * Reads the optional text-box attributes `ewtx`, `ewty` and `ewtw`, and applies them only when
     * all three are non-empty. The `and` operator evaluates every check with no short-circuit,
     * which is harmless here because each is a plain emptiness test.
     */
    private fun setTextInfo(svgBaseBean: SvgBaseBean, matrix: Matrix, parser: XmlPullParser) {
        val ewtx = parser.getAttributeValue(null, "ewtx")
        val ewty = parser.getAttributeValue(null, "ewty")
        val ewtw = parser.getAttributeValue(null, "ewtw")
        if (!TextUtils.isEmpty(ewtx) and !TextUtils.isEmpty(ewty) and !TextUtils.isEmpty(ewtw)) {
            // The text width is scaled by the factor `MatrixUtils.getMatrixValue` returns for
            // index 4. For example, `ewtw` 100 with a factor of 0.5 gives a maximum width of 50.
            val matrixValue = MatrixUtils.getMatrixValue(matrix, 4)
            svgBaseBean.setTextMaxWidth(ewtw.toFloat() * matrixValue)
            // The text anchor goes through the same adapter matrix as the shapes, so it stays
            // aligned with them after scaling.
            val point = floatArrayOf(ewtx.toFloat(), ewty.toFloat())
            matrix.mapPoints(point)
            svgBaseBean.createGCenterPoint(PointF(point[0], point[1]))
        }
    }

    /**
     * Builds a closed-shape bean from a flat x,y coordinate array; it is used both for `polygon`
     * tags and for the four rect corners. The `svgType` codes set by these helpers ("xpg", "xpl",
     * "xl", "xp", "xe", "xc") tell the bean kinds apart.
     */
    private fun createSvgPolygonBean(
        gradient: BaseGradient,
        point: FloatArray
    ) : SvgPolygonBean {
        val bean = SvgPolygonBean()
        bean.svgType = "xpg"
        bean.baseGradient = gradient
        bean.createPath(point)
        return bean
    }

    /**
     * Same as the polygon helper, but produces an `SvgPolyLineBean` for `polyline` tags.
     */
    private fun createSvgPolyLineBean(
        gradient: BaseGradient,
        point: FloatArray
    ) : SvgPolyLineBean {
        val bean = SvgPolyLineBean()
        bean.svgType = "xpl"
        bean.baseGradient = gradient
        bean.createPath(point)
        return bean
    }

    /**
     * Takes already-mapped coordinates as strings and parses them back to floats. A non-numeric
     * value would throw here, but the callers always pass strings produced by `Float.toString`.
     */
    private fun createSvgLineBean(
        x1: String, y1: String,
        x2: String, y2: String,
        gradient: BaseGradient
    ) : SvgLineBean {
        val lineBean = SvgLineBean()
        lineBean.svgType = "xl"
        lineBean.setLineValue(
            x1.toFloat(), y1.toFloat(),
            x2.toFloat(), y2.toFloat()
        )
        lineBean.baseGradient = gradient
        return lineBean
    }

    /**
     * Wraps parsed path segments in an `SvgPathBean`. It is used both for `path` tags and for
     * ellipses that carry a `transform`; unlike the other helpers, it sets the gradient through a
     * setter call.
     */
    private fun createPath(
        gradient: BaseGradient,
        pathList: List<PathBean>
    ): SvgPathBean {
        val bean = SvgPathBean()
        bean.svgType = "xp"
        bean.setBaseGradient(gradient)
        bean.setPathList(pathList)
        return bean
    }

    /**
     * Builds an ellipse bean from untransformed attribute values; the caller may later replace it
     * with a path built from the same values.
     */
    private fun createEllipseBean(
        cxValue: String, cyValue: String,
        rxValue: String, ryValue: String,
        gradient: BaseGradient
    ): SvgEllipseBean {
        val bean = SvgEllipseBean()
        bean.svgType = "xe"
        bean.setEllipseValue(
            cxValue.toFloat(),
            cyValue.toFloat(),
            rxValue.toFloat(),
            ryValue.toFloat()
        )
        bean.baseGradient = gradient
        return bean
    }

    /**
     * Builds a circle bean from the untransformed center and radius; the caller transforms its
     * path with the adapter matrix afterwards.
     */
    private fun createCircle(
        cxValue: String,
        cyValue: String,
        rValue: String,
        gradient: BaseGradient
    ): SvgCircleBean {
        val bean = SvgCircleBean()
        bean.svgType = "xc"
        bean.baseGradient = gradient
        bean.setCircleValue(
            cxValue.toFloat(),
            cyValue.toFloat(), rValue.toFloat()
        )
        return bean
    }
}
