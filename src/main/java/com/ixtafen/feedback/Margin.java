package com.ixtafen.feedback;

/**
 * Paddings in dp around a feedback dialog's content.
 */
final class Margin {
    float left;
    float top;
    float right;
    float bottom;

    /**
     * Sets all four sides at once, in left, top, right, bottom order.
     */
    void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
