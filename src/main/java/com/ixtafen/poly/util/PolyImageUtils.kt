/*
 * Renders SVG shape data read from JSON files into bitmaps: grayscale previews, either returned or
 * written as PNG through a caller's canvas, and share images that highlight merged shapes. Each
 * entry point reads the file and builds a fit matrix from its boxSize with
 * MatrixUtils.setAdapterMatrix. It then parses the svg string through that matrix with
 * SvgParserUtils.parserSvg and passes the SvgBaseBean shapes to a private drawing helper. The
 * preview helpers fill a spaced subset of shapes in gray and outline every shape in black. The
 * share path draws only keys from PolyPlayData.mergeKeys in color, with shadows. Every call builds
 * its own Paint and Matrix, so the object holds no mutable state.
 */
package com.ixtafen.poly.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.text.TextUtils

import com.ixtafen.poly.constant.GameConstant
import com.ixtafen.poly.model.PolyPlayData
import com.zaldelia.svg.factory.model.svg.SvgBaseBean
import com.zaldelia.svg.factory.utils.svg.DrawGradientUtils
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.MatrixUtils
import com.zaldelia.utils.ThumbnailUtil

import org.json.JSONException
import org.json.JSONObject

object PolyImageUtils {
    /**
     * Passed to setPaintShader in the shadow pass of drawThumbnail; 153 is 60% of 255.
     */
    private const val SHADOW_ALPHA = 153

    /**
     * JSONException from a missing key or bad content propagates to the caller here, unlike the
     * canvas overload, which returns false.
     */
    fun createPreviewImage(srcPath: String, width: Float, height: Float): Bitmap? {
        val bitmap: Bitmap
        val content = FileUtils.readFile(srcPath)
        val jSONObject = JSONObject(content)
        val jsonToBoxSize =
            SvgParserUtils.jsonToBoxSize(jSONObject.getString("boxSize"), width, height)
        val matrix = Matrix()
        MatrixUtils.setAdapterMatrix(matrix, jsonToBoxSize, width, height)
        bitmap = createSvgStuImage(
            SvgParserUtils.parserSvg(
                jSONObject.getInt("version"),
                jSONObject.getString("svg"),
                matrix
            ).values.toMutableList(), matrix, width.toInt(), height.toInt()
        )
        return bitmap
    }

    /**
     * Shapes are drawn in list order, so the outlines of later paths overlap the fills of earlier
     * ones.
     */
    private fun createSvgStuImage(
        allList: MutableList<SvgBaseBean>,
        matrix: Matrix,
        bitmapWidth: Int,
        bitmapHeight: Int
    ): Bitmap {
        // Width and height were truncated by toInt, so each must be at least 1 or createBitmap
        // throws.
        val createBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(createBitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.isFilterBitmap = true
        canvas.drawFilter = PaintFlagsDrawFilter(
            0,
            Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG
        )
        paint.style = Paint.Style.FILL
        paint.strokeWidth = GameConstant.getLineWidth(
            createBitmap.width,
            createBitmap.height
        )
        val colorMatrix = ColorMatrix()
        colorMatrix.setSaturation(0f)
        // The list size cancels out, so i is 2 below 50 paths, 3 below 100, and 5 otherwise (or 4
        // if float rounding lands just under 5). With an empty list i becomes 0 from NaN, but the
        // loop then never evaluates the modulo.
        val i: Int
        if (allList.size < 50) {
            i = (allList.size.toFloat() / (allList.size.toFloat() * 0.4f)).toInt()
        } else if (allList.size < 100) {
            i = (allList.size.toFloat() / (allList.size.toFloat() * 0.3f)).toInt()
        } else {
            i = (allList.size.toFloat() / (allList.size.toFloat() * 0.2f)).toInt()
        }
        var index = 0
        val it: Iterator<SvgBaseBean> = allList.iterator()
        while (it.hasNext()) {
            val next = it.next()
            // Fills every i-th path starting at index 0. For example, with 60 paths i is 3, so
            // indices 0, 3, 6 and so on are filled in gray.
            if (index % i == 0) {
                paint.style = Paint.Style.FILL
                paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
                DrawGradientUtils.setPaintShader(matrix, paint, next.baseGradient, 91)
                canvas.drawPath(next.path, paint)
            }
            // The filter and shader are cleared so the outline uses plain black; the next filled
            // path sets them again.
            paint.colorFilter = null
            paint.shader = null
            paint.style = Paint.Style.STROKE
            paint.color = Color.BLACK
            canvas.drawPath(next.path, paint)
            index++
        }
        // Empties only the copy made by toMutableList, not the map returned by parserSvg.
        allList.clear()
        return createBitmap
    }

    /**
     * The canvas must draw into bitmap, because bitmap is what gets saved to desPath.
     */
    fun createPreviewImage(
        srcPath: String,
        desPath: String,
        canvas: Canvas,
        bitmap: Bitmap,
        width: Float,
        height: Float
    ): Boolean {
        // Only JSONException is turned into false; any other exception from reading or writing
        // still propagates.
        try {
            val content = FileUtils.readFile(srcPath)
            val jSONObject = JSONObject(content)
            val jsonToBoxSize =
                SvgParserUtils.jsonToBoxSize(jSONObject.getString("boxSize"), width, height)
            val matrix = Matrix()
            MatrixUtils.setAdapterMatrix(matrix, jsonToBoxSize, width, height)
            createSvgStuImage(
                SvgParserUtils.parserSvg(
                    jSONObject.getInt("version"),
                    jSONObject.getString("svg"),
                    matrix
                ).values.toMutableList(), canvas, bitmap, matrix, desPath
            )
            return true
        } catch (e: JSONException) {
            return false
        }
    }

    private fun createSvgStuImage(
        allList: MutableList<SvgBaseBean>,
        canvas: Canvas,
        bitmap: Bitmap,
        matrix: Matrix,
        desPath: String
    ) {
        // CLEAR mode wipes earlier contents of the reused bitmap to transparent, so previous
        // previews do not show through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.isFilterBitmap = true

        canvas.drawFilter = PaintFlagsDrawFilter(
            0,
            Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG
        )
        paint.style = Paint.Style.FILL

        // 设置画笔宽度

        paint.strokeWidth = GameConstant.getLineWidth(
            bitmap.width,
            bitmap.height
        )

        // 设置量色处理
        val colorMatrix = ColorMatrix()
        // 完全灰色
        colorMatrix.setSaturation(0f)

        val i: Int
        if (allList.size < 50) {
            i = (allList.size.toFloat() / (allList.size.toFloat() * 0.4f)).toInt()
        } else if (allList.size < 100) {
            i = (allList.size.toFloat() / (allList.size.toFloat() * 0.3f)).toInt()
        } else {
            i = (allList.size.toFloat() / (allList.size.toFloat() * 0.2f)).toInt()
        }
        var index = 0
        val it: Iterator<SvgBaseBean> = allList.iterator()
        while (it.hasNext()) {
            val next = it.next()
            if (index % i == 0) {
                paint.style = Paint.Style.FILL
                paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
                DrawGradientUtils.setPaintShader(matrix, paint, next.baseGradient, 91)
                canvas.drawPath(next.path, paint)
            }
            paint.colorFilter = null
            paint.shader = null
            paint.style = Paint.Style.STROKE
            paint.color = Color.BLACK
            canvas.drawPath(next.path, paint)
            index++
        }
        // PNG is lossless, so the quality value 100 has no effect on the output.
        ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.PNG, 100, desPath)
        allList.clear()
    }

    /**
     * Returns false when svgPath is empty, the JSON has no "svg" key, or the JSON is malformed.
     * Otherwise it writes the PNG to dstPath and returns true.
     */
    fun createShareImage(
        polyPlayData: PolyPlayData?,
        svgPath: String,
        dstPath: String,
        width: Int,
        height: Int,
        waterMarkHeight: Int,
        drawBg: Boolean,
        shadowSize: Float
    ): Boolean {
        // The bitmap is allocated before the path and key checks, so it is created even on the
        // early false returns.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        if (!TextUtils.isEmpty(svgPath)) {
            try {
                val content = FileUtils.readFile(svgPath)
                val root = JSONObject(content)
                if (root.has("svg")) {
                    val matrix = Matrix()
                    // Falls back to a 500 by 500 box when the JSON has no boxSize.
                    var boxSize: FloatArray = floatArrayOf(500f, 500f)
                    if (root.has("boxSize")) {
                        boxSize = SvgParserUtils.jsonToBoxSize(root.getString("boxSize"), 500f, 500f)
                    }
                    // Fits the shapes into the height minus two watermark bands, then shifts them
                    // down by one band so an empty strip stays above and below. For example,
                    // height 1000 with waterMarkHeight 100 gives an 800 px area starting at y 100.
                    MatrixUtils.setAdapterMatrix(
                        matrix, boxSize, width.toFloat(), (height - 2 * waterMarkHeight).toFloat()
                    )
                    matrix.postTranslate(0f, waterMarkHeight.toFloat())

                    val allPoint = SvgParserUtils.parserSvg(
                        root.getInt("version"),
                        root.getString("svg"), matrix
                    )
                    val canvas = Canvas(bitmap)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    paint.strokeCap = Paint.Cap.ROUND
                    paint.strokeJoin = Paint.Join.ROUND
                    paint.isFilterBitmap = true
                    // Merge data must come from the same parsed map, because drawThumbnail looks
                    // up every merge key with getValue.
                    val mergeData = getMergeData(allPoint, polyPlayData)
                    drawThumbnail(canvas, width, height, allPoint, mergeData, paint, drawBg, shadowSize)
                    ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.PNG, 100, dstPath)
                    return true
                } else {
                    return false
                }
            } catch (e: JSONException) {
                return false
            }
        } else {
            return false
        }
    }

    /**
     * Painter's order matters here. All shadows are drawn before any colored fill, so no merged
     * shape's shadow lands on top of another merged shape.
     */
    private fun drawThumbnail(
        canvas: Canvas,
        width: Int,
        height: Int,
        allPoint: Map<Int, SvgBaseBean>,
        mergeData: Map<Int, Int>,
        paint: Paint,
        drawBg: Boolean,
        shadowSize: Float
    ) {
        // The white background makes the saved PNG opaque, unlike the transparent previews.
        canvas.drawColor(Color.WHITE)
        // Draws black outlines only for shapes that are not merged, so merged shapes appear
        // without an outline beneath their color.
        if (drawBg) {
            paint.color = Color.BLACK
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = GameConstant.getLineWidth(width, height)
            for (key in allPoint.keys) {
                if (!mergeData.containsKey(key)) {
                    canvas.drawPath(allPoint.getValue(key).path, paint)
                }
            }
        }

        paint.style = Paint.Style.FILL
        for (key in mergeData.keys) {
            DrawGradientUtils.setPaintShader(
                null,
                paint,
                allPoint.getValue(key).baseGradient,
                SHADOW_ALPHA
            )
            // Blur radius and downward offset are both shadowSize. The shadow color is paint.color
            // as it stands after setPaintShader.
            paint.setShadowLayer(shadowSize, 0f, shadowSize, paint.color)
            canvas.drawPath(allPoint.getValue(key).path, paint)
        }

        // A zero radius removes the shadow layer, so the later passes draw without shadows.
        paint.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
        paint.style = Paint.Style.FILL_AND_STROKE
        // A stroke of half the line width extends a quarter line width outside each shape's edge.
        paint.strokeWidth = GameConstant.getLineWidth(width, height) / 2.0f
        for (key in mergeData.keys) {
            DrawGradientUtils.setPaintShader(null, paint, allPoint.getValue(key).baseGradient)
            canvas.drawPath(allPoint.getValue(key).path, paint)
        }
        // A final plain fill redraws each shape's interior after the stroked pass.
        paint.style = Paint.Style.FILL
        for (key in mergeData.keys) {
            DrawGradientUtils.setPaintShader(null, paint, allPoint.getValue(key).baseGradient)
            canvas.drawPath(allPoint.getValue(key).path, paint)
        }

        paint.shader = null
    }

    /**
     * Keeps only merge keys present in allPoint, in mergeKeys order, with duplicates collapsed.
     * Each key maps to itself, and a null data or null mergeKeys yields an empty map.
     */
    private fun getMergeData(
        allPoint: Map<Int, SvgBaseBean>,
        data: PolyPlayData?
    ): Map<Int, Int> {
        val mergeData: MutableMap<Int, Int> = LinkedHashMap()
        data?.mergeKeys?.forEach {
            if(allPoint.containsKey(it)) {
                mergeData[it] = it
            }
        }
        return mergeData
    }
}
