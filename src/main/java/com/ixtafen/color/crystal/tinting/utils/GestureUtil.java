/*
 * Turns the MotionEvent stream of a view into gesture callbacks on an OnGestureListener, keeping
 * per-gesture state across calls to onTouchEvent. ACTION_DOWN resets that state and arms a delayed
 * long-press runnable. A move past the touch slop cancels the runnable and becomes a single-finger
 * move, or a drag after a long press when openDrag is set. A second finger switches the rest of
 * the gesture to pinch mode. On lift, an unmoved single touch reports onDown, and a fast
 * single-finger move starts an exponentially decaying fling animated on the main thread.
 */
package com.ixtafen.color.crystal.tinting.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

import com.ixtafen.color.crystal.tinting.listener.OnGestureListener;

/**
 * 把触摸事件解析为手势：单击(onDown)、长按(onDownLong)、长按后移动(onDownLongMove，需 openDrag)、
 * 单指移动(onSingleMove)、惯性滑动(onFling/onFlingEnd)、双指缩放(onPointerScale)、抬起(onTouchUp)
 */
public class GestureUtil {
    /**
     * 惯性滑动的速度衰减系数(1/秒)：v(t) = v0 * e^(-k t)
     */
    private static final float FLING_FRICTION = 4f;
    /**
     * The fling ends once the speed decays to this many pixels per second. With friction 4, a
     * start speed of 50·e^4 ≈ 2730 px/s lasts one second.
     */
    private static final float FLING_STOP_VELOCITY = 50f;

    private OnGestureListener onGestureListener;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final long longPressTimeout;
    /**
     * Main-looper handler, so the long-press runnable runs on the main thread. It has to be
     * removed on lift, cancel, a second finger or movement past the slop.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private VelocityTracker velocityTracker;
    private boolean openDrag;
    /**
     * Set to false by a second pointer and reset only on the next ACTION_DOWN. Lifting back to one
     * finger therefore never resumes single-finger moves in the same gesture.
     */
    private boolean isSingleTouch = true;
    private boolean isMoved;
    private boolean isLongPress;
    private float downX, downY, lastX, lastY;
    private float lastCenterX, lastCenterY, lastSpan;
    private ValueAnimator flingAnimator;

    /**
     * Fires after the system long-press timeout unless removed first. It sets isLongPress, so the
     * lift then skips both tap and fling.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isLongPress = true;
            if (onGestureListener != null) {
                onGestureListener.onDownLong(downX, downY);
            }
        }
    };

    /**
     * The slop and fling thresholds are density-scaled pixels; the long-press timeout is in
     * milliseconds.
     */
    public GestureUtil(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public void setOnGestureListener(OnGestureListener onGestureListener) {
        this.onGestureListener = onGestureListener;
    }

    /**
     * 为 true 时长按后的移动作为拖动(onDownLongMove)，否则仍是单指移动
     */
    public void setOpenDrag(boolean openDrag) {
        this.openDrag = openDrag;
    }

    /**
     * 当前手势是否自始至终只有一根手指
     */
    public boolean isSingleTouch() {
        return isSingleTouch;
    }

    public void onTouchEvent(MotionEvent event) {
        // Without a listener, events are dropped entirely, including tracker updates. A listener
        // set mid-gesture therefore starts from stale state.
        if (onGestureListener == null) return;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling; onFlingEnd is still reported through the
                // animator's end callback.
                cancelFlingAnim();
                isSingleTouch = true;
                isMoved = false;
                isLongPress = false;
                downX = lastX = x;
                downY = lastY = y;
                handler.postDelayed(longPressRunnable, longPressTimeout);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isSingleTouch = false;
                handler.removeCallbacks(longPressRunnable);
                // Records the centre and span of all current pointers as the baseline, so the
                // first pinch MOVE reports offsets from this moment.
                updatePointers(event, -1);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isSingleTouch) {
                    if (event.getPointerCount() >= 2) {
                        // The previous centre and span are saved before updatePointers overwrites
                        // them. os is the new span divided by the old one, for example 200 to 220
                        // gives 1.1, and it is 1 when the old span is 0.
                        float span = lastSpan;
                        float cx = lastCenterX, cy = lastCenterY;
                        updatePointers(event, -1);
                        float os = span > 0 ? lastSpan / span : 1f;
                        onGestureListener.onPointerScale(lastCenterX, lastCenterY,
                                lastCenterX - cx, lastCenterY - cy, os, lastSpan);
                    }
                    break;
                }
                // The slop test measures from the down point, not from the last event, and once
                // passed isMoved stays true for the rest of the gesture. Moves still inside the
                // slop produce no callback.
                if (!isMoved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    isMoved = true;
                    // Once the long press has fired, its runnable has already run, so only a
                    // pending one needs removing.
                    if (!isLongPress) {
                        handler.removeCallbacks(longPressRunnable);
                    }
                }
                // Without openDrag, a move after a long press falls through to onSingleMove.
                // Offsets are taken from the previous MOVE, and lastX/lastY are updated even when
                // nothing is reported. Example: with a slop of 8, a down at x=0, a move to 5
                // (silent), then a move to 10 reports an offset of 5, not 10.
                if (isLongPress && openDrag) {
                    onGestureListener.onDownLongMove(x, y, downX, downY, x - lastX, y - lastY);
                } else if (isMoved) {
                    onGestureListener.onSingleMove(x, y, x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting pointer is still present in this event, so its index is skipped and
                // the baseline is recomputed from the remaining fingers. Otherwise the next MOVE
                // would see a jump in centre and span.
                updatePointers(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                // A long press or any multi-finger gesture produces neither a tap nor a fling, but
                // onTouchUp is reported in every case.
                if (isSingleTouch && !isLongPress) {
                    if (!isMoved) {
                        onGestureListener.onDown(x, y);
                    } else {
                        // Units of 1000 give pixels per second, the unit used by minFlingVelocity
                        // and the fling constants.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vx = velocityTracker.getXVelocity();
                        float vy = velocityTracker.getYVelocity();
                        if (Math.hypot(vx, vy) > minFlingVelocity) {
                            startFling(vx, vy, event.getAction());
                        }
                    }
                }
                onGestureListener.onTouchUp(event.getAction());
                // The tracker is recycled at the end of each gesture and obtained again on the
                // next event.
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                onGestureListener.onTouchUp(event.getAction());
                releaseVelocityTracker();
                break;
            default:
                break;
        }
    }

    /**
     * 记录除 skipIndex 外所有手指的中心与平均间距
     */
    private void updatePointers(MotionEvent event, int skipIndex) {
        int count = event.getPointerCount();
        int used = 0;
        float sumX = 0, sumY = 0;
        for (int i = 0; i < count; i++) {
            if (i == skipIndex) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            used++;
        }
        // When every pointer is skipped, nothing is recorded and the previous baseline stays.
        if (used == 0) return;
        float cx = sumX / used;
        float cy = sumY / used;
        float span = 0;
        for (int i = 0; i < count; i++) {
            if (i == skipIndex) continue;
            span += Math.hypot(event.getX(i) - cx, event.getY(i) - cy);
        }
        lastCenterX = cx;
        lastCenterY = cy;
        // The span is the mean distance from the centre times 2, which for two fingers equals the
        // distance between them. Fingers at (0,0) and (100,0) give a centre of (50,0), distances
        // 50 and 50, and a span of 100/2·2 = 100. A single remaining finger gives a span of 0.
        lastSpan = used > 1 ? span / used * 2 : 0;
    }

    private void startFling(final float vx, final float vy, final int action) {
        float v0 = (float) Math.hypot(vx, vy);
        // Solving v0·e^(-k·t) = 50 for t gives t = ln(v0/50)/4 seconds. For example, v0 = 2730
        // px/s lasts about 1000 ms. A speed of 50 or less gives a duration of 0 or below, and no
        // fling starts.
        long duration = (long) (Math.log(v0 / FLING_STOP_VELOCITY) / FLING_FRICTION * 1000);
        if (duration <= 0) return;
        // The animated value is the elapsed time in seconds on a linear interpolator, so each
        // frame can compute the exact decay at time t.
        flingAnimator = ValueAnimator.ofFloat(0f, duration / 1000f);
        flingAnimator.setDuration(duration);
        flingAnimator.setInterpolator(new LinearInterpolator());
        flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Per-animator state, so every fling starts its integration at t = 0.
            private float lastT = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                // distance covered between the two frames: v0/k * (e^(-k t0) - e^(-k t1))
                float factor = (float) ((Math.exp(-FLING_FRICTION * lastT) - Math.exp(-FLING_FRICTION * t)) / FLING_FRICTION);
                // The frame factors sum to (1 - e^(-k·T))/k, and e^(-k·T) = 50/v0, so the total
                // travel is (v0 - 50)/4 px along the velocity direction. For v0 = 2730 that is 670
                // px.
                float decay = (float) Math.exp(-FLING_FRICTION * t);
                lastT = t;
                if (onGestureListener != null) {
                    onGestureListener.onFling(vx * decay, vy * decay, vx * factor, vy * factor);
                }
            }
        });
        // onAnimationEnd runs both when the fling finishes and when it is cancelled. onFlingEnd is
        // therefore always reported, with the action of the lift that started the fling.
        flingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onGestureListener != null) {
                    onGestureListener.onFlingEnd(action);
                }
            }
        });
        flingAnimator.start();
    }

    /**
     * 停止惯性滑动（会回调 onFlingEnd）
     */
    public void cancelFlingAnim() {
        if (flingAnimator != null) {
            ValueAnimator animator = flingAnimator;
            // The field is cleared before cancel, so a cancelFlingAnim call made from inside the
            // end callback finds nothing left to cancel.
            flingAnimator = null;
            animator.cancel();
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
