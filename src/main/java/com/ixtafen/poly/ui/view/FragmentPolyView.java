/*
 * Draws a caller-supplied path scaled and centered in the view, filled with a gradient, with a
 * drop shadow and an outline, and can sweep a two-bar white highlight across the shape. reDraw
 * stores the source path and gradient, and cuaMatrix fits the path to the view into mDrawPath and
 * mMatrix. It then repaints an offscreen bitmap, sized in onLayout, which onDraw copies to the
 * screen. On API 28 and above the highlight is built each frame into a bitmap the size of the
 * shape's bounds, masked by the shape with DST_IN; on older versions onDraw draws it directly
 * through a saved layer. Animator callbacks and onDraw share mAnimFlashIndex, where -1 means no
 * highlight.
 */
package com.ixtafen.poly.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zaldelia.svg.factory.utils.svg.DrawGradientUtils;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.ScreenUtils;

public class FragmentPolyView extends View {

    /**
     * Enables antialiasing and bitmap filtering; on API 28+ it is set on both the screen canvas
     * and the highlight canvas.
     */
    private DrawFilter mDrawFilter;
    /**
     * mCanvas draws into mBitmap; both stay null until onLayout sees a positive size, and until
     * then onDraw paints the shape straight to the screen.
     */
    private Canvas mCanvas;
    private Paint mPaint;
    private Paint mPaintShadowColor;
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * mOldPath is the caller's path in its own coordinates; mDrawPath is that path after the fit
     * transform in mMatrix, and all drawing and highlight bounds use mDrawPath.
     */
    private Path mOldPath;
    private Path mDrawPath;
    private BaseGradient mGradient;
    private Matrix mMatrix;
    private RectF mRectF;

    /**
     * SHADOW_SIZE is both the shadow blur radius and its downward offset, and it is reserved on
     * every side of the view; SPACE is a further margin inside it.
     */
    private float SHADOW_SIZE;
    private float SPACE;
    /**
     * Alpha given to the shadow paint's gradient: 0.6 * 255 = 153 after the cast.
     */
    private static final int SHADOW_ALPHA = (int) (0.6 * 255);

    private Bitmap mBitmap;

    //闪光条当前的x位置,-1为动画结束/空闲状态
    private float mAnimFlashIndex = -1;
    //小矩形宽度
    private int FLASH_SMALL_RECT_WIDTH;
    //大矩形宽度
    private int FLASH_BIG_RECT_WIDTH;
    //两矩形间距
    private int FLASH_RECT_DISTANCE;

    /**
     * True from API 28, the first level after O_MR1; it selects the bitmap-based highlight.
     */
    private static final boolean isSdkMoreO = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1;

    /**
     * DST_IN keeps existing pixels only where the new drawing is opaque, so drawing the shape over
     * the bars trims the bars to the shape.
     */
    private Xfermode mPorterDuff = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    /**
     * Per-frame highlight image covering the bounds of mDrawPath; drawMergeAnimBitmap places it at
     * the bounds' top-left.
     */
    private Bitmap mMergeAnimBitmap;

    /**
     * Kept so that starting again on API 28+ can cancel the running sweep first.
     */
    private ValueAnimator mFlashAnimatorP;

    public FragmentPolyView(Context context) {
        super(context);
        init(context);
    }

    public FragmentPolyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FragmentPolyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context){
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mOldPath = new Path();
        mDrawPath = new Path();
        mMatrix = new Matrix();
        mRectF = new RectF();
        initConfig();
        createPaint();
    }

    private void initConfig() {
        SPACE = ScreenUtils.dip2px(ScreenUtils.isPad() ? 14 : 10);
        SHADOW_SIZE = ScreenUtils.dip2px(4);

        FLASH_BIG_RECT_WIDTH = (int) ScreenUtils.dimensionDp2Dip(ScreenUtils.isPad() ? 80 : 60);
        FLASH_RECT_DISTANCE = (int) ScreenUtils.dimensionDp2Dip(ScreenUtils.isPad() ? 26 : 18);
        FLASH_SMALL_RECT_WIDTH = (int) ScreenUtils.dimensionDp2Dip(ScreenUtils.isPad() ? 26 : 22);

    }

    private void createPaint(){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(ScreenUtils.dip2px(1));
        mPaintShadowColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintShadowColor.setStyle(Paint.Style.FILL);
        mPaintShadowColor.setTextAlign(Paint.Align.CENTER);
        mPaintShadowColor.setStrokeWidth(ScreenUtils.dip2px(1));
    }

    private void createBitmap(int width, int height){
        // The old bitmap is recycled before the new one is allocated, so a size change never holds
        // both.
        BitmapUtils.recycle(mBitmap);
        mCanvas = null;
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }


    //-----------------------------闪光动画-----------------------------
    public void startFlashAnim(long duration, long startDelay){
        if (isSdkMoreO){
            playFlashAnimP(duration, startDelay);
        }else {
            playFlashAnim(duration, startDelay);
        }
    }

    private void playFlashAnim(long duration, long startDelay){
        // Here the index is the big bar's left edge in view coordinates, with the small bar to its
        // left. Example: mWidth 300, big 60, gap 18, small 22 gives -60 to 400; at -60 the big bar
        // ends at 0, and at 400 the small bar spans 360 to 382, past the right edge.
        ValueAnimator animator = ValueAnimator.ofInt(-FLASH_BIG_RECT_WIDTH, mWidth + FLASH_BIG_RECT_WIDTH + FLASH_RECT_DISTANCE+ FLASH_SMALL_RECT_WIDTH)
                .setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            mAnimFlashIndex = (int) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Back to -1 so onDraw stops drawing the bars.
                mAnimFlashIndex = -1;
                invalidate();
            }
        });
        animator.start();
    }

    private void playFlashAnimP(long duration, long startDelay){
        if (mFlashAnimatorP != null){
            mFlashAnimatorP.cancel();
        }
        BitmapUtils.recycle(mMergeAnimBitmap);
        RectF rectF = new RectF();
        mDrawPath.computeBounds(rectF, false);
        // Bounds are truncated to whole pixels, and zero sizes become 1 because
        // Bitmap.createBitmap rejects non-positive dimensions.
        int iw = (int) rectF.width();
        int ih = (int) rectF.height();
        mMergeAnimBitmap = Bitmap.createBitmap(iw > 0 ? iw : 1, ih > 0 ? ih : 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mMergeAnimBitmap);
        canvas.setDrawFilter(mDrawFilter);

        Matrix matrix = new Matrix();
        matrix.setTranslate(-rectF.left, -rectF.top);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // One Paint is shared: both helpers leave it as a white fill, and the update listener
        // switches its xfermode on and off each frame.
        Bitmap svgBitmap = getSvgPathBitmap(paint);

        Bitmap flashBitmap = getFlashRectBitmap(paint);
        // Here the index is the bar bitmap's left edge inside the merge bitmap. Example: shape 200
        // wide, bar bitmap 22 + 18 + 60 = 100 wide gives -100 to 300, starting fully left of the
        // shape and ending past it.
        ValueAnimator animator = ValueAnimator.ofInt(-flashBitmap.getWidth(), svgBitmap.getWidth() + flashBitmap.getWidth())
                .setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            mAnimFlashIndex = (int) animation.getAnimatedValue();

            // The merge bitmap is reused across frames, so the previous frame is cleared first.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            int saveCount = canvas.saveLayer(0, 0, mMergeAnimBitmap.getWidth(), mMergeAnimBitmap.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            // The bars go down first as the destination, then the white silhouette with DST_IN
            // leaves bars only inside the shape.
            canvas.drawBitmap(flashBitmap, mAnimFlashIndex, 0, paint);
            paint.setXfermode(mPorterDuff);
            canvas.drawBitmap(svgBitmap, 0, 0, paint);
            canvas.restoreToCount(saveCount);
            // Cleared after each frame so the next frame's bar drawing uses normal blending.
            paint.setXfermode(null);
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimFlashIndex = -1;
                // All three bitmaps are freed only here, at the end of the animation; a new start
                // first cancels an animation still running, which frees its bitmaps here.
                BitmapUtils.recycle(mMergeAnimBitmap, svgBitmap, flashBitmap);
                invalidate();
            }
        });
        mFlashAnimatorP = animator;
        animator.start();
    }

    /**
     * Builds the bar image: small bar at x 0..small, then the gap, then the big bar, with the
     * shape's bounds height. Example: 22 + 18 + 60 gives a 100-pixel-wide bitmap.
     */
    private Bitmap getFlashRectBitmap(Paint paint){
        RectF firstRectf = new RectF();
        RectF secondRectF = new RectF();
        mDrawPath.computeBounds(firstRectf, false);
        Matrix matrix = new Matrix();
        // Moving the bounds to the origin puts their top at 0, so only their height carries into
        // the bars.
        matrix.setTranslate(-firstRectf.left, -firstRectf.top);
        matrix.mapRect(firstRectf);

        //获取图形本身的高度,如果图形高度/bigRectf高度==0,则会出错,认为至少为1
        int height = Math.max(Math.abs((int) (firstRectf.bottom - firstRectf.top)), 1);
        secondRectF.set(0, 0, FLASH_SMALL_RECT_WIDTH, height);
        firstRectf.set(secondRectF.right + FLASH_RECT_DISTANCE, 0, secondRectF.right + FLASH_RECT_DISTANCE + FLASH_BIG_RECT_WIDTH, height);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(Math.abs((int) (firstRectf.right - secondRectF.left)), 1), height, Bitmap.Config.ARGB_8888);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(secondRectF, paint);
        canvas.drawRect(firstRectf, paint);
        return bitmap;
    }

    /**
     * Renders mDrawPath as a white silhouette, shifted so its bounds start at the origin, with the
     * same size as the merge bitmap, so its alpha can act as a mask.
     */
    private Bitmap getSvgPathBitmap(Paint paint){
        RectF rectF = new RectF();
        mDrawPath.computeBounds(rectF, false);
        int iw = (int) rectF.width();
        int ih = (int) rectF.height();
        Bitmap svgBitmap = Bitmap.createBitmap(iw > 0 ? iw : 1, ih > 0 ? ih : 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(svgBitmap);

        Matrix matrix = new Matrix();
        matrix.setTranslate(-rectF.left, -rectF.top);

        Path path = new Path();
        mDrawPath.transform(matrix, path);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        canvas.drawPath(path, paint);
        paint.setShader(null);
        return svgBitmap;
    }

    //-----------------------------普通绘制-----------------------------
    public void reDraw(Path path, BaseGradient gradient){
        // Copies the path's contents, so later edits to the caller's Path do not reach this view.
        mOldPath.set(path);
        this.mGradient = gradient;
        // Does nothing before layout because mWidth is 0; onLayout fits the stored path once a
        // size is known.
        cuaMatrix(true);
    }

    /**
     * 获取当前画布宽高
     */
    public int[] getViewSize(){
        return new int[]{mWidth, mHeight};
    }

    /**
     * 获取在不裁切状态下,最大化所有点输入的情况下的图形大小
     */
    public int[] getContentSize(){
        // View size less shadow and margin on both sides. Example: 300 px wide, shadow 8 px, space
        // 20 px gives 300 - 56 = 244.
        return new int[]{
                (int) (mWidth - (SHADOW_SIZE + SPACE) * 2),
                (int) (mHeight - (SHADOW_SIZE + SPACE) * 2)
        };
    }

    /**
     * 居中缩放
     */
    private void cuaMatrix(boolean isReDraw){
        if (mWidth > 0){
            mOldPath.computeBounds(mRectF, false);

            // cauScale receives the view minus the shadow on each side, removes SPACE on each side
            // too, and takes the smaller ratio so the shape fits both ways with its aspect kept.
            // Example: view 300x200, shadow 8, space 20 leaves 244x144; a 100x50 shape gets
            // min(2.44, 2.88) = 2.44.
            float scale = cauScale((int) (mWidth - SHADOW_SIZE * 2), (int) (mHeight - SHADOW_SIZE * 2), mRectF);
            float dx = -mRectF.centerX() + (mWidth / 2f);
            float dy = -mRectF.centerY() + (mHeight / 2f);

            // The translation moves the bounds' center to the view center, and scaling about that
            // center keeps it centered.
            mMatrix.setTranslate(dx, dy);
            mMatrix.postScale(scale, scale, mWidth / 2f, mHeight / 2f);
            mOldPath.transform(mMatrix, mDrawPath);

            if (mCanvas != null){
                // Repaints the offscreen bitmap; mMatrix also goes to the gradient shaders so the
                // gradient follows the fitted shape.
                drawContent(mCanvas, true);
            }

            if (isReDraw){
                invalidate();
            }
        }
    }

    private void drawContent(Canvas canvas, boolean isClearCanvas){
        if (isClearCanvas){
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        if (mGradient != null){
            DrawGradientUtils.setPaintShader(mMatrix, mPaint, mGradient);
            DrawGradientUtils.setPaintShader(mMatrix, mPaintShadowColor, mGradient, SHADOW_ALPHA);
        }

        // The fill pass blurs the shadow by SHADOW_SIZE and offsets it down by the same amount;
        // the layer is then removed so the outline pass casts none.
        mPaint.setShadowLayer(SHADOW_SIZE, 0, SHADOW_SIZE, mPaintShadowColor.getColor());
        canvas.drawPath(mDrawPath, mPaint);
        mPaint.setShadowLayer(0, 0, 0, 0);

        // The outline is stroked at the 1 dp width set in createPaint; style and shader are reset
        // afterward so the next call starts as a fill with no shader.
        mPaint.setStyle(Paint.Style.STROKE);
        if (mGradient != null){
            DrawGradientUtils.setPaintShader(mMatrix, mPaint, mGradient, 255, 0, 16, 24, 16);
        }
        canvas.drawPath(mDrawPath, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(null);
    }

    private void drawFlashAnim(Canvas canvas, Paint paint){
        if (mAnimFlashIndex != -1){
            //保存图层
            paint.setStyle(Paint.Style.FILL);
            RectF bigRectf = new RectF();
            RectF smallRect = new RectF();
            RectF rectFBound = new RectF();
            mDrawPath.computeBounds(rectFBound, false);
            // The layer is limited to the shape's bounds, and the bars span the full bounds
            // height.
            int saveLayer = canvas.saveLayer(rectFBound, paint, Canvas.ALL_SAVE_FLAG);

            bigRectf.set(mAnimFlashIndex, rectFBound.top, mAnimFlashIndex + FLASH_BIG_RECT_WIDTH, rectFBound.bottom);
            // The small bar ends FLASH_RECT_DISTANCE to the left of the big bar, mirroring the
            // layout of the bar bitmap.
            smallRect.set(bigRectf.left - FLASH_RECT_DISTANCE - FLASH_SMALL_RECT_WIDTH, rectFBound.top, bigRectf.left - FLASH_RECT_DISTANCE, rectFBound.bottom);
            paint.setColor(Color.WHITE);
            canvas.drawRect(bigRectf, paint);
            canvas.drawRect(smallRect, paint);

            paint.setXfermode(mPorterDuff);
            canvas.drawPath(mDrawPath, paint);
            canvas.restoreToCount(saveLayer);
            paint.setXfermode(null);
            paint.setShader(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Uses the offscreen bitmap once layout has created it; otherwise draws the shape directly
        // without clearing.
        if (BitmapUtils.isCanUse(mBitmap)){
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }else {
            drawContent(canvas, false);
        }

        if (isSdkMoreO){
            canvas.setDrawFilter(mDrawFilter);
            drawMergeAnimBitmap(canvas);
        }else {
            drawFlashAnim(canvas, mPaint);
        }
    }

    private void drawMergeAnimBitmap(Canvas canvas){
        if (mAnimFlashIndex != -1 && BitmapUtils.isCanUse(mMergeAnimBitmap)){
            Matrix matrix = new Matrix();
            RectF rectF = new RectF();
            mDrawPath.computeBounds(rectF, false);
            // Puts the merge bitmap back at the bounds' top-left, undoing the shift used to build
            // it.
            matrix.setTranslate(rectF.left, rectF.top);
            canvas.drawBitmap(mMergeAnimBitmap, matrix, null);
        }
    }

    private float cauScale(int viewWidth, int viewHeight, RectF shapeRect){
        float width = viewWidth - SPACE * 2;
        float height = viewHeight - SPACE * 2;
        return Math.min(width / shapeRect.width(), height / shapeRect.height());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reacts only to a real size change with positive dimensions: it recreates the offscreen
        // bitmap and refits the stored path.
        if (getWidth() != mWidth || getHeight() != mHeight){
            if (getWidth() > 0 && getHeight() > 0){
                mWidth = getWidth();
                mHeight = getHeight();

                createBitmap(mWidth, mHeight);
                cuaMatrix(false);
            }
        }
    }

}
