/*
 * Turns raw touch events into one pan-and-zoom transform, kept in mAllMatrix as a uniform scale
 * plus a translation, and reports each change to an OnFullEventListener. fixValue must be called
 * first with viewport and content sizes; it fits the content, sets the scale range and centring
 * offsets, and reports the start state. One-finger moves translate the matrix and two-finger moves
 * also scale it about the fingers' midpoint. When the damp flags are on, moving past the edges is
 * slowed and snapped back by animation. moveToLocation and reset animate the same matrix from
 * outside code. Single moves are reported through onSingleMove and pinches through onScaleAndMove.
 */
package com.zaldelia.utils.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.MatrixUtils;

public class FullDispatchEvent {
    /**
     * Pointer position from the previous event, not the first down; singleMove rewrites it each
     * time, so every delta is measured from the last event.
     */
    private float mDownX;
    private float mDownY;

    private double mDownPointDistance;//distance between two point
    /**
     * Midpoint of the two pointers at the previous event; doublePointMove pans by its change and
     * uses it as the scale pivot.
     */
    private float mScaleCenterX, mScaleCenterY;

    private final OnFullEventListener mListener;
    private float mMinScale, mMaxScale;//scale range
    private float mFixScale;//current fix scale value
    private float mFixDistanceX, mFixDistanceY;//current fix page's distance

    private float mBoundWidth = Float.MAX_VALUE, mBoundHeight = Float.MAX_VALUE;//the width and height of the event move range(default Float.MAX_VALUE)
    /**
     * While contentWidth stays 0 (fixValue not yet called), reset and getShrinkTranslate fall back
     * to the bound size instead of the content size.
     */
    private int viewportWidth;
    private int viewportHeight;
    private int contentWidth = 0;
    private int contentHeight = 0;

    /**
     * Set by checkScale while its snap-back animation runs, so a lifted last finger in singleUp
     * does not start a second, competing translate animation.
     */
    private boolean isDoubleAnim = false;//whether double finger doing confirmation animation
    private boolean isDampDistanceOffset = false;//whether have damp distanceOffset
    private boolean isDampScaleOffset = false;//whether have damp scaleOffset


    /**
     * Extra slack in pixels that getShrinkTranslate allows past each edge, but only while zoomed
     * above the minimum scale.
     */
    private float mDistanceTranslateX;
    private float mDistanceTranslateY;

    /**
     * Holds only a uniform scale and a translation, so reading MSCALE_X, MTRANS_X and MTRANS_Y is
     * enough to rebuild it.
     */
    private Matrix mAllMatrix;

    /**
     * Only ACTION_MOVE is skipped while this is set; down and up events still update the stored
     * pointer positions and call the listener.
     */
    private boolean interceptEvent = false;


    public FullDispatchEvent(OnFullEventListener listener) {
        this.mListener = listener;
        // The scale range stays open until fitViewport or setScaleConfig narrows it.
        this.mMinScale = Float.MIN_VALUE;
        this.mMaxScale = Float.MAX_VALUE;
        this.mAllMatrix = new Matrix();
    }

    public void setInterceptEvent(boolean interceptEvent) {
        this.interceptEvent = interceptEvent;
    }

    /**
     * Makes the bounds equal the viewport, replacing any size set earlier by setBounds.
     */
    public void fixValue(int viewportWidth, int viewportHeight, int contentWidth, int contentHeight) {
        this.viewportWidth = viewportWidth;
        this.mBoundWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.mBoundHeight = viewportHeight;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;

        fitViewport();
    }

    /**
     * Fits the content inside the viewport. Example: viewport 1080x1920 and content 600x800 give
     * ratios 0.5625 and 0.75, so width decides: scale 1080/600 = 1.8, max min(43.2, 10) = 10,
     * offsets x (1080-1080)/2 = 0 and y (1920-1440)/2 = 240.
     */
    private void fitViewport() {
        float viewportRatio = (float) viewportWidth / (float) viewportHeight;
        float pdfRatio = (float) contentWidth / (float) contentHeight;
        if (viewportRatio <= pdfRatio) {
            mFixScale = (float) viewportWidth / (float) contentWidth;
        } else {
            mFixScale = (float) viewportHeight / (float) contentHeight;
        }
        mMinScale = mFixScale;
        // Maximum zoom is 24 times the fit scale, but never more than an absolute scale of 10.
        mMaxScale = Math.min(mMinScale * 24, 10);

        mFixDistanceX = ((float) viewportWidth - mFixScale * (float) contentWidth) / 2.0f;
        mFixDistanceY = ((float) viewportHeight - mFixScale * (float) contentHeight) / 2.0f;

        // Sets the matrix without a callback, then reports it once through onSingleMove so the
        // listener starts at the fitted state.
        resetOffset(mFixScale, mFixDistanceX, mFixDistanceY);
        postSingle();
    }

    public float[] getFixValue() {
        return new float[]{mFixScale, mFixDistanceX, mFixDistanceY};
    }

    /**
     * Copies only scale and translation into the caller's matrix, replacing whatever m held
     * before.
     */
    public void getMatrixValue(Matrix m) {
        float scaleX = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X);
        float transX = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X);
        float transY = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y);
        m.setScale(scaleX, scaleX);
        m.postTranslate(transX, transY);
    }

    public void setDampDistanceOffset(boolean dampDistanceOffset) {
        isDampDistanceOffset = dampDistanceOffset;
    }

    public void setDampScaleOffset(boolean dampScaleOffset) {
        isDampScaleOffset = dampScaleOffset;
    }

    public float getMaxScale() {
        return mMaxScale;
    }

    public float getMinScale() {
        return mMinScale;
    }

    public void addDistanceTranslate(float distance, float verticalTranslate) {
        mDistanceTranslateX = distance;
        mDistanceTranslateY = verticalTranslate;
    }


    /**
     * move to location
     *
     * @param destScale minimum scale or far less than the current scale, shrink to the destination scale, you need to pass in the destination scale, if you shrink down, you only need to pass in the minimum scale
     * @param dfx       origin current location
     * @param dfy       origin current location
     * @param dtx       destination location
     * @param dty       destination location
     * @param duration  animation duration
     * @param delay     animation delay
     * @param listener  execution result callback
     */
    public void moveToLocation(float destScale, float dfx, float dfy,
                               float dtx, float dty, long duration, long delay, OnResetMatrixListener listener) {
        // Start values are captured once; every animation frame rebuilds the matrix from them plus
        // the animated deltas, so the frames do not add up.
        final float scaleX = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X);
        final float transX = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X);
        final float transY = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y);
        // Lowers the minimum scale for good when the target is smaller, so later clamping and
        // snap-back accept the new level.
        if (destScale < mMinScale) {
            mMinScale = destScale;
        }
        final float[] fromXY = new float[]{dfx, dfy};//formerly
        final float[] fromXYTemp = new float[2];
        // Screen position of the content point (dfx, dfy) under the current matrix; the x and y
        // deltas move it toward (dtx, dty).
        mAllMatrix.mapPoints(fromXYTemp, fromXY);
        final float[] toXY = new float[]{dtx, dty};//destination
        final ValueAnimator moveAnim = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("x", toXY[0] - fromXYTemp[0]),
                PropertyValuesHolder.ofFloat("y", toXY[1] - fromXYTemp[1]),
                PropertyValuesHolder.ofFloat("scale", destScale - scaleX)
        ).setDuration(duration);
        moveAnim.setInterpolator(new LinearInterpolator());
        moveAnim.setStartDelay(delay);
        moveAnim.addUpdateListener(animation -> {
            float deltaScale = (float) animation.getAnimatedValue("scale");
            float deltaX = (float) animation.getAnimatedValue("x");
            float deltaY = (float) animation.getAnimatedValue("y");
            float startScale = scaleX + deltaScale;
            // Subtracting dfx * deltaScale cancels the shift caused by the scale change. At the
            // end the screen x of dfx is destScale*dfx + transX + (dtx - (scaleX*dfx + transX)) -
            // dfx*(destScale - scaleX) = dtx, so the content point lands exactly on the target.
            float startTransX = transX + deltaX - fromXY[0] * deltaScale;
            float startTransY = transY + deltaY - fromXY[1] * deltaScale;
            resetOffset(startScale, startTransX, startTransY);
            responseSingle();
        });
        moveAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onResetResult();
                }
            }
        });
        moveAnim.start();
    }

    /**
     * With content known, the content centre is animated to the bound centre at the minimum scale;
     * otherwise only scale and translation are animated, reporting through onScaleAndMove.
     */
    public void reset(long duration, long delay, OnResetMatrixListener listener) {
        if (contentWidth > 0) {
            moveToLocation(mMinScale, contentWidth / 2f, contentHeight / 2f, mBoundWidth / 2f, mBoundHeight / 2f, duration, delay, listener);
            return;
        }

        final float scaleX = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X);
        final float transX = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X);
        final float transY = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y);
        // Each holder has one value, so for this ValueAnimator each delta runs from 0 up to that
        // value.
        final ValueAnimator shrinkAnim = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("x", transX),
                PropertyValuesHolder.ofFloat("y", transY),
                PropertyValuesHolder.ofFloat("scale", mMinScale - scaleX)
        ).setDuration(duration);
        shrinkAnim.setInterpolator(new DecelerateInterpolator());
        shrinkAnim.setStartDelay(delay);
        shrinkAnim.addUpdateListener(animation -> {
            float deltaScale = (float) animation.getAnimatedValue("scale");
            float deltaX = (float) animation.getAnimatedValue("x");
            float deltaY = (float) animation.getAnimatedValue("y");
            float startScale = scaleX + deltaScale;
            // The x delta ends at transX, so the translation finishes at mFixDistanceX, the fitted
            // offset.
            float startTransX = transX - deltaX + mFixDistanceX;
            float startTransY = transY - deltaY + mFixDistanceY;
            resetOffsetAndCall(startScale, startTransX, startTransY);
        });
        shrinkAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onResetResult();
                }
            }
        });
        shrinkAnim.start();
    }


    public void reset(long duration, OnResetMatrixListener listener) {
        reset(duration, 0, listener);
    }

    /**
     * Zooms to scale (kept within the configured range) around the pivot (px, py), moves by
     * (dx, dy) and reports the result through onScaleAndMove.
     */
    public void postOffsetAndCall(float scale, float px, float py, float dx, float dy) {
        postOffsetAndCall(scale, px, py, dx, dy, mMinScale, mMaxScale);
    }

    /**
     * Scales about (px, py) by the factor CalculationUtils.postScale gives for the current and
     * requested scale and the given limits, then translates by (dx, dy).
     */
    public void postOffsetAndCall(float scale, float px, float py, float dx, float dy, float minScale, float maxScale) {
        final float cs = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X);
        float postScale = CalculationUtils.postScale(cs, scale, minScale, maxScale);
        mAllMatrix.postScale(postScale, postScale, px, py);
        mAllMatrix.postTranslate(dx, dy);
        responseDouble();
    }

    /**
     * Replaces the whole matrix with absolute values and does not notify the listener; the caller
     * reports afterwards if needed.
     */
    public void resetOffset(float startScale, float startTransX, float startTransY) {
        mAllMatrix.setScale(startScale, startScale);
        mAllMatrix.postTranslate(startTransX, startTransY);
    }

    /**
     * reset the offset, but also call back, generally not recommended
     *
     * @param startScale  destination scale
     * @param startTransX from 0 transition to destination position, distanceX
     * @param startTransY from 0 transition to destination position, distanceY
     */
    public void resetOffsetAndCall(float startScale, float startTransX, float startTransY) {
        mAllMatrix.setScale(startScale, startScale);
        mAllMatrix.postTranslate(startTransX, startTransY);
        responseDouble();
    }

    public void setScaleConfig(float minScale, float maxScale) {
        this.mMaxScale = maxScale;
        this.mMinScale = minScale;
    }

    /**
     * Set the bounding range, the default is Float.MAX_VALUE
     */
    public void setBounds(float left, float top, float right, float bottom) {
        // Only the width and height are kept; the left and top positions are dropped.
        this.mBoundWidth = right - left;
        this.mBoundHeight = bottom - top;
    }

    /**
     * Handles only the first two pointers; a move with three or more pointers is ignored.
     */
    public void onTouch(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //only one finger to touch the screen
            case MotionEvent.ACTION_DOWN:
                singleDown(event);
                break;
            //when one finger has been pressed and touched above, another finger touched the screen
            case MotionEvent.ACTION_POINTER_DOWN:
                doublePointDown(event);
                break;
            //moving
            case MotionEvent.ACTION_MOVE:
                if (interceptEvent) {
                    return;
                }
                if (pointerCount == 1) {
                    singleMove(event);
                } else if (pointerCount == 2) {
                    doublePointMove(event);
                }
                break;
            //ACTION_UP has been completed and completely lifted into a finger. ACTION_POINTER_UP indicates that a finger has been lifted into many fingers on the screen.
            case MotionEvent.ACTION_UP:
                singleUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                doublePointUp(event);
                break;
        }
    }

    private void singleDown(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        mListener.onSingleBegin(mDownX, mDownY);
    }

    /**
     * Pans by the delta since the last event, after damping when the content is past an edge, then
     * reports through onSingleMove.
     */
    private void singleMove(MotionEvent event) {
        float moveX = event.getX() - mDownX;
        float moveY = event.getY() - mDownY;
        dampOffset(moveX, moveY);
        mDownX = event.getX();
        mDownY = event.getY();
        responseSingle();
    }

    private void singleUp(MotionEvent event) {
        // On the last finger up, pulls the content back inside the edges unless checkScale's
        // animation is already doing it.
        if (!isDoubleAnim && isDampDistanceOffset) {
            float[] shrinkTranslate = getShrinkTranslate();
            if (shrinkTranslate[0] != 0 || shrinkTranslate[1] != 0) {
                startTranslateAnimation(shrinkTranslate[0], shrinkTranslate[1], null);
            }
        }
        singleEnd(event);
    }

    private void singleEnd(MotionEvent event) {
        mListener.onSingleEnd(event.getX(), event.getY());
    }

    private void doublePointDown(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // Only the change from one to two pointers is handled: the single gesture is ended and the
        // distance and midpoint are stored as the pinch baseline.
        if (pointerCount == 2) {
            singleEnd(event);
            mDownPointDistance = calculationPointDistance(event);
            mScaleCenterX = (event.getX(0) + event.getX(1)) / 2;
            mScaleCenterY = (event.getY(0) + event.getY(1)) / 2;
        }
    }


    private void doublePointMove(MotionEvent event) {
        // Ratio of the current finger distance to the previous event's; 200 px growing to 220 px
        // gives 1.1, applied on top of the current scale.
        float scale = (float) (calculationPointDistance(event) / mDownPointDistance);
        mDownPointDistance = calculationPointDistance(event);
        float centerX = (event.getX(0) + event.getX(1)) / 2;
        float centerY = (event.getY(0) + event.getY(1)) / 2;
        dampOffset(centerX - mScaleCenterX, centerY - mScaleCenterY);
        mScaleCenterX = centerX;
        mScaleCenterY = centerY;

        final float cs = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X);
        // With scale damping on, the lower limit is Float.MIN_VALUE, so the user may pinch below
        // the minimum; checkScale animates it back when a finger lifts.
        float scaleX = CalculationUtils.postScale(cs, cs * scale, isDampScaleOffset ? Float.MIN_VALUE : mMinScale, mMaxScale);
        mAllMatrix.postScale(scaleX, scaleX, mScaleCenterX, mScaleCenterY);

        responseDouble();
    }

    private void doublePointUp(MotionEvent event) {
        // Pointer count is still 2 during this event, so this runs only when going from two
        // fingers to one, and the remaining finger becomes the new single-drag start.
        if (event.getPointerCount() == 2) {
            //The first pointer lifted off the screen
            if (isDampScaleOffset) {
                checkScale();
            }
            //After one pointer is lifted, you will return to single finger mode, use the coordinates of another pointer for single finger to manipulate, otherwise the image will suddenly jump
            int pointerIndex = (event.getActionIndex() == 0) ? 1 : 0;
            mDownX = event.getX(pointerIndex);
            mDownY = event.getY(pointerIndex);
            mListener.onSingleBegin(mDownX, mDownY);
        }
    }

    /**
     * Check Scale
     */
    private void checkScale() {
        // Below the minimum scale, the reset animation restores it; otherwise any edge overshoot
        // is animated away. Every branch clears isDoubleAnim, either at once or when its animation
        // ends.
        isDoubleAnim = true;
        float currentScale = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X);
        float[] shrinkTranslate = getShrinkTranslate();
        if (currentScale < mMinScale) {
            reset(160, 0, () -> isDoubleAnim = false);
        } else if (shrinkTranslate[0] != 0 || shrinkTranslate[1] != 0) {
            startTranslateAnimation(shrinkTranslate[0], shrinkTranslate[1], () -> {
                isDoubleAnim = false;
            });
        } else {
            isDoubleAnim = false;
        }
    }

    /**
     * Damping factor (1 - input)^2: input 0 gives 1 (no damping), 0.5 gives 0.25 and 1 gives 0
     * (movement stops).
     */
    private float getDampInterpolation(float input) {
        return (float) Math.pow(1 - input, 2);
    }

    /**
     * need to return finger up animation translate
     *
     * @return [xTransformA, yTransformA]
     */
    private float[] getShrinkTranslate() {
        // Returns the translation that brings the content back inside the allowed range, measured
        // relative to the fitted offsets. Example: min scale 1.8, current 2.0, content width 600
        // gives a range of 0 to -120; a relative transX of 30 returns -30, and -150 returns +30.
        final float currentScale = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X);
        float transX = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X);
        transX -= mFixDistanceX;
        float transY = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y);
        transY -= mFixDistanceY;
        float xTransformLeft;
        float xTransformRight;
        float yTransformTop;
        float yTransformBottom;

        // The allowed travel is the extra size gained above the minimum scale; at or below the
        // minimum it is 0, so the content must sit exactly at its fitted position.
        if (contentWidth > 0) {
            xTransformRight = contentWidth * (currentScale < mMinScale ? 0 : (currentScale - mMinScale));
            yTransformBottom = contentHeight * (currentScale < mMinScale ? 0 : (currentScale - mMinScale));
        } else {
            xTransformRight = mBoundWidth * (currentScale < mMinScale ? 0 : (currentScale - mMinScale));
            yTransformBottom = mBoundHeight * (currentScale < mMinScale ? 0 : (currentScale - mMinScale));
        }
        xTransformLeft = 0;
        xTransformRight = -xTransformRight;
        yTransformTop = 0 ;
        yTransformBottom = -yTransformBottom;

        float xTransformA = 0;
        float yTransformA = 0;

        // The extra slack from addDistanceTranslate applies only when zoomed past the minimum
        // scale.
        float curDisX = currentScale <= mMinScale ? 0 : mDistanceTranslateX;
        float curDisY = currentScale <= mMinScale ? 0 : mDistanceTranslateY;

        // Past the left or top limit yields a negative correction and past the right or bottom
        // limit a positive one; inside the range it stays 0.
        if (transX > xTransformLeft + curDisX) {
            xTransformA -= (transX - (xTransformLeft + curDisX));
        } else if (transX < xTransformRight - curDisX) {
            xTransformA += ((xTransformRight - curDisX) - transX);
        }
        if (transY > yTransformTop + curDisY) {
            yTransformA -= (transY - (yTransformTop + curDisY));
        } else if (transY < yTransformBottom - curDisY) {
            yTransformA += ((yTransformBottom - curDisY) - transY);
        }
        return new float[]{xTransformA, yTransformA};
    }

    /**
     * damp offset
     */
    private void dampOffset(float x, float y) {
        // The damping grows with how far the content already overshoots, so dragging further out
        // gets harder.
        if (isDampDistanceOffset) {
            float[] shrinkTranslate = getShrinkTranslate();
            float xShrink = shrinkTranslate[0];
            float yShrink = shrinkTranslate[1];
            if (xShrink != 0) {
                // Overshoot is scaled by half the bound size: with bound 1000 and overshoot 250,
                // input 0.5 gives a factor of 0.25, and any overshoot above 500 freezes that axis.
                float temp = Math.abs(xShrink) > mBoundWidth / 2 ? 1 : Math.abs(xShrink) * 2 / mBoundWidth;
                x = x * getDampInterpolation(temp);
            }
            if (yShrink != 0) {
                float temp = Math.abs(yShrink) > mBoundHeight / 2 ? 1 : Math.abs(yShrink) * 2 / mBoundHeight;
                y = y * getDampInterpolation(temp);
            }
        }
        mAllMatrix.postTranslate(x, y);
    }

    /**
     * Animates only the translation over 160 ms from the captured state, keeping the scale fixed,
     * and reports every frame through onSingleMove.
     */
    private void startTranslateAnimation(float xTransformA, float yTransformA, final OnResetMatrixListener listener) {
        final float scaleX = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X);
        final float transX = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X);
        final float transY = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y);
        final ValueAnimator translateAnim = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("x", xTransformA),
                PropertyValuesHolder.ofFloat("y", yTransformA)
        ).setDuration(160);
        translateAnim.setInterpolator(new DecelerateInterpolator());
        translateAnim.addUpdateListener(animation -> {
            final float newX = (float) animation.getAnimatedValue("x");
            final float newY = (float) animation.getAnimatedValue("y");
            mAllMatrix.setScale(scaleX, scaleX);
            mAllMatrix.postTranslate(transX + newX, transY + newY);
            responseSingle();
        });
        translateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onResetResult();
                }
            }
        });
        translateAnim.start();
    }

    private void responseDouble() {
        postDouble();
    }

    private void responseSingle() {
        postSingle();
    }

    /**
     * Sends the current scale and translation as onSingleMove; postDouble sends the same values as
     * onScaleAndMove.
     */
    private void postSingle() {
        mListener.onSingleMove(MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X),
                MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X),
                MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y));
    }

    private void postDouble() {
        mListener.onScaleAndMove(MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X),
                MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X),
                MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y));
    }

    /**
     * Calculate the distance between two points
     *
     * @param event motion event
     * @return value
     */
    private double calculationPointDistance(MotionEvent event) {
        // Uses pointer indexes 0 and 1, so it needs at least two pointers in the event.
        double x = event.getX(1) - event.getX(0);
        double y = event.getY(1) - event.getY(0);
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    public interface OnResetMatrixListener {
        void onResetResult();
    }

    public interface OnFullEventListener {
        boolean onSingleBegin(float mDownX, float mDownY);

        boolean onSingleMove(float scale, float transX, float transY);

        boolean onSingleEnd(float upX, float upY);

        boolean onScaleAndMove(float scale, float aimX, float aimY);
    }
}
