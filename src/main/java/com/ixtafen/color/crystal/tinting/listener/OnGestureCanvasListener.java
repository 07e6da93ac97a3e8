/*
 * Gesture listener for canvas use: subclasses must handle onUpdateValue with a center point, while
 * onSingleMove and onTouchUp default to doing nothing.
 */
package com.ixtafen.color.crystal.tinting.listener;

public abstract class OnGestureCanvasListener extends OnGestureListener {

    public abstract void onUpdateValue(float values, float centerX, float centerY);

    @Override
    public void onSingleMove(float distanceX, float distanceY, float introversion, float xRate) {

    }

    @Override
    public void onTouchUp(int event) {

    }
}
