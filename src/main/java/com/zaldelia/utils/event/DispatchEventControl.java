/*
 * Converts a view's touch events into a running translation and scale and reports them through
 * OnJcEventListener. onTouch dispatches each MotionEvent by action to one-finger or two-finger
 * handlers. All handlers share two sets of fields: committed values (mAllOffset*), which change
 * only when a gesture ends, and in-progress values (mProcess*), which the listener receives during
 * a move. A one-finger drag adds its movement to the committed offset. A two-finger pinch scales
 * by finger distance and shifts the offset so the pinch midpoint stays put. Each move clamps the
 * offset by the bounds. Releasing a pinch below the minimum scale animates the scale back up.
 */
package com.zaldelia.utils.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;

/**
 * 用于自定义View时的事件相应的辅助工具类
 * 暂时只支持scale不支持旋转，当前比较简单，只适合正方形或者原型的改进使用
 */

public class DispatchEventControl {
    private float mMinScale;
    private float mMaxScale;

    private float mDownX;
    private float mDownY;
    private double mDownPointDistance;  //双指初始的间距
    /**
     * Committed offset, written only in singleEnd and doublePointUp; every new gesture's offset is
     * measured from it.
     */
    private float mAllOffsetX;   //屏幕变化:最终图片不一定要弹回到触碰屏幕的位置,而是中心点保持不变优先，这里是总的变化
    private float mAllOffsetY;
    /**
     * Committed scale, written in doublePointUp and by the scale animation; a one-finger drag
     * never changes it.
     */
    private float mAllOffsetScale = 1;       //这里变化的是scale*, 是针对当前对象，默认是1
    /**
     * Smaller of bound width and height; at minimum scale the offset may reach half of it on each
     * side. While still Float.MAX_VALUE, offsets are effectively unclamped.
     */
    private float mMinBound = Float.MAX_VALUE;//边界值，x,y 范围不能超过这个比例（这个值的一半）
    private float mBoundWidth = Float.MAX_VALUE;//边界宽度，默认是MAX_VALUE,看set就行了
    private float mBoundHeight = Float.MAX_VALUE;//边界高度
    private float mProcessScale;        //双指操作时的scale值
    private float mScaleCenterX;
    private float mScaleCenterY;        //放大、缩小时最终目的中点x,y
    /**
     * Offsets sent to the listener during a move; singleEnd and doublePointUp copy them into the
     * committed fields.
     */
    private float mProcessOffsetX;      //操作时,相对每次down的整体图片偏移量
    private float mProcessOffsetY;      //同上X
    private final OnJcEventListener mListener;

    public DispatchEventControl(OnJcEventListener listener) {
        mListener = listener;
        // Float.MIN_VALUE is the smallest positive float, so by default scale has no practical
        // limit.
        mMinScale = Float.MIN_VALUE;
        mMaxScale = Float.MAX_VALUE;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        mBoundWidth = right - left;
        mBoundHeight = bottom - top;
        // Example: setBounds(0, 0, 400, 300) gives width 400, height 300 and mMinBound 300.
        mMinBound = mBoundWidth < mBoundHeight ? mBoundWidth : mBoundHeight;
    }

    public void setScaleConfig(float minScale, float maxScale) {
        mMinScale = minScale;
        mMaxScale = maxScale;
    }

    /**
     * 这里的需求有几个
     * 1.要有base点作为操作对象移动的base点，后续操作都是相对base点进行变化的
     * 2.什么时候有弹力判定
     * 3.要有默认范围，该范围内不可超出去，超出去会直接拉回来，超出多少判定其弹力变化
     *  3.1 判断超出去时这里的逻辑是，如果中心点还在范围内，则保持中心点不变，自身变形，如果都超出去，则恢复边界
     * 4.超出去之后要恢复原位置
     */
    public boolean onTouch(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        final int action = event.getAction();
        boolean isConsume = false;
        // Masking strips the pointer-index bits, so secondary-finger down and up events still
        // match their cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isConsume = singleDown(event);
                break;
            case MotionEvent.ACTION_UP:
                isConsume = singleUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isConsume = doublePointDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isConsume = doublePointUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                //判断方法：按下第一根和第二根手指的间距 / 当前这两根指头的间距
                //这里的滑动要兼容两个，一旦有两根并且有效，则不走下面单点滑动,
                if (pointerCount > 1) {
                    isConsume = doublePointMove(event);
                } else {
                    isConsume = singleMove(event);
                }
                break;
        }
        return isConsume;
    }

    //区分双指跟单指操作的范围: 目前只能获得是否是down操作,出现了两个点才考虑
    //消费处理的这部分事件
    private boolean singleDown(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        return mListener.onSingleBegin(mDownX, mDownY);
    }

    private boolean singleMove(MotionEvent event) {
        // Example: committed offset 10, down at x=100, finger now at x=130, giving an offset of
        // 40.
        mProcessOffsetX = mAllOffsetX + event.getX() - mDownX;
        mProcessOffsetY = mAllOffsetY + event.getY() - mDownY;
        checkTranslate();
        return mListener.onSingleMove(mAllOffsetScale, mProcessOffsetX, mProcessOffsetY);
    }

    private boolean singleUp(MotionEvent event) {
        return singleEnd(event);
    }

    private boolean singleEnd(MotionEvent event) {
        mAllOffsetX = mProcessOffsetX;
        mAllOffsetY = mProcessOffsetY;
        return mListener.onSingleEnd(event.getX(), event.getY());
    }

    private boolean doublePointDown(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            // Commits the drag made so far, so the pinch starts from the current position.
            singleEnd(event);

            // Distance and midpoint at pinch start; doublePointMove measures both scale and
            // midpoint movement against them.
            mDownPointDistance = calculationPointDistance(event);
            mScaleCenterX = (event.getX(0) + event.getX(1)) / 2;
            mScaleCenterY = (event.getY(0) + event.getY(1)) / 2;
            //双指抬起前未移动时保持当前的scale
            mProcessScale = mAllOffsetScale;
        }
        return false;
    }

    private boolean doublePointMove(MotionEvent event) {
        // Example: committed scale 1, start distance 200, current distance 300, giving 1.5 before
        // the min/max clamp.
        mProcessScale = (float) (mAllOffsetScale * calculationPointDistance(event) / mDownPointDistance);
        //这里主要是缩放的就不判断边界了，暂时支持
        mProcessScale = mProcessScale > mMaxScale ? mMaxScale : mProcessScale;
        mProcessScale = mProcessScale < mMinScale ? mMinScale : mProcessScale;
        float pointCenterX = (event.getX(0) + event.getX(1)) / 2;
        float pointCenterY = (event.getY(0) + event.getY(1)) / 2;//双指滑动中的中点x,y
        //不要忽略了双指有偏移量的变化,而且图片本身也不是以当前的中点为中心的
        //这里优先考虑中点，已中点为主要目的点进行
        mProcessOffsetX = (pointCenterX - mScaleCenterX) + mAllOffsetX - ((mProcessScale / mAllOffsetScale - 1) * (mScaleCenterX - mAllOffsetX));
        mProcessOffsetY = (pointCenterY - mScaleCenterY) + mAllOffsetY - ((mProcessScale / mAllOffsetScale - 1) * (mScaleCenterY - mAllOffsetY));
        checkTranslate();
        return mListener.onScaleAndMove(mProcessScale, mProcessOffsetX, mProcessOffsetY);
    }

    private boolean doublePointUp(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            //结束动画记录信息
            mAllOffsetScale = mProcessScale;
            mAllOffsetX = mProcessOffsetX;
            mAllOffsetY = mProcessOffsetY;
            checkScale();
            //剩下的那根手指作为新的单指起点
            int i = event.getActionIndex() == 0 ? 1 : 0;
            mDownX = event.getX(i);
            mDownY = event.getY(i);
            mListener.onSingleBegin(mDownX, mDownY);
        }
        return false;
    }

    private double calculationPointDistance(MotionEvent event) {
        // Distance between pointers 0 and 1 only; any further fingers are ignored.
        return Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2) + Math.pow(event.getY(1) - event.getY(0), 2));
    }

    //超出了动画，矫正位置
    private void checkScale() {
        // Only the lower limit needs correcting, because doublePointMove already caps scale at
        // mMaxScale.
        if (mAllOffsetScale < mMinScale) {
            startScaleAnimation(mAllOffsetScale, mMinScale);
        }
    }

    //针对move进来的一次次式预处理，看是否要出边界
    private void checkTranslate() {
        // Clamping is skipped while the committed scale is below the minimum.
        if (mAllOffsetScale >= mMinScale) {
            float curOffsetX = mProcessOffsetX;
            float curOffsetY = mProcessOffsetY;
            float tempOffsetX = 0;
            float tempOffsetY = 0;
            //将最大偏移量向小数控制,这里的儿偏移量都是整体中心点的偏移基准点图片中点
            float finalMaxOffsetX = mBoundWidth * (mAllOffsetScale - mMinScale) + mMinBound / 2;
            final float finalMaxOffsetY = mBoundHeight * (mAllOffsetScale - mMinScale) + mMinBound / 2;
            // Each axis is clamped on its own; an offset already inside the limit gets a zero
            // correction.
            if (curOffsetX < 0 && curOffsetX < -finalMaxOffsetX) {
                tempOffsetX = -finalMaxOffsetX - curOffsetX;
            }
            if (curOffsetX > 0 && curOffsetX > finalMaxOffsetX) {
                tempOffsetX = finalMaxOffsetX - curOffsetX;
            }
            if (curOffsetY < 0 && curOffsetY < -finalMaxOffsetY) {
                tempOffsetY = -finalMaxOffsetY - curOffsetY;
            }
            if (curOffsetY > 0 && curOffsetY > finalMaxOffsetY) {
                tempOffsetY = finalMaxOffsetY - curOffsetY;
            }

            mProcessOffsetX = curOffsetX + tempOffsetX;
            mProcessOffsetY = curOffsetY + tempOffsetY;
        }
    }


    private void startScaleAnimation(float begin, float end) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(begin, end);
        valueAnimator.setDuration(560);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame updates the committed scale and reports it with the committed
                // offsets.
                mAllOffsetScale = (float) animation.getAnimatedValue();
                responseListener();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Snaps to exactly mMinScale when the animator ends.
                mAllOffsetScale = mMinScale;
                responseListener();
            }
        });
        valueAnimator.start();
    }

    private boolean responseListener() {
        // Reports committed values, unlike the move handlers, which report in-progress ones.
        return mListener.onScaleAndMove(mAllOffsetScale, mAllOffsetX, mAllOffsetY);
    }

    /**
     * onTouch returns the result of onSingleBegin, onSingleMove, onSingleEnd or onScaleAndMove as
     * its own; pointer down and up events always return false.
     */
    public interface OnJcEventListener {
        //上次的基点
        boolean onSingleBegin(float x, float y);

        //当前中心点位置,当前比例
        boolean onSingleMove(float scale, float x, float y);

        //结束当前的move touch事件
        boolean onSingleEnd(float x, float y);

        /**
         * Called for each pinch move and for each frame of the scale-back animation.
         */
        boolean onScaleAndMove(float scale, float x, float y);
    }

}
