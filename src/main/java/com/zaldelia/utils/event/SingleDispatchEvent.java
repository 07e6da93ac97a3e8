/*
 * Converts raw touch events into incremental gesture callbacks on a listener, keeping no transform
 * of its own. Single-finger moves are reported as deltas since the previous event, and two-finger
 * moves as the midpoint's movement plus a scale ratio and the new midpoint. When a second finger
 * lands the single gesture is ended, and when one of two lifts a new single gesture starts from
 * the finger still down. Down, move and up events return the listener's answer, while pointer down
 * and up always return false.
 */
package com.zaldelia.utils.event;

import android.view.MotionEvent;

public class SingleDispatchEvent {
    /**
     * Pointer position from the previous event; each single move rewrites it so the reported
     * deltas are incremental.
     */
    private float mDownX;
    private float mDownY;

    private double mDownPointDistance;//distance between two point
    private float mScaleCenterX, mScaleCenterY;

    private final SingleEventDetector mListener;

    public SingleDispatchEvent(SingleEventDetector listener) {
        this.mListener = listener;
    }

    public boolean onTouch(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //only one finger to touch the screen
            case MotionEvent.ACTION_DOWN:
                return singleDown(event);
            //when one finger has been pressed and touched above, another finger touched the screen
            case MotionEvent.ACTION_POINTER_DOWN:
                return doublePointDown(event);
            //moving
            case MotionEvent.ACTION_MOVE:
                // Any pointer count other than two is handled as a single-finger move using the
                // first pointer.
                return (pointerCount == 2) ? doublePointMove(event) : singleMove(event);
            //ACTION_UP has been completed and completely lifted into a finger. ACTION_POINTER_UP indicates that a finger has been lifted into many fingers on the screen.
            case MotionEvent.ACTION_UP:
                return singleUp(event);
            case MotionEvent.ACTION_POINTER_UP:
                return doublePointUp(event);
            default:
                return false;
        }
    }

    private boolean singleDown(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        return mListener.onSingleBegin(mDownX, mDownY);
    }

    /**
     * Reports the movement since the last event, not since the finger went down; dragging 10 px
     * over two events gives two deltas adding up to 10.
     */
    private boolean singleMove(MotionEvent event) {
        float moveX = event.getX() - mDownX;
        float moveY = event.getY() - mDownY;
        mDownX = event.getX();
        mDownY = event.getY();
        return mListener.onSingleMove(moveX, moveY);
    }

    private boolean singleUp(MotionEvent event) {
        return singleEnd(event);
    }

    private boolean singleEnd(MotionEvent event) {
        return mListener.onSingleEnd(event.getX(), event.getY());
    }

    private boolean doublePointDown(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if (pointerCount == 2) {
            singleEnd(event);//如果双指触屏之前有点击上屏之前有单指滑动操作的话，执行一次SingleEnd。
            mDownPointDistance = calculationPointDistance(event);
            mScaleCenterX = (event.getX(0) + event.getX(1)) / 2;//按下的中心点，用户的屏幕在缩放的时候是以这个点为缩放中心
            mScaleCenterY = (event.getY(0) + event.getY(1)) / 2;
        }
        // Returns false even after handling the pointer.
        return false;
    }

    private boolean doublePointMove(MotionEvent event) {
        //current distance between the two fingers / previous distance between them
        float scale = (float) (calculationPointDistance(event) / mDownPointDistance);
        //calculate the moving distance
        float centerX = (event.getX(0) + event.getX(1)) / 2;
        float centerY = (event.getY(0) + event.getY(1)) / 2;
        float moveX = centerX - mScaleCenterX;
        float moveY = centerY - mScaleCenterY;
        mScaleCenterX = centerX;
        mScaleCenterY = centerY;
        mDownPointDistance = calculationPointDistance(event);
        // Passes the new midpoint as the centre, after the stored one has been updated to it.
        return mListener.onScaleAndMove(moveX, moveY, scale, mScaleCenterX, mScaleCenterY);
    }

    private boolean doublePointUp(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            //当有一个手指抬起的时候会从双指模式进入到单指模式，用另一个手指的坐标点为单指操作的起点，否则会出现图片坐标跳动问题。
            int pointerIndex = (event.getActionIndex() == 0) ? 1 : 0;
            mDownX = event.getX(pointerIndex);
            mDownY = event.getY(pointerIndex);
            mListener.onSingleBegin(mDownX, mDownY);
        }
        return false;
    }

    /**
     * calculation the distance between two points
     *
     * @param event point event
     * @return double
     */
    private double calculationPointDistance(MotionEvent event) {
        double x = event.getX(1) - event.getX(0);
        double y = event.getY(1) - event.getY(0);
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }


    public interface OnSingleEventListener {
        boolean onSingleBegin(float mDownX, float mDownY);

        boolean onSingleMove(float moveX, float moveY);

        boolean onSingleEnd(float upX, float upY);

        boolean onScaleAndMove(float moveX, float moveY, float scale, float centerX, float centerY);
    }
}
