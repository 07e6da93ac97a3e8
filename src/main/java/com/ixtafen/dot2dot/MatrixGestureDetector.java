/*
 * Keeps one Matrix that places content of a known size in a viewport, and updates it from touch
 * input. One-finger drags translate it once a small slop is passed, pinches scale it about the
 * pinch focus within bounds set by fitViewport, and fling animates translation on a Handler. Every
 * change goes through fireEvent, which hands the live matrix to all registered listeners unless
 * notifications are switched off. init must run first, because fitViewport and fling read the
 * stored sizes.
 */
package com.ixtafen.dot2dot;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.HashSet;
import java.util.Set;

class MatrixGestureDetector {

    PointF currentFocusPoint = new PointF();
    PointF lastFocusPoint = new PointF();
    Matrix matrix = new Matrix();
    ScaleGestureDetector scaleGestureDetector;
    GestureDetector gestureDetector;
    boolean scaling;
    Set<OnMatrixUpdateListener>listeners = new HashSet<>();
    float maxScale;
    float minScale;
    float scale;
    /**
     * This factor times the fit scale gives minScale, so the default lets content shrink to about
     * half its fitted size.
     */
    float minScaleScalar = 0.53f;
    boolean fireScaleEvent;
    boolean scaleEnd;
    int contentWidth;
    int contentHeight;
    int viewportWidth;
    int viewportHeight;
    boolean inited;

    /**
     * Scratch array for Matrix.getValues in updateMatrix.
     */
    float[] values = new float[9];
    /**
     * Set on ACTION_POINTER_UP so that the next event is skipped after the focus points are
     * updated.
     */
    boolean quickReturn;
    boolean startFireEvent;
    float moveSlop;

    public MatrixGestureDetector(Context context, OnMatrixUpdateListener listener) {
        listeners.add(listener);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                float tempScale = MatrixGestureDetector.this.scale * scale;
                // Both bounds are exclusive, so a step that would reach or pass them is dropped
                // whole rather than clamped. The check on fireScaleEvent stops scaling unless more
                // than one pointer is down.
                if (minScale < tempScale && tempScale < maxScale && fireScaleEvent) {
                    matrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                    MatrixGestureDetector.this.scale = tempScale;
                    // No listener is notified here. This flag lets the ACTION_MOVE branch of the
                    // same event skip the slop check and call fireEvent, which publishes the new
                    // scale.
                    startFireEvent = true;
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
                scaleEnd = true;
            }
        });
        // The integer slop is divided as an int before it becomes a float, so a slop of 24 gives 4
        // pixels.
        moveSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 5;
    }

    public void init(int viewportWidth, int viewportHeight, int contentWidth, int contentHeight) {
        inited = true;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        fitViewport();
    }

    public void fitViewport() {
        int viewportWidth = this.viewportWidth;
        int viewportHeight = this.viewportHeight;
        int contentWidth = this.contentWidth;
        int contentHeight = this.contentHeight;
        // If the viewport is relatively narrower than the content, the content is fitted to the
        // width, otherwise to the height. A 1080x1920 viewport and 2048x2048 content give a scale
        // of 1080/2048, about 0.527, with dx 0 and dy (1920 - 1080) / 2 = 420.
        if (viewportWidth / (float) viewportHeight <= contentWidth / (float) contentHeight) {
            scale = viewportWidth / (float) contentWidth;
        } else {
            scale = viewportHeight / (float) contentHeight;
        }
        minScale = scale * minScaleScalar;
        // For that example maxScale is min(12.66, 10) = 10, so it never exceeds 10 at any fit
        // scale.
        maxScale = Math.min(scale * 24, 10);

        float dx = (viewportWidth - contentWidth * scale) / 2;
        float dy = (viewportHeight - contentHeight * scale) / 2;
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
        fireEvent();
    }

    public void onTouchEvent(MotionEvent event) {
        fireScaleEvent = event.getPointerCount() > 1;
        scaleGestureDetector.onTouchEvent(event);

        // The focus points are updated before any early return, so the drag after a skipped event
        // measures from a fresh position.
        lastFocusPoint.set(currentFocusPoint);
        if (fireScaleEvent) {
            currentFocusPoint.set(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        } else {
            currentFocusPoint.set(event.getX(), event.getY());
        }

        if (quickReturn) {
            quickReturn = false;
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the focus jumps from the pinch centre to the remaining
                // finger. Skipping the next event keeps that jump out of the translation.
                quickReturn = true;
                return;
            case MotionEvent.ACTION_DOWN:
                // Each new gesture must move past moveSlop again before it pans.
                startFireEvent = false;
                forceFinishScroller();
                return;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                quickReturn = false;
                return;
            case MotionEvent.ACTION_MOVE:
                float dx = currentFocusPoint.x - lastFocusPoint.x;
                float dy = currentFocusPoint.y - lastFocusPoint.y;
                // After the first move past the slop, every later move translates, even by tiny
                // deltas.
                if ((startFireEvent || Math.abs(dx) > moveSlop || Math.abs(dy) > moveSlop)) {
                    matrix.postTranslate(dx, dy);
                    fireEvent();
                    startFireEvent = true;
                }
            default:
        }
    }

    /**
     * When false, the matrix still changes but no listener hears of it.
     */
    boolean fireEvent = true;
    public void setFireEvent(boolean fireEvent) {
        this.fireEvent = fireEvent;
    }

    Scroller scroller;
    Handler handler = new Handler();

    void fling(MotionEvent e, int velocityX, int velocityY) {
        int currX = (int) e.getX();
        int currY = (int) e.getY();
        // Maps a 2048-unit square through the matrix to get its scaled size. The fling range on
        // each axis is 0 up to that size minus the viewport size; at scale 1 and a viewport width
        // of 1080 that is 968.
        tempRect.set(0, 0, 2048, 2048);
        matrix.mapRect(tempRect);

        int minX = (int) (tempRect.width() - viewportWidth);
        int minY = (int) (tempRect.height() - viewportHeight);

        forceFinishScroller();
        scroller.fling(currX, currY, velocityX, velocityY, 0, minX, 0, minY);
        handler.post(new Runnable() {
            PointF lastFocusPoint;

            @Override
            public void run() {
                if (scroller.computeScrollOffset()) {
                    // The first frame only records the scroller position, and later frames
                    // translate by the change since the previous frame. The runnable posts itself
                    // again while computeScrollOffset reports the fling as running.
                    if (lastFocusPoint == null) {
                        this.lastFocusPoint = new PointF(scroller.getCurrX(), scroller.getCurrY());
                    } else {
                        int currentX = scroller.getCurrX();
                        int currentY = scroller.getCurrY();
                        float dx = currentX - this.lastFocusPoint.x;
                        float dy = currentY - this.lastFocusPoint.y;
                        matrix.postTranslate(dx, dy);
                        fireEvent();
                        lastFocusPoint.set(currentX, currentY);
                    }

                    handler.post(this);
                }
            }
        });
    }

    RectF tempRect = new RectF();

    public void updateMatrix(Matrix matrix) {
        matrix.getValues(values);
        // MSCALE_X equals the zoom only when the matrix has no rotation or skew. Matrix.set copies
        // the values, so later changes by the caller do not reach this detector.
        scale = values[Matrix.MSCALE_X];
        this.matrix.set(matrix);
        fireEvent();
    }

    public void addListener(OnMatrixUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnMatrixUpdateListener listener) {
        listeners.remove(listener);
    }

    public boolean isInited() {
        return inited;
    }

    public void forceFinishScroller() {
    }

    public Set<OnMatrixUpdateListener> clearAllListeners() {
        // Returns a copy of the listeners as they were, so that a caller can add them back later.
        Set<OnMatrixUpdateListener> old = new HashSet<>();
        old.addAll(listeners);
        listeners.clear();
        return old;
    }

    private void fireEvent() {
        if(fireEvent) {
            for(OnMatrixUpdateListener listener : listeners) {
                // Listeners get the detector's own matrix, not a copy. The second argument is
                // false between onScaleBegin and onScaleEnd and true otherwise.
                listener.onMatrixUpdate(matrix, !scaling);
            }
        }
    }

    public void setMinScaleScalar(float minScaleScalar) {
        this.minScaleScalar = minScaleScalar;
    }

    public interface OnMatrixUpdateListener {
        void onMatrixUpdate(Matrix matrix, boolean fromUser);
    }
}
