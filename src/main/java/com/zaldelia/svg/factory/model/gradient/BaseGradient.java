/*
 * Describes how a shape is filled: a fill mode fixed at construction (solid or one of three
 * gradient kinds), a default color int and a tile mode. The string constructors always choose
 * solid mode and read the color through Color.parseColor, which throws IllegalArgumentException
 * for text it cannot parse. Subclasses pass their own mode to the int constructor.
 */
package com.zaldelia.svg.factory.model.gradient;

import android.graphics.Color;
import android.graphics.Shader;

public class BaseGradient {

    //纯色填充
    public static final int MODE_DEFAULT = 0;
    //线性渐变颜色填充
    public static final int MODE_LINEAR = 1;
    //径向渐变（环形渐变）
    public static final int MODE_RADIAL = 2;
    //扫描渐变
    public static final int MODE_SWEEP = 3;

    private int mDefaultColor;
    /**
     * CLAMP unless a constructor or setShaderTitleMode replaces it.
     */
    private Shader.TileMode mTitleMode = Shader.TileMode.CLAMP;

    private final int mMode;

    public BaseGradient() {
        this(MODE_DEFAULT);
    }

    public BaseGradient(int mode) {
        this.mMode = mode;
    }

    /**
     * A four-character color such as "#abc" is expanded by doubling each of its last three characters,
     * giving "#aabbcc", before Color.parseColor reads it.
     */
    public BaseGradient(String mDefaultColor,Shader.TileMode titleMode){
        this(MODE_DEFAULT);
        if(mDefaultColor.length()==4){
            mDefaultColor = expandShortColor(mDefaultColor);
        }
        this.mDefaultColor = Color.parseColor(mDefaultColor);
        mTitleMode = titleMode;
    }

    public BaseGradient(String mDefaultColor) {
        this(MODE_DEFAULT);
        if(mDefaultColor.length()==4){
            mDefaultColor = expandShortColor(mDefaultColor);
        }
          this.mDefaultColor = Color.parseColor(mDefaultColor);
    }

    /**
     * Expands a four-character color such as "#abc" to "#aabbcc".
     */
    public static String expandShortColor(String color) {
        // Index 0 is skipped and characters 1 to 3 are each doubled, so the input needs at least
        // four characters or charAt throws.
        return "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2) + color.charAt(3) + color.charAt(3);
    }

    public void setShaderTitleMode(Shader.TileMode mTitleMode) {
        this.mTitleMode = mTitleMode;
    }

    public void setDefaultColor(int mDefaultColor) {
        this.mDefaultColor = mDefaultColor;
    }

    public Shader.TileMode getShaderTitleMode() {
        return mTitleMode;
    }

    public int getMode() {
        return mMode;
    }

    public int getDefaultColor() {
        return mDefaultColor;
    }
}
