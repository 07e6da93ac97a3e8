/*
 * Classifies touch movement between a previous and current point against the DISTANCE_NORMAL
 * threshold. The categories are held still, mostly vertical, and mostly horizontal, and the
 * directional checks test the threshold either on one axis or on straight-line distance.
 * isViewAction hit-tests a view in window coordinates.
 */
package com.zaldelia.utils;

import android.graphics.RectF;
import android.view.View;

/**
 * 触摸事件
 */
public class EventUtils {
    /**滑动距离的基准*/
    private static float DISTANCE_NORMAL = 10;

    /**
     * 判定长按事件
     */
    public static boolean isLongPress(float preX, float preY, float currentX, float currentY){
        // The finger must stay under 10 px on both axes for this check.
        return Math.abs(currentX - preX) < DISTANCE_NORMAL
                && Math.abs(currentY - preY) < DISTANCE_NORMAL;
    }

    /**
     * 判定垂直移动
     */
    public static boolean isVerticalMove(float preX, float preY, float currentX, float currentY){
        // The dominant axis must exceed the threshold by itself. dx 8 and dy 12 passes, and equal
        // dx and dy is neither vertical nor horizontal.
        return Math.abs(currentY - preY) > DISTANCE_NORMAL
                && Math.abs(currentY - preY) > Math.abs(currentX - preX);
    }

    /**
     * 判定垂直移动<br>移动距离需大于基准值
     */
    public static boolean isVerticalBevel(float preX, float preY, float currentX, float currentY){
        // The threshold applies to straight-line distance instead. dx 8 and dy 9 gives about
        // 12.04, so this returns true where isVerticalMove returns false.
        float distance = (float)Math.sqrt(Math.pow(preX - currentX ,2) + Math.pow(preY - currentY ,2));
        return distance > DISTANCE_NORMAL
                && Math.abs(currentY - preY) > Math.abs(currentX - preX);
    }

    /**判定触摸事件在view范围内*/
    public static boolean isViewAction(View view, float preX, float preY){
        int[] l = new int[2];
        RectF rectF = new RectF();
        // getLocationInWindow gives window coordinates, so preX/preY must be in that frame too.
        // INVISIBLE views still match because only GONE is excluded.
        view.getLocationInWindow(l);
        rectF.left = l[0];
        rectF.top = l[1];
        rectF.right = l[0] + view.getWidth();
        rectF.bottom = l[1] + view.getHeight();
        return rectF.contains(preX, preY) && view.getVisibility() != View.GONE && view.isEnabled();
    }

    /**
     * 判定水平移动
     */
    public static boolean isHorizontalMove(float preX, float preY, float currentX, float currentY){
        // Mirror of isVerticalMove, with the X and Y axes swapped.
        return Math.abs(currentX - preX) > DISTANCE_NORMAL
                && Math.abs(currentX - preX) > Math.abs(currentY - preY);
    }

    /**
     * 判定水平移动<br>移动距离需大于基准值
     */
    public static boolean isHorizontalBevel(float preX, float preY, float currentX, float currentY){
        // Mirror of isVerticalBevel: straight-line distance must pass the threshold, and
        // horizontal movement must dominate.
        float distance = (float)Math.sqrt(Math.pow(preX - currentX ,2) + Math.pow(preY - currentY ,2));
        return distance > DISTANCE_NORMAL
                && Math.abs(currentX - preX) > Math.abs(currentY - preY);
    }
}
