/*
 * A horizontal strip of color swatches for the color indices not yet finished. colorPosList maps
 * adapter positions to color indices, and selected holds the chosen color index, not an adapter
 * position. Taps arrive in onClick, which animates the old and new swatches and reports the index
 * to the listener. onSelectedPos and onFinishPos change the selection from outside through
 * updateSelected, which rebinds every item. setData must come first, and a listener must be set
 * before any selection change, since both are used without null checks. showAnimator shrinks a
 * swatch behind a burst of colored squares drawn in onDraw, removing its item after 300ms.
 */
package com.ixtafen.numbers.module.colorbynumber;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.numbers.R;
import com.ixtafen.numbers.interf.ImpAnimatorListener;
import com.norsalix.coloring.interf.OnItemClickListener;

import java.util.ArrayList;
import java.util.Random;

public class ColorRecyclerView extends RecyclerView implements View.OnClickListener {

    private ColorAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;

    private OnItemClickListener mOnItemClickListener;

    private int[] colors;

    private ArrayList<Integer> colorPosList;

    /**
     * Color index 0 is never listed, so the initial value matches no item.
     */
    private int selected = 0;

    /**
     * Set during binding or on tap. onClick uses it to animate the previous swatch back to
     * unselected.
     */
    private ColorHolder curSelectedHolder = null;

    private Paint animatorPaint;

    /**
     * Stays null until showAnimator runs, so onDraw draws no pieces before then.
     */
    private AnimatorPiece[] rects;

    public ColorRecyclerView(Context context) {
        this(context, null);
    }

    public ColorRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(mLayoutManager);
    }

    public void setData(int[] colors, boolean[] isFinished) {
        this.colors = colors;
        this.colorPosList = new ArrayList<>();
        // Starts at 1, so index 0 never becomes an item. isFinished must be at least as long as
        // colors. Example: five colors with isFinished [-, false, true, false, false] gives [1, 3,
        // 4].
        for (int i = 1; i < colors.length; i++) {
            if (!isFinished[i]) {
                colorPosList.add(i);
            }
        }
        mAdapter = new ColorAdapter();
        setAdapter(mAdapter);
    }

    private void updateSelected(int adapterPos) {
        int pos = colorPosList.get(adapterPos);
        // Re-selecting the same color does nothing. Otherwise a full rebind lets each item's
        // setData snap to its new state without animation.
        if (pos != selected) {
            selected = pos;
            mOnItemClickListener.onItemClick(pos);
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is set in onBindView, linking the view back to its holder.
        if (v.getTag() == null || !(v.getTag() instanceof ColorHolder)) return;
        ColorHolder cHolder = (ColorHolder) v.getTag();
        int adapterPos = cHolder.getAdapterPosition();
        // NO_POSITION occurs while the item is being removed or laid out, so the tap is ignored.
        if (adapterPos == NO_POSITION) return;
        int pos = colorPosList.get(adapterPos);
        if (pos != selected) {
            ColorItemView cView = (ColorItemView) cHolder.itemView;

            cView.onSelectedChange(true);
            // Skips the old holder if it no longer maps to an adapter position.
            if (curSelectedHolder != null && curSelectedHolder.getAdapterPosition() != NO_POSITION) {
                ((ColorItemView) curSelectedHolder.itemView).onSelectedChange(false);
            }
            this.curSelectedHolder = cHolder;
            selected = pos;
            mOnItemClickListener.onItemClick(pos);
        }
    }

    /**
     * Linear search from color index to adapter position. An index that is not listed changes
     * nothing.
     */
    public void onSelectedPos(int pos) {
        for (int i = 0; i < colorPosList.size(); i++) {
            if (pos == colorPosList.get(i)) {
                onSelectedByAdapterPos(i);
            }
        }
    }

    private void onSelectedByAdapterPos(int adapterPos) {
        updateSelected(adapterPos);
    }

    public void onFinishPos(int pos) {
        for (int i = 0; i < colorPosList.size(); i++) {
            if (pos == colorPosList.get(i)) {
                // After removal the same adapter index holds the next swatch, which becomes
                // selected. If the last one was removed, the previous swatch is selected. Example:
                // finishing 4 in [1, 3, 4] at i = 2 leaves [1, 3], so color 3 is selected.
                colorPosList.remove(i);
                getAdapter().notifyItemRemoved(i);
                if (i < colorPosList.size()) {
                    onSelectedByAdapterPos(i);
                } else if (i > 0) {
                    onSelectedByAdapterPos(i - 1);
                }
            }
        }
    }

    private class ColorAdapter extends Adapter<ColorHolder> {

        private Bitmap srcBgBitmap;

        public ColorAdapter() {
            // Decoded once per adapter and shared by every item view as the source for its tinted
            // copy.
            srcBgBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.shadow);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            holder.onBindView(position);
        }

        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorHolder(new ColorItemView(getContext(), srcBgBitmap));
        }

        @Override
        public int getItemCount() {
            return colorPosList.size();
        }
    }

    private class ColorHolder extends ViewHolder {

        public ColorHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(ColorRecyclerView.this);
        }

        public void onBindView(int adapterPos) {
            // showAnimator scales a view down to zero. A recycled view must be reset, or it would
            // stay invisible.
            if (itemView.getScaleX() != 1f) {
                itemView.setScaleY(1f);
                itemView.setScaleX(1f);
            }
            itemView.setTag(this);
            int pos = colorPosList.get(adapterPos);
            if (pos == selected) {
                curSelectedHolder = this;
            }
            ColorItemView cView = (ColorItemView) itemView;
            // Passes the color index as the displayed number.
            cView.setData(colors[pos], pos, pos == selected);
        }
    }

    /**
     * One burst particle: its rectangle in this view's coordinates, alpha, color, and whether it
     * is still drawn.
     */
    private static class AnimatorPiece {
        RectF rect;
        int alpha;
        boolean show;
        int color;

        public AnimatorPiece(RectF rect, int alpha, int color) {
            this.rect = rect;
            this.alpha = alpha;
            this.show = true;
            this.color = color;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (rects == null) return;
        for (int i = 0; i < rects.length; i++) {
            if (!rects[i].show) continue;
            animatorPaint.setColor(rects[i].color);
            animatorPaint.setAlpha(rects[i].alpha);
            c.drawRect(rects[i].rect, animatorPaint);
        }
    }


    private void showAnimator(final View cView, int color, final int adapterPos, final int pos) {

        if (rects == null) {
            // The array and paint are allocated once and reused. The pieces themselves are
            // recreated on every call.
            rects = new AnimatorPiece[12];
            animatorPaint = new Paint();
            animatorPaint.setAlpha(255 * 40 / 100);
            animatorPaint.setStyle(Paint.Style.FILL);
        }
        for (int i = 0; i < 12; i++) {
            // Alpha is 60 to 99 percent of 255. For example, nextInt(40) = 20 gives 255 * 80 / 100
            // = 204.
            rects[i] = new AnimatorPiece(new RectF(), 255 * (60 + new Random(i * System.currentTimeMillis()).nextInt(40)) / 100, color);
        }
        // The piece counts per ring are 2–4 for the outer ring and 2–4 for the middle ring, and
        // the inner ring gets the rest. So innerCount is between 4 and 8, and the three rings sum to 12.
        int outerCount = 2 + new Random(System.currentTimeMillis() / 2).nextInt(3);
        int middleCount = 2 + new Random(System.currentTimeMillis() / 3).nextInt(3);
        int innerCount = 12 - outerCount - middleCount;

        // Each row holds a piece's radius and angle from the swatch center. r is 43dp, the
        // unselected square's side.
        float[][] piecePolar = new float[12][2];
        float density = getResources().getDisplayMetrics().density;
        float r = 43F * density;
        // Outer pieces start at 0.7 to 0.9 of r, each placed at a random angle within its share of
        // the circle.
        for (int i = 0; i < outerCount; i++) {
            piecePolar[i][0] = r * (0.7F + new Random(System.currentTimeMillis() * (i + 1)).nextFloat() * 0.2F);
            piecePolar[i][1] = 2 * (float) Math.PI * i / outerCount + new Random(System.currentTimeMillis() * (i + 1)).nextFloat() * 2 * (float) Math.PI / outerCount;
        }
        for (int i = outerCount; i < outerCount + middleCount; i++) {
            piecePolar[i][0] = r * (0.5F + new Random(System.currentTimeMillis() * (i + 1)).nextFloat() * 0.2F);
            piecePolar[i][1] = 2 * (float) Math.PI * i / middleCount + new Random(System.currentTimeMillis() * (i + 1)).nextFloat() * 2 * (float) Math.PI / middleCount;
        }
        for (int i = outerCount + middleCount; i < 12; i++) {
            piecePolar[i][0] = r * (0.3F + new Random(System.currentTimeMillis() * (i + 1)).nextFloat() * 0.2F);
            piecePolar[i][1] = 2 * (float) Math.PI * i / innerCount + new Random(System.currentTimeMillis() * (i + 1)).nextFloat() * 2 * (float) Math.PI / innerCount;
        }

        // The center is taken in this RecyclerView's coordinates because the pieces are drawn on
        // its canvas, not the item's.
        final float px = cView.getLeft() + cView.getWidth() / 2F;
        final float py = cView.getTop() + cView.getHeight() / 2F;

        // True when the animated item holds the selected color. Only then is a new selection made
        // when the animation ends.
        final boolean isLast = colorPosList.get(adapterPos) == selected;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();

            cView.setScaleX(1 - progress);
            cView.setScaleY(1 - progress);
            for (int i = 0; i < 12; i++) {
                // k grows with progress and is larger for pieces that started nearer the center.
                // It is scaled by py, so pieces move outward from the center along their angle.
                float k = r * progress / piecePolar[i][0] * py;
                // The half-size starts at half the piece's radius and shrinks by r * progress / 2.
                // A piece at 0.8r disappears at progress 0.8, one at 0.3r at 0.3.
                float pieceHalfSize = (piecePolar[i][0] - progress * r) / 2;
                if (pieceHalfSize < 0) {
                    rects[i].show = false;
                } else {
                    float x = px - k * (float) Math.sin(piecePolar[i][1]);
                    float y = py - k * (float) Math.cos(piecePolar[i][1]);
                    rects[i].rect.set(x - pieceHalfSize, y - pieceHalfSize, x + pieceHalfSize, y + pieceHalfSize);
                }
            }
            ColorRecyclerView.this.invalidate();
        });
        animator.setInterpolator(new DecelerateInterpolator());
        // The burst runs 700ms, while the item itself is removed after 300ms.
        animator.setDuration(300 + 400);
        if (isLast) {
            animator.addListener(new ImpAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The selected item was removed, so the strip is rebound. The swatch now at
                    // the same index, or the previous one if none remains, becomes selected.
                    ColorRecyclerView.this.getAdapter().notifyDataSetChanged();
                    if (adapterPos < colorPosList.size()) {
                        onSelectedByAdapterPos(adapterPos);
                    } else if (adapterPos > 0) {
                        onSelectedByAdapterPos(adapterPos - 1);
                    }
                }
            });
        }
        animator.start();

        postDelayed(() -> {
            // Looks the item up by color index because adapter positions may have shifted during
            // the delay. indexOf returns -1 if the item is already gone.
            int curAdapterPos = colorPosList.indexOf(pos);
            if (curAdapterPos < 0 || curAdapterPos >= colorPosList.size()) return;
            colorPosList.remove(curAdapterPos);
            getAdapter().notifyItemRemoved(curAdapterPos);
        }, 300);
    }

}
