/*
 * Draws expanding ripple rings for touches. Each call to touch adds a ring and starts its own
 * animator, which grows the ring's radius from r to 1.2 r over 1050 ms. On each update the
 * animator stores the radius and triggers a redraw. onDraw moves each ring by tranX and tranY and
 * scales it by scaleCanvas from parameter. The ring fades as it grows and is removed when its
 * animator ends.
 */
package com.ixtafen.color.crystal.tinting.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class TouchAnimView extends View {
    private Paint paintCanvas;
    private Paint paintFill;

    private float scaleCanvas;
    /**
     * Growth factor: each ring animates from its touch radius r to r * 1.2.
     */
    private float scaleBase = 1.2f;
    private float canvasMaxRadius = 0;
    /**
     * Rings in flight: touch adds one and the animator's end callback removes it.
     */
    private volatile List<Circular> circularList;

    private float pointR;
    private float pointX;
    private float pointY;
    private int color;
    private float tranX;
    /**
     * Set by parameter; scaleCanvas starts at 0, so until it is called every ring draws at the
     * origin with zero radius.
     */
    private float tranY;

    public TouchAnimView(Context context) {
        super(context);
        initView();
    }

    public TouchAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TouchAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        paintCanvas = new Paint();
        paintCanvas.setAntiAlias(true);
        paintCanvas.setStyle(Paint.Style.STROKE);
        paintCanvas.setStrokeWidth(1);
        paintFill = new Paint();
        paintFill.setAntiAlias(true);
        circularList = new ArrayList<>();
    }

    /**
     * Also records the latest touch radius in pointR, which onDraw uses to dim rings larger than
     * it.
     */
    public void touch(float x, float y, float r, int color) {
        pointX = x;
        pointY = y;
        pointR = r;
        this.color = color;
        isRun = true;
        Circular circular = new Circular();
        circular.x = x;
        circular.y = y;
        circular.r = r;
        circular.maxR = r;
        circular.color = color;
        circularList.add(circular);
        startAnim(circular);
    }

    private class Circular {
        public float x;
        public float y;
        public float r;
        public float maxR;
        public int color;
        public boolean isRun = false;
    }

    public void parameter(float tranX, float tranY, float scaleCanvas) {
        this.tranX = tranX;
        this.tranY = tranY;
        this.scaleCanvas = scaleCanvas;
    }

    private boolean isRun = true;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Circular circular : circularList) {
            // Ring coordinates are shifted first and scaled after, so the ring follows the canvas
            // pan and zoom.
            float x = (circular.x + tranX) * scaleCanvas;
            float y = (circular.y + tranY) * scaleCanvas;
            paintCanvas.setColor(circular.color);
            paintFill.setColor(circular.color);
            for (int i = 0; i < 1; i++) {
                float r = circular.maxR / (i + 1);
                // The loop runs once with i = 0, so r is maxR and alpha falls as the ring grows.
                // For r = 100 it is 42 at maxR 100, 21 at 110 and 0 at 120.
                int alpha = (int) ((1 - r / (circular.r * scaleBase * (1 - i * 0.3f))) * 255);
                if (alpha < 0) {
                    alpha = 0;
                }
                // Rings larger than the latest touch radius drop to 80 % of that alpha.
                if (r > pointR) {
                    alpha *= 0.8f;
                }
                paintFill.setAlpha(alpha > 30 ? 30 : alpha);
                paintCanvas.setAlpha(alpha);
                float scaleBase = 0.1f;
                // This local scaleBase of 0.1 hides the field. The stroke is a tenth of the
                // on-screen radius, capped at 10 px: r 110 at scale 1 gives 11, so 10 is used.
                float strokeWidth = r * scaleCanvas * scaleBase;
                if (strokeWidth > 10) {
                    strokeWidth = 10;
                }
                paintCanvas.setStrokeWidth(strokeWidth);
                canvas.drawCircle(x, y, r * scaleCanvas, paintCanvas);
            }
        }

        // isRun is set on each animator update, so each update causes one extra frame; without an
        // update no further redraw is asked for.
        if (isRun) {
            isRun = false;
            invalidate();
        }
    }

    private void startAnim(final Circular circular) {
        // 1050 ms with deceleration, so most of the growth and fading happens early.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(circular.r, circular.r * scaleBase);
        valueAnimator.setDuration(1050);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            isRun = true;
            circular.isRun = true;
            canvasMaxRadius = (float) animation.getAnimatedValue();
            circular.maxR = canvasMaxRadius;
            invalidate();
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The ring is removed from the list, and the redraw clears it from the screen.
                circular.isRun = false;
                circularList.remove(circular);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isRun = false;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }
}
