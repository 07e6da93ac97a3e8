package com.zaldelia.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimationUtils {

    /**
     * An animation that moves and scales a view lying at viewRect so that it first covers srcRect
     * and ends covering destRect. Each array is {left, top, right, bottom}.
     */
    public static Animation getViewProcessAnimation(int[] viewRect, int[] srcRect, int[] destRect) {
        final RectF view = toRectF(viewRect);
        final RectF src = toRectF(srcRect);
        final RectF dest = toRectF(destRect);
        return new Animation() {
            // Reused on every frame so that no rect is allocated per frame.
            private final RectF current = new RectF();

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each edge moves linearly: with src.left 0, dest.left 100 and interpolatedTime
                // 0.25, left is 25.
                current.set(src.left + (dest.left - src.left) * interpolatedTime,
                        src.top + (dest.top - src.top) * interpolatedTime,
                        src.right + (dest.right - src.right) * interpolatedTime,
                        src.bottom + (dest.bottom - src.bottom) * interpolatedTime);
                // Maps the view's own rect onto current, so the view fills src at time 0 and dest
                // at 1. FILL scales each axis separately, so the aspect ratio may change.
                t.getMatrix().setRectToRect(view, current, Matrix.ScaleToFit.FILL);
            }
        };
    }

    private static RectF toRectF(int[] rect) {
        // Each array needs at least four entries; a shorter one throws.
        return new RectF(rect[0], rect[1], rect[2], rect[3]);
    }
}
