package com.ixtafen.feedback.internal;

import android.view.View;

/**
 * Horizontal slide of the two halves of the main page. Mode 1 slides a view in, mode 2 slides it
 * out to the right (end), mode 3 out to the left (start). rtl moves right to left, ltr left to
 * right.
 */
final class ViewAnimLiteUtils {

    private ViewAnimLiteUtils() {}

    /** Moving forward: the view comes in from the right, or leaves to the left. */
    static void rtlPopupAnim(View view, short mode, int duration) {
        anim(view, mode, duration, 1);
    }

    /** Moving back: the view comes in from the left, or leaves to the right. */
    static void ltrPopupAnim(View view, short mode, int duration) {
        anim(view, mode, duration, -1);
    }

    private static void anim(View view, short mode, int duration, int direction) {
        // Cancelling skips the end action of a running slide-out, so it cannot hide a view that is
        // now sliding in.
        view.animate().cancel();
        // Before layout the width is 0; the screen width is used instead, so the view still starts
        // off screen.
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        if (mode == 1) {
            view.setTranslationX(direction * width);
            view.setVisibility(View.VISIBLE);
            // A null end action means nothing runs after the slide-in.
            view.animate().translationX(0f).setDuration(duration).withEndAction(null).start();
        } else {
            // Any mode other than 1 or 2 slides to the start.
            float to = mode == 2 ? width : -width;
            view.animate().translationX(to).setDuration(duration)
                    .withEndAction(() -> view.setVisibility(View.GONE)).start();
        }
    }
}
