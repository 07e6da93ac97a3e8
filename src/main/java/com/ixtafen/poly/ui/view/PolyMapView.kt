/*
 * Draws a minimap of the game. The SVG shapes are painted into an offscreen bitmap sized to the
 * game area fitted in this view. Each frame blits that bitmap, fills the tip shapes and outlines a
 * viewport rectangle taken from the game's scale and offset. setGameViewSize and onLayout both
 * call initRectF, which builds the fitted rect and bitmap once both sizes are known. setSvgMap
 * must precede the first draw, since drawTipPath needs the tip list. Only mergeReDraw and a bitmap
 * rebuild repaint the shapes.
 */
package com.ixtafen.poly.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import com.zaldelia.svg.factory.utils.svg.DrawGradientUtils
import com.ixtafen.polyart.R
import com.zaldelia.svg.factory.model.svg.SvgBaseBean
import com.zaldelia.utils.BitmapUtils
import com.zaldelia.utils.CalculationUtils
import com.zaldelia.utils.MatrixUtils
import com.zaldelia.utils.ScreenUtils
import kotlin.math.min

class PolyMapView(
    context: Context?,
    attrs: AttributeSet?
) :
    View(context, attrs, 0) {

    private var mPointsMap: MutableMap<Int, SvgBaseBean>? = null
    /**
     * Only its keys are read: a bean whose position is a key is filled with its gradient, and any
     * other bean is stroked in black.
     */
    private var mMergeMap: MutableMap<Int, Int>? = null
    private var mTipPathList: List<Int>? = null

    /**
     * Cache of the shape layer, sized to mRectFScreen; repainted by reDrawSvg and blitted in
     * onDraw.
     */
    private var mBitmapContent: Bitmap? = null
    private var mCanvasContent: Canvas? = null

    /**
     * Game area size in its own units: the source size for the matrices and the divisor when
     * converting offsets to minimap pixels.
     */
    private var mGameViewWidth = 0
    private var mGameViewHeight = 0

    private var mColorRectF = Color.BLACK
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mIndexMatrix = Matrix()
    private val mIndexRectF = RectF()
    private val mRectFScreen = RectF()

    private var mGameEventScale = 1f
    private var mGameEventOffsetX = 0f
    private var mGameEventOffsetY = 0f

    private var SPACE = 0f
    private var SVG_LINE_SIZE = 0f
    private var RECTF_LINE_SIZE = 0f

    private var TIP_AREA_COLOR = CalculationUtils.setColorAlpha(0xFFC800, 0xFF)

    /**
     * initConfig must run before the stroke width is set, since RECTF_LINE_SIZE is 0 until then.
     */
    init {
        id = R.id.poly_map_view
        initConfig()
        mPaint.strokeWidth = RECTF_LINE_SIZE
        mPaint.style = Paint.Style.STROKE
        id = R.id.poly_map_view
    }

    private fun initConfig() {
        SPACE = ScreenUtils.dip2px(0f)
        SVG_LINE_SIZE = ScreenUtils.dip2px(0.1f)
        RECTF_LINE_SIZE = ScreenUtils.dip2px(0.5f)
    }

    fun setRectColor(color: Int) {
        mColorRectF = color
        reDraw()
    }

    /**
     * Stores the references only; the bitmap reflects them only after reDrawSvg next runs.
     */
    fun setSvgMap(
        pointsMap: MutableMap<Int, SvgBaseBean>,
        mergeMap: MutableMap<Int, Int>,
        list: List<Int>
    ) {
        mPointsMap = pointsMap
        mMergeMap = mergeMap
        mTipPathList = list
    }

    fun setGameViewSize(width: Int, height: Int) {
        mGameViewWidth = width
        mGameViewHeight = height
        initRectF()
    }

    fun setGameEventOffset(scale: Float, offsetX: Float, offsetY: Float) {
        mGameEventScale = scale
        mGameEventOffsetX = offsetX
        mGameEventOffsetY = offsetY
        reDraw()

    }

    /**
     * Repaints the bitmap from the current merge map, then invalidates; requires the bitmap built
     * by initRectF.
     */
    fun mergeReDraw() {
        reDrawSvg()
        reDraw()
    }

    /**
     * Tips are drawn whenever mTipPathList is non-empty at draw time, so showing and hiding both
     * only request a redraw.
     */
    fun showTipArea() {
        if (mTipPathList!!.size > 0) {
            reDraw()
        }
    }
    fun hideTipArea() {
        reDraw()
    }

    fun reDraw() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Stays blank until initRectF has sized the rect, which also means the game sizes used by
        // drawRectF are positive.
        if (mRectFScreen.isEmpty) {
            return
        }

        if (BitmapUtils.isCanUse(mBitmapContent)) {
            MatrixUtils.setAdapterMatrix(
                mIndexMatrix,
                floatArrayOf(mBitmapContent!!.width.toFloat(), mBitmapContent!!.height.toFloat()),
                width.toFloat(), height.toFloat()
            )
            canvas?.drawBitmap(mBitmapContent!!, mIndexMatrix, null)
        }

        // Tips go over the shape bitmap, and the viewport rectangle is drawn last so it stays on
        // top.
        drawTipPath(canvas, mPaint)
        drawRectF(canvas, mPaint)
    }

    private fun drawSvg(canvas: Canvas?, matrix: Matrix, paint: Paint) {
        // Clears the whole bitmap first so the previous paint does not show through; a null map
        // leaves it empty.
        canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        if (mPointsMap == null) {
            return
        }

        mPaint.strokeWidth = SVG_LINE_SIZE
        val path = Path()
        paint.style = Paint.Style.FILL
        // The first pass fills merged shapes with their gradient; the second pass strokes the
        // unmerged ones.
        for (svgBaseBean in mPointsMap!!.values) {
            if (!mMergeMap!!.containsKey(svgBaseBean.position)) {
                continue
            }
            path.reset()
            svgBaseBean.path.transform(matrix, path)
            DrawGradientUtils.setPaintShader(matrix, paint, svgBaseBean.baseGradient)
            canvas.drawPath(path, paint)
        }
        // Clearing the shader makes the stroke pass plain black instead of reusing the last
        // gradient.
        paint.shader = null
        paint.color = Color.BLACK

        paint.style = Paint.Style.STROKE
        for (svgBaseBean in mPointsMap!!.values) {
            if (mMergeMap!!.containsKey(svgBaseBean.position)) {
                continue
            }
            path.reset()
            svgBaseBean.path.transform(matrix, path)
            canvas.drawPath(path, paint)
        }
        paint.shader = null
    }

    private fun drawTipPath(canvas: Canvas?, paint: Paint) {
        if (mTipPathList!!.isNotEmpty()) {
            // Tip paths are mapped from game size straight to the view size, not through the
            // bitmap.
            MatrixUtils.setAdapterMatrix(
                mIndexMatrix,
                floatArrayOf(mGameViewWidth.toFloat(), mGameViewHeight.toFloat()),
                width.toFloat(), height.toFloat()
            )
            paint.style = Paint.Style.FILL
            paint.color = TIP_AREA_COLOR
            val path = Path()

            for (pathId in mTipPathList!!) {
                val svgBaseBean = mPointsMap!![pathId] ?: continue
                path.reset()
                svgBaseBean.path.transform(mIndexMatrix, path)
                canvas?.drawPath(path, paint)
            }
        }
    }


    private fun drawRectF(canvas: Canvas?, paint: Paint) {
        mPaint.strokeWidth = RECTF_LINE_SIZE
        paint.style = Paint.Style.STROKE
        paint.color = mColorRectF
        // Offsets in game units become minimap pixels. E.g. rect (100,0,300,400), game 1000x2000,
        // offsetX 500, scale 2: offsetX becomes 100, the translate gives (0,0,200,400), and
        // halving about (100,0) gives (50,0,150,200).
        val offsetX = mGameEventOffsetX * mRectFScreen.width() / mGameViewWidth
        val offsetY = mGameEventOffsetY * mRectFScreen.height() / mGameViewHeight
        mIndexMatrix.setTranslate(-offsetX, -offsetY)
        mIndexMatrix.postScale(1 / mGameEventScale, 1 / mGameEventScale, mRectFScreen.left, mRectFScreen.top)
        mIndexMatrix.mapRect(mIndexRectF, mRectFScreen)
        canvas?.drawRect(mIndexRectF, paint)
    }


    private fun initRectF() {
        // Called from both onLayout and setGameViewSize, so whichever call comes last, with both
        // sizes positive, builds the rect.
        if (width <= 0 || height <= 0 || mGameViewWidth <= 0 || mGameViewHeight <= 0) {
            return
        }
        // E.g. a 400x400 view with a 1000x2000 game: the game is taller, so targetWidth = 200 and
        // scale = min(0.2, 0.2) = 0.2, giving rect (100,0,300,400) before the SPACE inset.
        var targetWidth = width
        var targetHeight = height
        if (mGameViewHeight > mGameViewWidth) {
            targetWidth = (height * mGameViewWidth.toFloat() / mGameViewHeight).toInt()
        } else {
            targetHeight = (width * mGameViewHeight.toFloat() / mGameViewWidth).toInt()
        }

        val scale = min(targetWidth.toFloat() / mGameViewWidth, targetHeight.toFloat() / mGameViewHeight)

        // Kotlin indexed assignment calls RectF.set(left, top, right, bottom), centring the scaled
        // game area and insetting it by SPACE.
        mRectFScreen[width / 2f - mGameViewWidth * scale / 2f + SPACE,
                height / 2f - mGameViewHeight * scale / 2f + SPACE,
                width / 2f + mGameViewWidth * scale / 2f - SPACE] =
                height / 2f + mGameViewHeight * scale / 2f - SPACE

        // A usable bitmap of matching size is kept, so a relayout with unchanged size neither
        // reallocates nor repaints.
        if (BitmapUtils.isCanUse(mBitmapContent) && mBitmapContent!!.width.toFloat() == mRectFScreen.width() && mBitmapContent!!.height.toFloat() == mRectFScreen.height()) {
            return
        }

        BitmapUtils.recycle(mBitmapContent)
        mBitmapContent = Bitmap.createBitmap(
            mRectFScreen.width().toInt(), mRectFScreen.height().toInt(),
            Bitmap.Config.ARGB_8888
        )
        // reDrawSvg needs both the bitmap and its canvas, so it runs only after both exist.
        mCanvasContent = Canvas(mBitmapContent!!)
        reDrawSvg()
    }

    private fun reDrawSvg() {
        MatrixUtils.setAdapterMatrix(
            mIndexMatrix,
            floatArrayOf(mGameViewWidth.toFloat(), mGameViewHeight.toFloat()),
            mBitmapContent!!.width.toFloat(),
            mBitmapContent!!.height.toFloat(),
        )
        drawSvg(mCanvasContent, mIndexMatrix, mPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        initRectF()
    }

    fun destroy() {
        BitmapUtils.recycle(mBitmapContent)
        mCanvasContent = null
    }

}
