/*
 * View animation helpers: a press-scale effect attached through a touch listener, and cleanup for
 * frame animations. The press effect builds one shrink and one restore animation per view and
 * replays them on touch down and on up or cancel. Each animation keeps its end state, so the view
 * stays shrunk while pressed. The cleanup detaches the background, stops the animation and passes
 * each bitmap frame to BitmapUtils.recycle.
 */
package com.zaldelia.utils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * 布局动画效果工具类
 */
public class ViewAnimatorUtil {
    /**
     * 按钮点击的动画效果
     *
     * @param view  点击的view
     * @param scale 缩放比例
     */
    public static void setOnClickScaleAnimator(final View view, final float scale) {
        if (view != null) {
            final ScaleAnimation downAnimation = getScaleAnimator(1.0f, scale);
            final ScaleAnimation upAnimation = getScaleAnimator(scale, 1.0f);
            // The listener replaces any touch listener already set on the view. It returns false
            // so the event still reaches the view's own click handling.
            view.setOnTouchListener((v, e) -> {
                switch (e.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // Clearing first stops a restore that is still running, so the shrink
                        // starts at once.
                        view.clearAnimation();
                        view.startAnimation(downAnimation);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        view.clearAnimation();
                        view.startAnimation(upAnimation);
                        break;
                    default:
                        break;
                }
                return false;
            });
        }
    }

    /**
     * 获取缩放动画
     *
     * @param start 开始比例
     * @param endScale 结束比例
     */
    private static ScaleAnimation getScaleAnimator(final float start, final float endScale) {
        // Pivots of 0.5 relative to the view itself make it scale around its centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(start,
                endScale, start, endScale, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        // A 20 ms duration makes the change nearly instant, and fill-after keeps the end scale
        // once it finishes.
        scaleAnimation.setDuration(20);
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    /**
     * 回收帧动画所占用的资源
     */
    public static void recyclerAnimationDrawable(View view, AnimationDrawable animationDrawable) {
        if (view != null) {
            // The background is removed first, so the view no longer draws the frames that are
            // about to be recycled.
            view.setBackground(null);
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                Drawable frame = animationDrawable.getFrame(i);
                // Only bitmap frames are recycled; frames of other drawable types are left as they
                // are.
                if (frame != null && frame instanceof BitmapDrawable) {
                    BitmapUtils.recycle(((BitmapDrawable) frame).getBitmap());
                    frame.setCallback(null);
                }
            }
            // Clearing the callback detaches the animation drawable from its host, so it no longer
            // asks the host to redraw.
            animationDrawable.setCallback(null);
        }
    }
}
