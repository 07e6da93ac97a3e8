/*
 * Configures an Android Paint from a gradient model, choosing by the gradient's mode. Mode 0 sets
 * a plain color, mode 1 installs a LinearGradient built from a LinearColor's start and end points,
 * and mode 2 installs a RadialGradient built from a RadialColor's center and radius. All three
 * overloads share this dispatch; the second also applies an alpha to every color, and the third
 * then passes each color through CalculationUtils.calculationFrameColor with four pct values. When
 * a Matrix is given, the gradient's points are mapped through it before the shader is built; with
 * null, the stored points are used as they are.
 */
package com.zaldelia.svg.factory.utils.svg;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.gradient.LinearColor;
import com.zaldelia.svg.factory.model.gradient.RadialColor;
import com.zaldelia.utils.CalculationUtils;

/**
 * Holds only static helpers and no fields, so calls share nothing except the Paint passed in.
 */
public class DrawGradientUtils {

    /**
     * For mode 0 only the color changes and the shader stays cleared. For a mode other than 0, 1
     * or 2, the paint ends with no shader and keeps its previous color. The gradient is only read,
     * never changed.
     */
    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient gradient) {
        // Clearing first matters: without it, a mode-0 call would leave an earlier call's shader
        // on the paint, and Paint draws with a shader instead of its color.
        paint.setShader(null);
        if (gradient.getMode() == 0) {
            paint.setColor(gradient.getDefaultColor());
        } else if (gradient.getMode() == 1) {
            // The cast relies on every mode-1 gradient being a LinearColor; another subclass
            // reporting mode 1 throws ClassCastException here.
            LinearColor linearColor = ((LinearColor) gradient);
            if (matrix != null) {
                // mapPoints rewrites the array in place as (x, y) pairs, so indices 0-1 become the
                // mapped start and 2-3 the mapped end. For example, a translate of (10, 0) turns
                // start (0, 0) and end (100, 0) into (10, 0) and (110, 0).
                float[] pt = new float[]{linearColor.mStartPoint.x, linearColor.mStartPoint.y, linearColor.mEndPoint.x, linearColor.mEndPoint.y,};
                matrix.mapPoints(pt);//最后的画笔位置也需要变换
                paint.setShader(new LinearGradient(
                        pt[0],
                        pt[1],
                        pt[2],
                        pt[3],
                        linearColor.mColors,
                        linearColor.mPositions,
                        linearColor.getShaderTitleMode()));
            } else {
                // mColors and mPositions go straight to LinearGradient, which throws
                // IllegalArgumentException when positions is non-null and its length differs from
                // the colors' length.
                paint.setShader(new LinearGradient(
                        linearColor.mStartPoint.x,
                        linearColor.mStartPoint.y,
                        linearColor.mEndPoint.x,
                        linearColor.mEndPoint.y,
                        linearColor.mColors,
                        linearColor.mPositions,
                        linearColor.getShaderTitleMode()));
            }
        } else if (gradient.getMode() == 2) {
            // As with the linear case, the cast requires mode-2 gradients to be RadialColor
            // instances.
            RadialColor radialColor = ((RadialColor) gradient);
            RadialGradient radialGradient;
            float pX = radialColor.mOutPoint.x;
            float pY = radialColor.mOutPoint.y;
            // Only the center point is mapped below; pR reaches the shader unchanged, so any scale
            // in the matrix does not resize the radial gradient.
            float pR = radialColor.mRadius;
            if (matrix != null) {
                float[] pt = new float[]{pX, pY,};
                matrix.mapPoints(pt);//最后的画笔位置也需要变换
                radialGradient = new RadialGradient(
                        pt[0],
                        pt[1],
                        pR,
                        radialColor.mColors,
                        radialColor.mPositions,
                        radialColor.getShaderTitleMode());
            } else {
                radialGradient = new RadialGradient(
                        pX,
                        pY,
                        pR,
                        radialColor.mColors,
                        radialColor.mPositions,
                        radialColor.getShaderTitleMode());
            }
            // The shader is set once after either branch, so both the mapped and the unmapped
            // paths install exactly one RadialGradient.
            paint.setShader(radialGradient);
        }
    }

    /**
     * Runs the same dispatch as the three-argument version, but each color, including the mode-0
     * default, first goes through CalculationUtils.setColorAlpha with alpha.
     */
    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient gradient, int alpha) {
        paint.setShader(null);
        if (gradient.getMode() == 0) {
            paint.setColor(CalculationUtils.setColorAlpha(gradient.getDefaultColor(), alpha));
        } else if (gradient.getMode() == 1) {
            LinearColor linearColor = ((LinearColor) gradient);
            int lCLen = linearColor.mColors.length;
            // A fresh array of the same length keeps the color-to-position pairing and leaves the
            // model's mColors as stored, so the same gradient can be drawn again with another
            // alpha.
            int[] newColors = new int[lCLen];
            for (int i = 0; i < lCLen; i++) {
                newColors[i] = CalculationUtils.setColorAlpha(linearColor.mColors[i], alpha);
            }
            if (matrix != null) {
                float[] pt = new float[]{linearColor.mStartPoint.x, linearColor.mStartPoint.y, linearColor.mEndPoint.x, linearColor.mEndPoint.y,};
                matrix.mapPoints(pt);//最后的画笔位置也需要变换
                paint.setShader(new LinearGradient(
                        pt[0],
                        pt[1],
                        pt[2],
                        pt[3],
                        newColors,
                        linearColor.mPositions,
                        linearColor.getShaderTitleMode()));
            } else {
                paint.setShader(new LinearGradient(
                        linearColor.mStartPoint.x,
                        linearColor.mStartPoint.y,
                        linearColor.mEndPoint.x,
                        linearColor.mEndPoint.y,
                        newColors,
                        linearColor.mPositions,
                        linearColor.getShaderTitleMode()));
            }
        } else if (gradient.getMode() == 2) {
            RadialColor radialColor = ((RadialColor) gradient);
            RadialGradient radialGradient;
            float pX = radialColor.mOutPoint.x;
            float pY = radialColor.mOutPoint.y;
            float pR = radialColor.mRadius;
            // The radial colors get the same per-call copy as the linear ones, so an empty mColors
            // yields an empty array here rather than an exception.
            int rCLen = radialColor.mColors.length;
            int[] newColors = new int[rCLen];
            for (int i = 0; i < rCLen; i++) {
                newColors[i] = CalculationUtils.setColorAlpha(radialColor.mColors[i], alpha);
            }
            if (matrix != null) {
                float[] pt = new float[]{pX, pY,};
                matrix.mapPoints(pt);//最后的画笔位置也需要变换
                radialGradient = new RadialGradient(
                        pt[0],
                        pt[1],
                        pR,
                        newColors,
                        radialColor.mPositions,
                        radialColor.getShaderTitleMode());
            } else {
                radialGradient = new RadialGradient(
                        pX,
                        pY,
                        pR,
                        newColors,
                        radialColor.mPositions,
                        radialColor.getShaderTitleMode());
            }
            paint.setShader(radialGradient);
        }
    }

    /**
     * Extends the alpha overload: every color is first given alpha, then passed to
     * CalculationUtils.calculationFrameColor with pctRed, pctGreen, pctBlue and pctAlpha. Mode 0
     * applies the same two steps, in the same order, to the default color.
     */
    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient gradient, int alpha, int pctRed, int pctGreen, int pctBlue, int pctAlpha) {
        paint.setShader(null);
        if (gradient.getMode() == 0) {
            paint.setColor(CalculationUtils.calculationFrameColor(
                    CalculationUtils.setColorAlpha(gradient.getDefaultColor(), alpha),
                    pctRed,
                    pctGreen,
                    pctBlue,
                    pctAlpha));
        } else if (gradient.getMode() == 1) {
            LinearColor linearColor = ((LinearColor) gradient);
            int lCLen = linearColor.mColors.length;
            int[] newColors = new int[lCLen];
            for (int i = 0; i < lCLen; i++) {
                // The two assignments run in sequence on the same slot, so calculationFrameColor
                // receives the color after its alpha has already been set.
                newColors[i] = CalculationUtils.setColorAlpha(linearColor.mColors[i], alpha);
                newColors[i] = CalculationUtils.calculationFrameColor(
                        newColors[i],
                        pctRed,
                        pctGreen,
                        pctBlue,
                        pctAlpha);
            }
            if (matrix != null) {
                float[] pt = new float[]{linearColor.mStartPoint.x, linearColor.mStartPoint.y, linearColor.mEndPoint.x, linearColor.mEndPoint.y,};
                matrix.mapPoints(pt);//最后的画笔位置也需要变换
                paint.setShader(new LinearGradient(
                        pt[0],
                        pt[1],
                        pt[2],
                        pt[3],
                        newColors,
                        linearColor.mPositions,
                        linearColor.getShaderTitleMode()));
            } else {
                paint.setShader(new LinearGradient(
                        linearColor.mStartPoint.x,
                        linearColor.mStartPoint.y,
                        linearColor.mEndPoint.x,
                        linearColor.mEndPoint.y,
                        newColors,
                        linearColor.mPositions,
                        linearColor.getShaderTitleMode()));
            }
        } else if (gradient.getMode() == 2) {
            RadialColor radialColor = ((RadialColor) gradient);
            RadialGradient radialGradient;
            float pX = radialColor.mOutPoint.x;
            float pY = radialColor.mOutPoint.y;
            float pR = radialColor.mRadius;
            // Built per call like the linear branch, so the stored RadialColor colors stay
            // untouched by the alpha and pct adjustments.
            int rCLen = radialColor.mColors.length;
            int[] newColors = new int[rCLen];
            for (int i = 0; i < rCLen; i++) {
                newColors[i] = CalculationUtils.setColorAlpha(radialColor.mColors[i], alpha);
                newColors[i] = CalculationUtils.calculationFrameColor(
                        newColors[i],
                        pctRed,
                        pctGreen,
                        pctBlue,
                        pctAlpha);
            }
            if (matrix != null) {
                float[] pt = new float[]{pX, pY,};
                // Only the center pair is mapped here, matching the other overloads, so switching
                // between overloads never changes where the gradient sits.
                matrix.mapPoints(pt);//最后的画笔位置也需要变换
                radialGradient = new RadialGradient(
                        pt[0],
                        pt[1],
                        pR,
                        newColors,
                        radialColor.mPositions,
                        radialColor.getShaderTitleMode());
            } else {
                radialGradient = new RadialGradient(
                        pX,
                        pY,
                        pR,
                        newColors,
                        radialColor.mPositions,
                        radialColor.getShaderTitleMode());
            }
            // This is the last write to the paint; once the method returns, the caller's Paint
            // holds this shader until the next call clears it.
            paint.setShader(radialGradient);
        }
    }

}
