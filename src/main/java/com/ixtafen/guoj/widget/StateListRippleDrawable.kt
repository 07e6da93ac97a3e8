/*
 * Picks and draws the drawable for the current view state just as StateListDrawable does, because
 * draw only calls the superclass.
 */
package com.ixtafen.guoj.widget

import android.graphics.Canvas
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape

class StateListRippleDrawable : StateListDrawable() {
    private val disableDrawable: ShapeDrawable = ShapeDrawable()
    private var disableShape: RoundRectShape = RoundRectShape(null, null, null)

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
    }
}
