/*
 * Gives itself a fixed resource id and hands each touch event to its public PolyControl, always
 * reporting the event as consumed.
 */
package com.ixtafen.poly.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtafen.polyart.R;

public class PolyTouchView extends View {
    public PolyControl mControl;

    public PolyTouchView(Context context) {
        this(context, null);
    }

    public PolyTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setId(R.id.poly_touch_view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // mControl must be set before the first touch, since it is called here without a null
        // check.
        mControl.dispatchTouchEvent(event);
        return true;
    }
}
