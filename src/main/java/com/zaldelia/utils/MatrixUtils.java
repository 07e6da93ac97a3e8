/*
 * Builds a fit-center matrix: it moves a drawable's center onto the view's center and scales it
 * uniformly about that point so it fits inside the view, with an optional extra factor;
 * getMatrixValue reads one of a matrix's nine values.
 */
package com.zaldelia.utils;

import android.graphics.Matrix;

public class MatrixUtils {

    public static void setAdapterMatrix(Matrix matrix, float[] drawableWH, float viewWidth, float viewHeight) {
        float translateX = (viewWidth-drawableWH[0])/2;
        float translateY = (viewHeight-drawableWH[1])/2;
        matrix.setTranslate(translateX,translateY);
        // Example: a 200x200 drawable in a 1000x500 view is translated by (400, 150) and scaled by
        // min(5, 2.5) = 2.5 around (500, 250), filling the height.
        float scale = getMinScale(viewWidth,viewHeight,drawableWH[0],drawableWH[1]);
        matrix.postScale(scale,scale,viewWidth/2,viewHeight/2);
    }

    public static float getMinScale(float viewWidth, float viewHeight, float drawableWidth, float drawableHeight){
       return Math.min(viewWidth/ drawableWidth, viewHeight / drawableHeight);
    }

    public static void setAdapterMatrix(Matrix matrix, float scale, float[] drawableWH, float viewWidth, float viewHeight) {
        float translateX = (viewWidth-drawableWH[0])/2;
        float translateY = (viewHeight-drawableWH[1])/2;
        matrix.setTranslate(translateX,translateY);
        // The extra scale multiplies the fit ratio, so scale 2 in the example above gives 5 and
        // the drawable overflows the view height.
        float s = getMinScale(viewWidth,viewHeight,drawableWH[0],drawableWH[1]) * scale;
        matrix.postScale(s,s,viewWidth/2,viewHeight/2);
    }

    public static float getMatrixValue(Matrix matrix, int what) {
        // what indexes the row-major 3x3 values, as Matrix.MSCALE_X or MTRANS_X do; any index
        // outside 0 to 8 throws.
        float[] value = new float[9];
        matrix.getValues(value);
        return value[what];
    }

}
