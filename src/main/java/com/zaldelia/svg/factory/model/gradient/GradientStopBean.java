/*
 * One gradient stop: an offset and the color int used there.
 */
package com.zaldelia.svg.factory.model.gradient;

public class GradientStopBean {
    public float offset;
    public int color;
}
