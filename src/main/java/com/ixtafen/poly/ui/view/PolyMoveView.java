/*
 * Draws a dragged polygon path and up to two highlighted "tip" copies of polygons on an overlay
 * view, and animates them with ValueAnimator. The moving path is placed by transform, which builds
 * mMatrix from a scale about the path's own centre plus a translation, maps mOldPath into
 * mDrawPath and refreshes the gradient shader. selectTransform and selectTransform2 do the same
 * for the two tip slots. Callers first hand over a path through drawMoveLowPoly, drawSelectLowPoly
 * or drawSwapSelectLowPoly, then start an animation whose update listener only recomputes matrices
 * and invalidates, while onDraw paints whatever state is current. When a tip settles, white bands
 * sweep across it, and the ends of the move, exit, swap and auto-move animations are reported
 * through OnMovePolyListener.
 */
package com.ixtafen.poly.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.zaldelia.svg.factory.utils.svg.DrawGradientUtils;
import com.ixtafen.polyart.R;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.ScreenUtils;

/**
 * Holds two tip slots: slot one is the selected polygon, and slot two is used only during a swap.
 * After the swap, swapSelectValue copies slot two into slot one and marks slot two empty with
 * mTipKey2 = -1.
 */
public class PolyMoveView extends View {

    /**
     * True on API level 28 and above, where the flash is pre-composited into mMergeAnimBitmap;
     * lower levels draw the bands through a layer directly in onDraw.
     */
    private static final boolean isSdkMoreO = Build.VERSION.SDK_INT > 27;
    private static final float TEXT_SIZE_FACTOR = 0.25f;
    /**
     * Last laid-out size. While mWidth is 0, every transform method returns before building a
     * path, so nothing is placed until onLayout has run.
     */
    private int mWidth = 0, mHeight = 0;

    /**
     * Key of the polygon in each tip slot, -1 when the slot is empty. The key is drawn as key + 1,
     * so key 0 shows as "1".
     */
    private int mTipKey = -1;
    private int mTipKey2 = -1;
    /**
     * Tip opacities from 0 to 255. A fading tip goes down to 76, roughly 30% of full.
     */
    private int mAlpha = 255;
    private int mAlpha2 = 255;
    /**
     * Scale of the moving path, set by onScaleChange. It is the target of startMoveAnim and the
     * starting scale of stopMove.
     */
    private float mScale = 1f;
    /**
     * Start values are where a tip first appears, set in drawSelectLowPoly. End values are where
     * enterSelectState or swapSelectState settled it. Exit, move and swap animations run a tip
     * from end back to start.
     */
    private float mTipEndScale = 1f;
    private float mTipStartScale = 1f;
    private float mTipEndScale2 = 1f;
    private float mTipStartScale2 = 1f;
    /**
     * Left edge of the flash band pattern, or -1 when no flash is running, in which case both
     * flash draw paths skip. Below API 28 it is an absolute x; on 28+ it is an x inside the merge
     * bitmap.
     */
    private float mAnimFlashIndex = -1;
    /**
     * Set by onTouchEventMove. Once true, a running startMoveAnim keeps the finger position and
     * animates only the scale.
     */
    private boolean isStopAnimMove = false;
    /**
     * Reported by isMoveAnim(). It is true while swap, exit, stop and auto-move animations run.
     */
    private boolean isMoveAnim = false;
    private boolean isSelectState = false;
    /**
     * Gates drawing of the moving path in onDraw; it changes only through setItemMoveState.
     */
    private boolean isItemMoveState = false;

    /**
     * Applied to canvases so bitmap and path edges are anti-aliased and filtered during the merge
     * flash.
     */
    private DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * DST_IN keeps the already-drawn flash bands only where the polygon mask drawn on top of them
     * is opaque.
     */
    private Xfermode mPorterDuff = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    /**
     * Scale centres are in the unscaled path's coordinates; the click fields hold where that
     * centre should land on screen.
     */
    private float mScaleCenterX, mScaleCenterY;
    private float mTipScaleCenterX, mTipScaleCenterY;
    private float mTipScaleCenterX2, mTipScaleCenterY2;
    private float mClickX, mClickY;
    private float mTipStartClickX, mTipStartClickY;
    private float mTipStartClickX2, mTipStartClickY2;
    private float mTipEndClickX, mTipEndClickY;
    private float mTipEndClickX2, mTipEndClickY2;
    /**
     * Added to the click position only by drag-driven transforms. Animations fold the offset into
     * their start point and pass 0 instead.
     */
    private float mOffsetX, mOffsetY;

    private Paint mPaint, mTipPaint;
    /**
     * mOldPath keeps the caller's path unchanged, and mDrawPath receives it mapped through mMatrix
     * on each transform, so repeated transforms never compound.
     */
    private Path mOldPath;
    private Path mDrawPath;
    private Matrix mMatrix;
    private BaseGradient mGradient;
    private OnMovePolyListener mListener;

    private Path mTipOldPath, mTipOldPath2;
    private Matrix mTipMatrix, mTipMatrix2;
    private Path mTipPath, mTipPath2;
    private BaseGradient mTipGradient, mTipGradient2;

    /**
     * Src is the base text size used for vertical centring. Dest is the animated size actually
     * drawn, between Src and 1.25 × Src.
     */
    private float mTextDestSize, mTextDestSize2;
    private float mTextSrcSize, mTextSrcSize2;
    private float mTextCenterX, mTextCenterX2;
    private float mTextCenterY, mTextCenterY2;

    /**
     * Flash timing and band sizes, filled by initConfig with tablet or phone values.
     */
    private long POLY_FLASH_DURATION_TIME;
    private float DURATION_SPEED;
    private int FLASH_BIG_RECT_WIDTH;
    private int FLASH_RECT_DISTANCE;
    private int FLASH_SMALL_RECT_WIDTH;

    /**
     * Composite of the flash bands masked by the tip shape. It is redrawn on each frame of the API
     * 28+ flash and painted over the tip by drawMergeAnimBitmap.
     */
    private Bitmap mMergeAnimBitmap;
    private ValueAnimator mFlashValueAnimator;

    public PolyMoveView(Context context) {
        super(context);
        init(context);
    }

    public PolyMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PolyMoveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Assigns the view id and picks the layer type. It then allocates the paths and matrices that
     * the transform methods reuse, and loads sizes before building the paints.
     */
    private void init(Context context) {
        setId(R.id.poly_move_view);
        if (Build.VERSION.SDK_INT < 17) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        mOldPath = new Path();
        mDrawPath = new Path();
        mMatrix = new Matrix();

        mTipOldPath = new Path();
        mTipPath = new Path();
        mTipMatrix = new Matrix();

        mTipOldPath2 = new Path();
        mTipPath2 = new Path();
        mTipMatrix2 = new Matrix();

        initConfig();
        createPaint();
    }

    /**
     * DURATION_SPEED is pixels per millisecond, chosen so that a move spanning the full screen
     * height lasts 600 ms. Band widths and the gap come from ScreenUtils.dimensionDp2Dip with
     * tablet or phone sizes.
     */
    private void initConfig() {
        POLY_FLASH_DURATION_TIME = ScreenUtils.isPad() ? 500 : 480;
        DURATION_SPEED = ScreenUtils.getScreenHeight() * 1F / 600;
        FLASH_BIG_RECT_WIDTH = (int) ScreenUtils.dimensionDp2Dip(ScreenUtils.isPad() ? 80 : 60);
        FLASH_RECT_DISTANCE = (int) ScreenUtils.dimensionDp2Dip(ScreenUtils.isPad() ? 21 : 18);
        FLASH_SMALL_RECT_WIDTH = (int) ScreenUtils.dimensionDp2Dip(ScreenUtils.isPad() ? 26 : 22);
    }

    public boolean isMoveAnim() {
        return isMoveAnim;
    }

    public boolean isSelectState() {
        return isSelectState;
    }

    public int getTipKey() {
        return mTipKey;
    }

    public void setItemMoveState(boolean moveState) {
        isItemMoveState = moveState;
    }

    /**
     * Both paints fill and anti-alias. The 1 dp stroke width matters only for the white-outline
     * passes, and the tip paint centres its text on the x coordinate.
     */
    private void createPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(ScreenUtils.dip2px(1));

        mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTipPaint.setStyle(Paint.Style.FILL);
        mTipPaint.setStrokeWidth(ScreenUtils.dip2px(1));
        mTipPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnMovePolyListener(OnMovePolyListener listener) {
        mListener = listener;
    }

    public int getCurWidth() {
        return mWidth;
    }

    public int getCurHeight() {
        return mHeight;
    }

    /**
     * Maps the path's scale centre through mMatrix, giving where that centre currently sits on
     * screen; autoMove starts from this point.
     */
    public float[] getCenterPoint() {
        float[] point = new float[]{mScaleCenterX, mScaleCenterY};
        mMatrix.mapPoints(point);
        return point;
    }

    /**
     * Cancelling a running flash first runs its end listener, which resets mAnimFlashIndex and, on
     * API 28+, releases that run's bitmaps. Its listeners are then removed so the old animator
     * cannot touch the new run.
     */
    public void startFlashAnim(Path animPath) {
        if (mFlashValueAnimator != null && mFlashValueAnimator.isRunning()) {
            mFlashValueAnimator.cancel();
            mFlashValueAnimator.removeAllListeners();
            mFlashValueAnimator.removeAllUpdateListeners();
        }
        if (isSdkMoreO) {
            playFlashAnimP(animPath);
        } else {
            playFlashAnim(animPath);
        }
    }

    /**
     * The animated value is the big band's left edge relative to the path's left. It runs from
     * -BIG to width + BIG + gap + SMALL, so the pattern starts fully off the left side and ends
     * fully off the right. Example: if the sizes come out as 60, 18 and 22, a path 200 wide at
     * left 50 gives values -60 to 300. mAnimFlashIndex then runs from -10 to 350, and at the end
     * the small band starts at 310, past the right edge at 250.
     */
    private void playFlashAnim(Path animPath) {
        RectF pathRect = new RectF();
        animPath.computeBounds(pathRect, false);
        mFlashValueAnimator = ValueAnimator.ofInt(0 - FLASH_BIG_RECT_WIDTH, (int) pathRect.width() + FLASH_BIG_RECT_WIDTH + FLASH_RECT_DISTANCE + FLASH_SMALL_RECT_WIDTH).setDuration(POLY_FLASH_DURATION_TIME);
        mFlashValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mFlashValueAnimator.addUpdateListener(valueAnimator -> {
            // pathRect is captured once, so the bounds stay those taken at start even if the tip
            // path changes during the run.
            mAnimFlashIndex = (int) valueAnimator.getAnimatedValue() + pathRect.left;
            invalidate();
        });
        mFlashValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimFlashIndex = -1;
                invalidate();
            }
        });
        mFlashValueAnimator.start();
    }

    /**
     * Builds a white polygon mask and a white band strip once. On each frame it clears
     * mMergeAnimBitmap, draws the strip at the animated x, and keeps only the part inside the mask
     * via DST_IN within a saved layer. The strip travels from -stripWidth to maskWidth +
     * stripWidth, so it starts and ends outside the mask. The end listener releases all three
     * bitmaps, which the update listener captured.
     */
    private void playFlashAnimP(Path animPath) {
        BitmapUtils.recycle(mMergeAnimBitmap);
        RectF pathRect = new RectF();
        animPath.computeBounds(pathRect, false);
        int pathWidth = (int) pathRect.width(), pathHeight = (int) pathRect.height();
        // Bitmap sizes are the truncated bounds with a floor of 1, because a flat or empty path
        // has zero width or height, which Bitmap.createBitmap rejects.
        mMergeAnimBitmap = Bitmap.createBitmap(Math.max(pathWidth, 1), Math.max(pathHeight, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mMergeAnimBitmap);
        canvas.setDrawFilter(mDrawFilter);
        Matrix matrix = new Matrix();
        matrix.setTranslate(0 - pathRect.left, 0 - pathRect.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Bitmap svgBitmap = getSvgPathBitmap(paint, animPath);
        final Bitmap flashBitmap = getFlashRectBitmap(paint, animPath);
        mFlashValueAnimator = ValueAnimator.ofInt(0 - flashBitmap.getWidth(), svgBitmap.getWidth() + flashBitmap.getWidth())
                .setDuration(POLY_FLASH_DURATION_TIME);
        mFlashValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mFlashValueAnimator.addUpdateListener(valueAnimator -> {
            mAnimFlashIndex = (int) valueAnimator.getAnimatedValue();
            // Clearing first is needed because this canvas persists across frames; without it,
            // earlier band positions would accumulate.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            int saveCount = canvas.saveLayer(0, 0, mMergeAnimBitmap.getWidth(), mMergeAnimBitmap.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(flashBitmap, mAnimFlashIndex, 0, paint);
            // The xfermode is set only for the mask draw and cleared after the restore, because
            // the same paint draws the strip on the next frame.
            paint.setXfermode(mPorterDuff);
            canvas.drawBitmap(svgBitmap, 0, 0, paint);
            canvas.restoreToCount(saveCount);
            paint.setXfermode(null);
            invalidate();
        });
        mFlashValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimFlashIndex = -1;
                BitmapUtils.recycle(mMergeAnimBitmap, svgBitmap, flashBitmap);
                invalidate();
            }
        });
        mFlashValueAnimator.start();
    }

    /**
     * Returns a strip as tall as the path bounds, at least 1. It holds a SMALL-wide white band at
     * x 0, a gap of FLASH_RECT_DISTANCE, then a BIG-wide band, so the big band leads as the strip
     * moves right. With sizes 22, 18 and 60, the bitmap is 100 wide and the big band spans 40 to
     * 100.
     */
    private Bitmap getFlashRectBitmap(Paint paint, Path animPath) {
        RectF rectTo = new RectF();
        RectF rectFrom = new RectF();
        RectF pathRebBeforeTransform = new RectF();
        animPath.computeBounds(pathRebBeforeTransform, false);
        Matrix matrix = new Matrix();
        // Translating to the origin only shifts the bounds, so the height used here equals the
        // path's own bounds height.
        matrix.setTranslate(0 - pathRebBeforeTransform.left, 0 - pathRebBeforeTransform.top);
        matrix.mapRect(pathRebBeforeTransform);
        int pathHeightAfterTransform = Math.max(Math.abs((int) (pathRebBeforeTransform.bottom - pathRebBeforeTransform.top)), 1);
        rectFrom.set(0, 0, FLASH_SMALL_RECT_WIDTH, pathHeightAfterTransform);
        rectTo.set(rectFrom.right + FLASH_RECT_DISTANCE, 0, rectFrom.right + FLASH_RECT_DISTANCE + FLASH_BIG_RECT_WIDTH, pathHeightAfterTransform);
        int rectWidth = Math.max(Math.abs((int) (rectTo.right - rectFrom.left)), 1);
        Bitmap flashRectBitmap = Bitmap.createBitmap(rectWidth, pathHeightAfterTransform, Bitmap.Config.ARGB_8888);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        Canvas canvas = new Canvas(flashRectBitmap);
        canvas.drawRect(rectFrom, paint);
        canvas.drawRect(rectTo, paint);
        return flashRectBitmap;
    }

    /**
     * Renders the path translated so the top-left of its bounds sits at 0,0 and fills it white,
     * giving the alpha mask for DST_IN. Its size matches mMergeAnimBitmap, so both line up at 0,0.
     */
    private Bitmap getSvgPathBitmap(Paint paint, Path animPath) {
        RectF pathRect = new RectF();
        animPath.computeBounds(pathRect, false);
        int pathWidth = (int) pathRect.width(), pathHeight = (int) pathRect.height();
        Bitmap pathBitmap = Bitmap.createBitmap(Math.max(pathWidth, 1), Math.max(pathHeight, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pathBitmap);
        Matrix matrix = new Matrix();
        matrix.setTranslate(0 - pathRect.left, 0 - pathRect.top);
        Path drawPath = new Path();
        animPath.transform(matrix, drawPath);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(drawPath, paint);
        paint.setShader(null);
        return pathBitmap;
    }

    /**
     * Stores a copy of the path and its centre, then places that centre at the click plus the
     * offset, at the current mScale. The offset is kept so that onTouchEventMove goes on placing
     * the centre at the touch position plus the same offset.
     */
    public void drawMoveLowPoly(Path svgPath, BaseGradient gradient, float clickX, float clickY, float offsetX, float offsetY, float pathCenterX, float pathCenterY) {
        mPaint.setShader(null);
        mOldPath.reset();
        mDrawPath.reset();
        mOldPath.set(svgPath);
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mScaleCenterX = pathCenterX;
        mScaleCenterY = pathCenterY;
        mGradient = gradient;
        transform(true, mScale, clickX, clickY, offsetX, offsetY, false);
    }

    /**
     * Fills tip slot one at full opacity, places it at its start click and scale, and turns on
     * select drawing. It must run before enterSelectState, which animates from the mTipStartScale
     * and mTextSrcSize set here.
     */
    public void drawSelectLowPoly(int key, float textSize, float textCenterX, float textCenterY, Path svgPath, BaseGradient gradient, float scale, float clickX, float clickY, float pathCenterX, float pathCenterY) {
        mTextDestSize = textSize;
        mTextSrcSize = textSize;
        mTextCenterX = textCenterX;
        mTextCenterY = textCenterY;
        mTipKey = key;
        isSelectState = true;
        mTipPaint.setShader(null);
        mTipOldPath.reset();
        mTipPath.reset();
        mTipOldPath.set(svgPath);
        mTipScaleCenterX = pathCenterX;
        mTipScaleCenterY = pathCenterY;
        mTipStartClickX = clickX;
        mTipStartClickY = clickY;
        mTipStartScale = scale;
        mTipGradient = gradient;
        mAlpha = 255;
        selectTransform(true, mTipStartScale, mTipStartClickX, mTipStartClickY);
    }

    /**
     * Fills tip slot two at alpha 76 as the starting state for swapSelectState. Once mTipKey2 is
     * no longer -1, onDraw draws slot two on top of slot one.
     */
    public void drawSwapSelectLowPoly(int key, float textSize, float textCenterX, float textCenterY, Path svgPath, BaseGradient gradient, float scale, float clickX, float clickY, float pathCenterX, float pathCenterY) {
        isSelectState = true;
        mTextDestSize2 = textSize;
        mTextSrcSize2 = textSize;
        mTextCenterX2 = textCenterX;
        mTextCenterY2 = textCenterY;
        mTipKey2 = key;
        mTipPaint.setShader(null);
        mTipOldPath2.reset();
        mTipPath2.reset();
        mTipOldPath2.set(svgPath);
        mTipScaleCenterX2 = pathCenterX;
        mTipScaleCenterY2 = pathCenterY;
        mTipStartClickX2 = clickX;
        mTipStartClickY2 = clickY;
        mTipStartScale2 = scale;
        mTipGradient2 = gradient;
        mAlpha2 = 76;
        selectTransform2(true, mTipStartScale2, mTipStartClickX2, mTipStartClickY2);
    }

    /**
     * Scales slot two about its centre, then translates so that centre lands on (x, y); unlike
     * transform, it adds no offset. Example: centre (40, 40), scale 1.5 and target (200, 100) keep
     * the centre at (40, 40) after scaling, then move it by (160, 60). The shader is rebuilt from
     * the same matrix so the gradient follows the shape.
     */
    private void selectTransform2(boolean isInval, float scale, float x, float y) {
        if (mWidth <= 0) return;
        mTipMatrix2.setScale(scale, scale, mTipScaleCenterX2, mTipScaleCenterY2);
        float dx = (0 + x - mTipScaleCenterX2);
        float dy = (0 + y - mTipScaleCenterY2);
        mTipMatrix2.postTranslate(dx, dy);
        mTipOldPath2.transform(mTipMatrix2, mTipPath2);
        if (mTipGradient2 != null) {
            DrawGradientUtils.setPaintShader(mTipMatrix2, mTipPaint, mTipGradient2);
        }
        if (isInval) {
            invalidate();
        }
    }

    /**
     * Slot-one counterpart of selectTransform2. Enter, exit, move and swap animations call it with
     * isInval false and invalidate once per frame themselves.
     */
    private void selectTransform(boolean isInval, float scale, float x, float y) {
        if (mWidth <= 0) return;
        mTipMatrix.setScale(scale, scale, mTipScaleCenterX, mTipScaleCenterY);
        float dx = (0 + x - mTipScaleCenterX);
        float dy = (0 + y - mTipScaleCenterY);
        mTipMatrix.postTranslate(dx, dy);
        mTipOldPath.transform(mTipMatrix, mTipPath);
        if (mTipGradient != null) {
            DrawGradientUtils.setPaintShader(mTipMatrix, mTipPaint, mTipGradient);
        }
        if (isInval) {
            invalidate();
        }
    }

    /**
     * Builds mMatrix as a scale about the path centre followed by a translation that puts the
     * centre at (x + offsetX, y + offsetY). The isMoveAnim parameter, not the field, decides
     * whether (x, y) is recorded as the click: move frames after a drag started pass true so
     * mClickX keeps the finger position. The click is recorded even before layout, so onLayout can
     * replay it. Example: centre (100, 100), scale 2, x 300, y 200 and offset (10, 0) translate by
     * (210, 100), ending the centre at (310, 200).
     */
    private void transform(boolean isInval, float scale, float x, float y, float offsetX, float offsetY, boolean isMoveAnim) {
        if (!isMoveAnim) {
            mClickX = x;
            mClickY = y;
        }
        if (mWidth <= 0) return;
        mMatrix.setScale(scale, scale, mScaleCenterX, mScaleCenterY);
        float dx = (0 + x - mScaleCenterX) + offsetX;
        float dy = (0 + y - mScaleCenterY) + offsetY;
        mMatrix.postTranslate(dx, dy);
        mOldPath.transform(mMatrix, mDrawPath);
        if (mGradient != null) {
            DrawGradientUtils.setPaintShader(mMatrix, mPaint, mGradient);
        }
        if (isInval) {
            invalidate();
        }
    }

    // The current tip shrinks back and fades while the second tip grows into the selected position
    public void swapSelectState(float[] center, float scale, float centerX, float centerY, long delay) {
        // isMoveAnim stays true until the swap ends. Slot two moves from the given centre to
        // (centerX, centerY) and grows from its start scale to scale. Meanwhile slot one moves
        // from its settled end position back to its start and shrinks.
        isMoveAnim = true;
        float startSelectCenterX2 = center[0], startSelectCenterY2 = center[1], startScale2 = mTipStartScale2;
        mTipEndClickX2 = centerX;
        mTipEndClickY2 = centerY;
        mTipEndScale2 = scale;
        float startSelectCenterX = mTipStartClickX, startSelectCenterY = mTipStartClickY, startScale = mTipStartScale;
        float endSelectCenterX = mTipEndClickX, endSelectCenterY = mTipEndClickY, endScale = mTipEndScale;
        // Each single-value holder runs from 0 to its offset, and the listener adds a base back.
        // Slot one adds start − end offsets to its end values, so it travels from end to start.
        // Text sizes swap between 1.25× and 1×: with base size 40, slot one goes 50 to 40 and slot
        // two 40 to 50. Alphas cross between 255 and 76.
        PropertyValuesHolder[] holders = {
                PropertyValuesHolder.ofFloat("x2", centerX - startSelectCenterX2),
                PropertyValuesHolder.ofFloat("y2", centerY - startSelectCenterY2),
                PropertyValuesHolder.ofFloat("s2", scale - startScale2),
                PropertyValuesHolder.ofFloat("text2", mTextSrcSize2 * 0.25f),
                PropertyValuesHolder.ofInt("a2", 76, 255),
                PropertyValuesHolder.ofFloat("x", startSelectCenterX - endSelectCenterX),
                PropertyValuesHolder.ofFloat("y", startSelectCenterY - endSelectCenterY),
                PropertyValuesHolder.ofFloat("s", startScale - endScale),
                PropertyValuesHolder.ofFloat("text", mTextSrcSize * 0.25f),
                PropertyValuesHolder.ofInt("a", 255, 76)
        };
        ValueAnimator anim = ValueAnimator.ofPropertyValuesHolder(holders).setDuration(delay);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(valueAnimator -> {
            // text/a
            float tx = (float) valueAnimator.getAnimatedValue("x") + endSelectCenterX;
            float ty = (float) valueAnimator.getAnimatedValue("y") + endSelectCenterY;
            float s = (float) valueAnimator.getAnimatedValue("s") + endScale;
            mTextDestSize = mTextSrcSize * 1.25f - (float) valueAnimator.getAnimatedValue("text");
            mAlpha = (int) valueAnimator.getAnimatedValue("a");
            selectTransform(false, s, tx, ty);
            // text/a 2
            float tx2 = (float) valueAnimator.getAnimatedValue("x2") + startSelectCenterX2;
            float ty2 = (float) valueAnimator.getAnimatedValue("y2") + startSelectCenterY2;
            float s2 = (float) valueAnimator.getAnimatedValue("s2") + startScale2;
            mTextDestSize2 = mTextSrcSize2 + (float) valueAnimator.getAnimatedValue("text2");
            mAlpha2 = (int) valueAnimator.getAnimatedValue("a2");
            selectTransform2(false, s2, tx2, ty2);
            postInvalidate();
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Order matters here. The listener hears of the swap before slot two is copied
                // into slot one, and swapSelectValue clears mTipKey2 so slot two stops drawing.
                // The flash then runs on mTipPath2, which by then matches the mTipPath that onDraw
                // flashes.
                mListener.onSwapTipPolyEnd();
                mAlpha = 255;
                mAlpha2 = 255;
                swapSelectValue();
                isMoveAnim = false;
                startFlashAnim(mTipPath2);
            }
        });
        anim.start();
    }

    /**
     * Copies every slot-two value into slot one so later exit and move animations read the swapped
     * tip. Paths and the matrix are copied by value through set, while the gradient is shared by
     * reference.
     */
    private void swapSelectValue() {
        mTipOldPath.set(mTipOldPath2);
        mTipPath.set(mTipPath2);
        mTipMatrix.set(mTipMatrix2);

        mTipKey = mTipKey2;
        mTipKey2 = -1;

        mTipEndScale = mTipEndScale2;
        mTipStartScale = mTipStartScale2;

        mTipScaleCenterX = mTipScaleCenterX2;
        mTipScaleCenterY = mTipScaleCenterY2;
        mTipEndClickX = mTipEndClickX2;
        mTipEndClickY = mTipEndClickY2;
        mTipStartClickX = mTipStartClickX2;
        mTipStartClickY = mTipStartClickY2;

        mTextSrcSize = mTextSrcSize2;
        mTextDestSize = mTextDestSize2;
        mTextCenterY = mTextCenterY2;
        mTextCenterX = mTextCenterX2;

        mTipGradient = mTipGradient2;
    }

    /**
     * Moves slot one from center to (centerX, centerY) while scaling it from mTipStartScale to
     * scale and growing its text to 1.25×. The end values saved here are what exit, move and swap
     * animations later start from. drawSelectLowPoly must have run first so that isSelectState is
     * true and the tip actually draws.
     */
    public void enterSelectState(float[] center, float scale, float centerX, float centerY, long delay) {
        float startSelectCenterX = center[0], startSelectCenterY = center[1], startScale = mTipStartScale;
        mTipEndClickX = centerX;
        mTipEndClickY = centerY;
        mTipEndScale = scale;
        PropertyValuesHolder xValuesHolder = PropertyValuesHolder.ofFloat("x", centerX - startSelectCenterX);
        PropertyValuesHolder yValuesHolder = PropertyValuesHolder.ofFloat("y", centerY - startSelectCenterY);
        PropertyValuesHolder sValuesHolder = PropertyValuesHolder.ofFloat("s", scale - startScale);
        PropertyValuesHolder textValuesHolder = PropertyValuesHolder.ofFloat("text", mTextSrcSize * 0.25f);
        ValueAnimator anim = ValueAnimator.ofPropertyValuesHolder(xValuesHolder, yValuesHolder, sValuesHolder, textValuesHolder).setDuration(delay);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(valueAnimator -> {
            float tx = (float) valueAnimator.getAnimatedValue("x") + startSelectCenterX;
            float ty = (float) valueAnimator.getAnimatedValue("y") + startSelectCenterY;
            float s = (float) valueAnimator.getAnimatedValue("s") + startScale;
            // text runs from 0 to 0.25 × src, so the drawn size goes from src to 1.25 × src; a
            // size of 40 ends at 50.
            float text = (float) valueAnimator.getAnimatedValue("text") + mTextSrcSize;
            mTextDestSize = text;
            selectTransform(false, s, tx, ty);
            postInvalidate();
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startFlashAnim(mTipPath);
            }
        });
        anim.start();
    }

    /**
     * Moves the path from its start to (endCenterX, endCenterY) in 160 ms, easing its scale toward
     * mScale. When the moved key is the selected tip, it starts from the tip's settled position
     * and scale instead. When another item moves while a tip is selected, the tip shrinks back to
     * its start, fades to 76 and its text shrinks in the same animator; otherwise select drawing
     * stops at once.
     */
    public void startMoveAnim(int key, float endCenterX, float endCenterY, float startCenterX, float startCenterY, float offsetX, float offsetY, float startScale) {
        if (key == mTipKey && isSelectState) {
            startCenterX = mTipEndClickX;
        }
        if (key == mTipKey && isSelectState) {
            startCenterY = mTipEndClickY;
        }
        if (key == mTipKey && isSelectState) {
            startScale = mTipEndScale;
        }
        // Tip positions are snapshotted now, so the listener interpolates between fixed values
        // even if slot fields change during the run.
        float startSelectCenterX = mTipStartClickX, startSelectCenterY = mTipStartClickY, startSelectScale = mTipStartScale;
        float endSelectCenterX = mTipEndClickX, endSelectCenterY = mTipEndClickY, endSelectScale = mTipEndScale;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        // Cleared here and set by onTouchEventMove, so a drag during this animation overrides the
        // animated position.
        isStopAnimMove = false;
        PropertyValuesHolder xValuesHolder = PropertyValuesHolder.ofFloat("x", endCenterX - startCenterX);
        PropertyValuesHolder yValuesHolder = PropertyValuesHolder.ofFloat("y", endCenterY - startCenterY);
        PropertyValuesHolder sValuesHolder = PropertyValuesHolder.ofFloat("s", mScale - startScale);
        ValueAnimator animator;
        if (isSelectState && key != mTipKey) {
            PropertyValuesHolder txValuesHolder = PropertyValuesHolder.ofFloat("tx", startSelectCenterX - endSelectCenterX);
            PropertyValuesHolder tyValuesHolder = PropertyValuesHolder.ofFloat("ty", startSelectCenterY - endSelectCenterY);
            PropertyValuesHolder tsValuesHolder = PropertyValuesHolder.ofFloat("ts", startSelectScale - endSelectScale);
            PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("text", mTextSrcSize * 0.25f);
            PropertyValuesHolder aInt = PropertyValuesHolder.ofInt("a", 255, 76);
            animator = ValueAnimator.ofPropertyValuesHolder(xValuesHolder, yValuesHolder, sValuesHolder, txValuesHolder, tyValuesHolder, aInt, tsValuesHolder, alphaValuesHolder).setDuration(160);
        } else {
            isSelectState = false;
            animator = ValueAnimator.ofPropertyValuesHolder(xValuesHolder, yValuesHolder, sValuesHolder).setDuration(160);
        }
        animator.setInterpolator(new DecelerateInterpolator());
        float finalStartCenterX = startCenterX, finalStartCenterY = startCenterY, finalStartScale = startScale;
        animator.addUpdateListener(valueAnimator -> {
            float x = (float) valueAnimator.getAnimatedValue("x") + finalStartCenterX;
            float y = (float) valueAnimator.getAnimatedValue("y") + finalStartCenterY;
            float s = (float) valueAnimator.getAnimatedValue("s") + finalStartScale;
            // Once a drag starts, x and y come from the stored click plus offset, and the
            // isMoveAnim argument is true so this frame does not overwrite the finger position.
            // Only the scale keeps animating.
            transform(false, s, isStopAnimMove ? (mClickX + mOffsetX) : x, isStopAnimMove ? (mClickY + mOffsetY) : y, 0, 0, isStopAnimMove);
            if (isSelectState && key != mTipKey) {
                float tx = (float) valueAnimator.getAnimatedValue("tx") + endSelectCenterX;
                float ty = (float) valueAnimator.getAnimatedValue("ty") + endSelectCenterY;
                float ts = (float) valueAnimator.getAnimatedValue("ts") + endSelectScale;
                mTextDestSize = mTextSrcSize * 1.25f - (float) valueAnimator.getAnimatedValue("text");
                mAlpha = (int) valueAnimator.getAnimatedValue("a");
                selectTransform(false, ts, tx, ty);
            }
            postInvalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The branch that cleared isSelectState at the start skips this block. Otherwise
                // it ends select drawing, restores full alpha for the next tip and notifies
                // onExitsTipState.
                if (isSelectState) {
                    isSelectState = false;
                    mAlpha = 255;
                    mListener.onExitsTipState();
                    postInvalidate();
                }
            }
        });
        animator.start();
    }

    /**
     * Returns slot one from its settled end position to its start position and scale over delay,
     * shrinking its text from 1.25× to 1×. It uses the ValueAnimator default interpolator because
     * none is set, and alpha is left unchanged. At the end, select drawing stops and
     * onMoveStopAnimatorEnd is called.
     */
    public void exitsSelectState(long delay) {
        isMoveAnim = true;
        float startSelectCenterX = mTipStartClickX, startSelectCenterY = mTipStartClickY, startSelectScale = mTipStartScale;
        float endSelectCenterX = mTipEndClickX, endSelectCenterY = mTipEndClickY, endSelectScale = mTipEndScale;
        PropertyValuesHolder txValuesHolder = PropertyValuesHolder.ofFloat("tx", startSelectCenterX - endSelectCenterX);
        PropertyValuesHolder tyValuesHolder = PropertyValuesHolder.ofFloat("ty", startSelectCenterY - endSelectCenterY);
        PropertyValuesHolder tsValuesHolder = PropertyValuesHolder.ofFloat("ts", startSelectScale - endSelectScale);
        PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("text", mTextSrcSize * 0.25f);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(txValuesHolder, tyValuesHolder, tsValuesHolder, alphaValuesHolder).setDuration(delay);
        animator.addUpdateListener(valueAnimator -> {
            float tx = (float) valueAnimator.getAnimatedValue("tx") + endSelectCenterX;
            float ty = (float) valueAnimator.getAnimatedValue("ty") + endSelectCenterY;
            float ts = (float) valueAnimator.getAnimatedValue("ts") + endSelectScale;
            mTextDestSize = mTextSrcSize * 1.25f - (float) valueAnimator.getAnimatedValue("text");
            selectTransform(false, ts, tx, ty);
            postInvalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isMoveAnim = false;
                isSelectState = false;
                postInvalidate();
                mListener.onMoveStopAnimatorEnd();
            }
        });
        animator.start();
    }

    /**
     * Duration is the vertical distance divided by DURATION_SPEED, with a floor of 160 ms.
     * Example: a screen 2400 pixels tall gives 4 px/ms, so a 400 px move would take 100 ms and is
     * raised to 160, while 1200 px takes 300 ms.
     */
    public long getAnimDuration(float startCenterY, float endCenterY) {
        long dur = (long) (Math.abs(startCenterY - endCenterY) / DURATION_SPEED);
        if (dur < 160) {
            dur = 160;
        }
        return dur;
    }

    /**
     * Animates from the release point, the start centre plus the stored drag offset, to the end
     * centre. Scale eases from mScale to endScale, and the duration comes from the vertical
     * distance. transform gets offset 0 because the offset is already in the start point.
     */
    public void stopMove(float startCenterX, float startCenterY, float endCenterX, float endCenterY, float endScale) {
        float finalStartCenterX = startCenterX + mOffsetX, finalStartCenterY = mOffsetY + startCenterY;
        PropertyValuesHolder xValuesHolder = PropertyValuesHolder.ofFloat("x", endCenterX - finalStartCenterX);
        PropertyValuesHolder yValuesHolder = PropertyValuesHolder.ofFloat("y", endCenterY - finalStartCenterY);
        PropertyValuesHolder sValuesHolder = PropertyValuesHolder.ofFloat("scale", endScale - mScale);
        long dur = getAnimDuration(startCenterY, endCenterY);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(xValuesHolder, yValuesHolder, sValuesHolder).setDuration(dur);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            float x = (float) valueAnimator.getAnimatedValue("x") + finalStartCenterX;
            float y = (float) valueAnimator.getAnimatedValue("y") + finalStartCenterY;
            // mScale is read on each frame, so a scale change during the run shifts the
            // interpolated scale.
            float scale = (float) valueAnimator.getAnimatedValue("scale") + mScale;
            transform(false, scale, x, y, 0, 0, false);
            postInvalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isMoveAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener runs while isMoveAnim() still reports true; the flag is cleared
                // only after it returns.
                mListener.onMoveStopAnimatorEnd();
                isMoveAnim = false;
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isItemMoveState) {
            drawMovePath(canvas, mPaint);
        }
        if (isSelectState) {
            drawTipContent(canvas, mTipPaint, mAlpha);
            drawTipText(canvas, mTipPaint, mAlpha);
            if (mTipKey2 != -1) {
                drawTipContent2(canvas, mTipPaint, mAlpha2);
                drawTipText2(canvas, mTipPaint, mAlpha2);
            }
            if (isSdkMoreO) {
                canvas.setDrawFilter(mDrawFilter);
                drawMergeAnimBitmap(canvas, mTipPath);
            } else {
                drawFlashAnim(canvas, mTipPaint, mTipPath);
            }
        }
    }

    /**
     * mMergeAnimBitmap was built in the path's origin-shifted space, so translating by the bounds'
     * left and top puts it back over the tip.
     */
    private void drawMergeAnimBitmap(Canvas canvas, Path animPath) {
        if (mAnimFlashIndex != -1 && BitmapUtils.isCanUse(mMergeAnimBitmap)) {
            Matrix matrix = new Matrix();
            RectF pathRect = new RectF();
            animPath.computeBounds(pathRect, false);
            matrix.setTranslate(pathRect.left, pathRect.top);
            canvas.drawBitmap(mMergeAnimBitmap, matrix, null);
        }
    }

    /**
     * The baseline is the centre plus half the font height minus the descent, measured at the base
     * size, which centres the digits vertically on mTextCenterY. The text is then drawn at the
     * animated size, so it grows around that fixed baseline. It shows key + 1.
     */
    private void drawTipText(Canvas canvas, Paint paint, final int alpha) {
        paint.setTextSize(mTextSrcSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        float offY = fontTotalHeight / 2 - fontMetrics.descent;
        float newY = mTextCenterY + offY;
        paint.setTextSize(mTextDestSize);
        paint.setColor(CalculationUtils.setColorAlpha(Color.BLACK, alpha));
        canvas.drawText(String.valueOf(mTipKey + 1), mTextCenterX, newY, paint);
    }

    /**
     * Draws nothing when no gradient is set. When the paint reads white after the shader is
     * applied, a second stroke pass with extra shader arguments outlines the shape. Style and
     * shader are reset afterward because the paint is reused.
     */
    private void drawMovePath(Canvas canvas, Paint paint) {
        if (mGradient != null) {
            DrawGradientUtils.setPaintShader(mMatrix, paint, mGradient);
            canvas.drawPath(mDrawPath, paint);
            if (paint.getColor() == Color.WHITE) {
                paint.setStyle(Paint.Style.STROKE);
                DrawGradientUtils.setPaintShader(mMatrix, paint, mGradient, 255, 0, 0x10, 0x18, 0x10);
                canvas.drawPath(mDrawPath, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setShader(null);
        }
    }

    /**
     * Flash below API 28. Within a layer bounded by the path, it draws the big band at
     * mAnimFlashIndex and the small band FLASH_RECT_DISTANCE to its left. It then draws the path
     * with SRC_IN so only band pixels inside the path remain. Example: with sizes 60, 18 and 22
     * and index 100, the big band spans 100 to 160 and the small band 60 to 82.
     */
    private void drawFlashAnim(Canvas canvas, Paint paint, Path animPath) {
        if (mAnimFlashIndex != -1) {
            RectF rectBig = new RectF();
            RectF rectSmall = new RectF();
            RectF pathRectRef = new RectF();
            animPath.computeBounds(pathRectRef, false);
            int saveId = canvas.saveLayer(pathRectRef.left, pathRectRef.top, pathRectRef.right, pathRectRef.bottom, paint, Canvas.ALL_SAVE_FLAG);
            rectBig.set(mAnimFlashIndex, pathRectRef.top, mAnimFlashIndex + FLASH_BIG_RECT_WIDTH, pathRectRef.bottom);
            rectSmall.set(rectBig.left - FLASH_RECT_DISTANCE - FLASH_SMALL_RECT_WIDTH, pathRectRef.top, rectBig.left - FLASH_RECT_DISTANCE, pathRectRef.bottom);
            paint.setColor(Color.WHITE);
            canvas.drawRect(rectBig, paint);
            canvas.drawRect(rectSmall, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawPath(animPath, paint);
            canvas.restoreToCount(saveId);
            paint.setXfermode(null);
            paint.setShader(null);
        }
    }

    /**
     * Fills slot one at the given alpha, and for gradient mode 0 with a white default colour adds
     * an outline stroke pass. The shader is cleared afterward because the tip paint is shared with
     * slot two and the text.
     */
    private void drawTipContent(Canvas canvas, Paint paint, final int alpha) {
        if (mTipGradient != null) {
            DrawGradientUtils.setPaintShader(mTipMatrix, paint, mTipGradient, alpha);
            canvas.drawPath(mTipPath, paint);
            if (mTipGradient.getMode() == 0) {
                if (mTipGradient.getDefaultColor() == Color.WHITE) {
                    paint.setStyle(Paint.Style.STROKE);
                    DrawGradientUtils.setPaintShader(mTipMatrix, paint, mTipGradient, alpha, 0, 0x10, 0x18, 0x10);
                    canvas.drawPath(mTipPath, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            }
            paint.setShader(null);
        }
    }

    /**
     * Slot-two counterpart of drawTipContent, drawn with mAlpha2.
     */
    private void drawTipContent2(Canvas canvas, Paint paint, int alpha) {
        if (mTipGradient2 != null) {
            DrawGradientUtils.setPaintShader(mTipMatrix2, paint, mTipGradient2, alpha);
            canvas.drawPath(mTipPath2, paint);
            if (mTipGradient2.getMode() == 0) {
                if (mTipGradient2.getDefaultColor() == Color.WHITE) {
                    paint.setStyle(Paint.Style.STROKE);
                    DrawGradientUtils.setPaintShader(mTipMatrix2, paint, mTipGradient2, alpha, 0, 0x10, 0x18, 0x10);
                    canvas.drawPath(mTipPath2, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            }
            paint.setShader(null);
        }
    }

    /**
     * Slot-two counterpart of drawTipText; it shows mTipKey2 + 1.
     */
    private void drawTipText2(Canvas canvas, Paint paint, final int alpha) {
        paint.setTextSize(mTextSrcSize2);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        float offY = fontTotalHeight / 2 - fontMetrics.descent;
        float newY = mTextCenterY2 + offY;
        paint.setTextSize(mTextDestSize2);
        paint.setColor(CalculationUtils.setColorAlpha(Color.BLACK, alpha));
        canvas.drawText(String.valueOf(mTipKey2 + 1), mTextCenterX2, newY, paint);
        // reset alpha
        paint.setAlpha(255);
    }

    /**
     * Marks that the finger has taken over any running move animation, then places the path centre
     * at the touch position plus the stored offset and redraws. It always consumes the event.
     */
    public boolean onTouchEventMove(MotionEvent event) {
        isStopAnimMove = true;
        transform(true, mScale, event.getX(), event.getY(), mOffsetX, mOffsetY, false);
        return true;
    }

    /**
     * Slides the path from its current on-screen centre to (centerX, centerY) at the current
     * scale. The duration is the distance-based one, or animTime + 10 when animTime is longer; a
     * computed 160 ms with animTime 300 gives 310 ms.
     */
    public void autoMove(float centerX, float centerY, long animTime) {
        float[] point = getCenterPoint();
        float startCenterX = point[0], startCenterY = point[1];
        PropertyValuesHolder xValuesHolder = PropertyValuesHolder.ofFloat("x", centerX - startCenterX);
        PropertyValuesHolder yValuesHolder = PropertyValuesHolder.ofFloat("y", centerY - startCenterY);
        long dur = getAnimDuration(centerY, startCenterY);
        if (animTime > dur) {
            dur = animTime + 10;
        }
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(xValuesHolder, yValuesHolder)
                .setDuration(dur);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            float x = (float) valueAnimator.getAnimatedValue("x") + startCenterX;
            float y = (float) valueAnimator.getAnimatedValue("y") + startCenterY;
            transform(false, mScale, x, y, 0, 0, false);
            postInvalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isMoveAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mListener.onAutoMoveEnd();
                isMoveAnim = false;
            }
        });
        animator.start();
    }

    /**
     * Offsets are added only while a drag owns the position, because mClickX then excludes the
     * offset. After animations, mClickX already holds the final centre.
     */
    public void onScaleChange(float scale, boolean isDrawing) {
        mScale = scale;
        if (isDrawing) {
            transform(true, scale, mClickX, mClickY, isStopAnimMove ? mOffsetX : 0f, isStopAnimMove ? mOffsetY : 0f, false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mWidth != getWidth() || mHeight != getHeight()) {
            mWidth = getWidth();
            mHeight = getHeight();
            transform(false, mScale, mClickX, mClickY, mOffsetX, mOffsetY, false);
        }
    }

    /**
     * Callbacks fired from animation end handlers: onExitsTipState from startMoveAnim,
     * onMoveStopAnimatorEnd from stopMove and exitsSelectState, onSwapTipPolyEnd from
     * swapSelectState, and onAutoMoveEnd from autoMove. Each handler calls the listener directly,
     * so a listener must be set before those animations end.
     */
    public interface OnMovePolyListener {
        void onExitsTipState();

        void onMoveStopAnimatorEnd();

        void onSwapTipPolyEnd();

        void onAutoMoveEnd();
    }

    /**
     * Resets the animation flags without touching running animators or the drawn paths.
     */
    public void clearValue() {
        isMoveAnim = false;
        isStopAnimMove = false;
    }
}
