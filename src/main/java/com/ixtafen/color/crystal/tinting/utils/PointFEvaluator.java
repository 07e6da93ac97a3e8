package com.ixtafen.color.crystal.tinting.utils;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 两点之间的线性插值，每次返回新的 PointF（动画线程与读取方不共用对象）
 */
public class PointFEvaluator implements TypeEvaluator<PointF> {
    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        // fraction may leave 0..1 with overshooting interpolators, and the point then lies beyond
        // the endpoints.
        return new PointF(startValue.x + (endValue.x - startValue.x) * fraction,
                startValue.y + (endValue.y - startValue.y) * fraction);
    }
}
