/*
 * Draws one ring per entry in mapLayer, fills it from the bottom by that layer's progress, and
 * lets a tap toggle the layer's shown state. Callers feed state through setProgress, which may run
 * on any thread, while onDraw, touch handling and getLastCirclePointF run on the UI thread. Each
 * draw recomputes rectSize, marginLine and layerLength from the view height and the map size. The
 * touch hit test and getLastCirclePointF read those stored values, so they only match the screen
 * after at least one draw. A shown layer uses the warm colour set and a hidden one the dark and
 * grey set.
 */
package com.ixtafen.color.crystal.tinting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtafen.color.crystal.tinting.utils.ImageUtil;
import com.ixtafen.nodiamond.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LayerListView extends View {
    /**
     * Shown layers take the COLOR_ON stroke, COLOR_ON_ON fill and COLOR_TEXT_ON text; hidden
     * layers take the COLOR_OFF stroke and text with the COLOR_OFF_ON fill.
     */
    private static final int COLOR_ON = Color.parseColor("#FFA91C");
    private static final int COLOR_ON_ON = Color.parseColor("#FFE37C");
    private static final int COLOR_OFF = Color.parseColor("#1A1A1A");
    private static final int COLOR_OFF_ON = Color.parseColor("#E1E1E1");

    private static final int COLOR_TEXT_ON = Color.parseColor("#8a4300");

    /**
     * rectSize, marginLine and layerLength are written only in onDraw and read by onTouchEvent and
     * getLastCirclePointF; they stay 0 until the first draw.
     */
    private float rectSize;
    private float marginLine;
    private int layerLength;
    /**
     * Keyed by layer id; the id also picks the horizontal slot and the printed number (id + 1). A
     * concurrent map lets setProgress write from another thread while onDraw iterates.
     */
    private Map<Integer, Layer> mapLayer = new ConcurrentHashMap<>();
    private RectF rectF = new RectF();
    private Rect rect = new Rect();
    private RectF rectFFill = new RectF();
    private RectF rectFLine = new RectF();

    private Paint paintFill = new Paint();
    private Paint paintStroke = new Paint();
    private Paint paintText = new Paint();

    private final float ROUND_r = dpToPx(5);
    private float ROUND_h = dpToPx(6);
    private final Bitmap bitmapOkOn = ImageUtil.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_work_done), COLOR_TEXT_ON);
    private final Bitmap bitmapOkOff = ImageUtil.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_work_done), 0xFFFFFFFF);

    public LayerListView(Context context) {
        this(context, null);
    }

    public LayerListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        paintFill.setAntiAlias(true);
        paintStroke.setAntiAlias(true);
        paintText.setAntiAlias(true);
        paintText.setTextAlign(Paint.Align.CENTER);
        // The 4 px stroke is centred on radius r, so it covers r - 2 to r + 2, and the inner fill
        // drawn at r - 2 meets its inner edge.
        paintStroke.setStrokeWidth(4);
        paintStroke.setStyle(Paint.Style.STROKE);
    }

    /**
     * Progress is a 0..1 fraction: it sets the fill height, and 1 or more swaps the number for the
     * check bitmap. postInvalidate lets the caller be off the UI thread.
     */
    public void setProgress(int id, float progress, boolean isShow) {
        if (!mapLayer.containsKey(id)) {
            mapLayer.put(id, new Layer(id, progress, isShow));
        } else {
            Layer layer = mapLayer.get(id);
            if (layer != null) {
                layer.id = id;
                layer.progress = progress;
                layer.isShow = isShow;
            } else {
                mapLayer.put(id, new Layer(id, progress, isShow));
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: height 100 gives rectSize 50, ROUND_h 5 and marginLine 30. Three layers then
        // span 3 * 50 + 2 * 30 = 210, so on a 300 px wide view left = 45 and top = 25.
        rectSize = getHeight() * 0.5f;
        ROUND_h = rectSize * 0.1f;
        marginLine = rectSize * 0.6f;
        layerLength = mapLayer.size();

        float length = layerLength * rectSize + marginLine * (layerLength - 1);
        float left = (getWidth() - length) / 2f;
        float top = (getHeight() - rectSize) / 2f;

        if (mapLayer.isEmpty()) {
            return;
        }
        for (Integer id : mapLayer.keySet()) {
            // The slot comes from the key, not the iteration order, so map ordering does not
            // affect placement.
            float itemLeft = left + (rectSize + marginLine) * id;
            // With the layout above, id 1 gets itemLeft 45 + 80 = 125 and a centre x of 150.
            float x = itemLeft + rectSize / 2f;
            float y = top + rectSize / 2f;
            float r = rectSize / 2f;
            float progress = mapLayer.get(id).progress;
            boolean isShow = mapLayer.get(id).isShow;

            //绘制外圈原型
            rectF.set(x - r * 0.8f, y - r * 0.8f, x + r * 0.8f, y + r * 0.8f);
            // rectF above is a square of 0.8 r around the centre, used for the bitmap and the
            // number. rectFFill keeps only the bottom progress share of the cell: progress 0.25
            // with rectSize 50 starts the clip 37.5 px below top, so the bottom 12.5 px of the
            // disc is painted.
            rectFFill.set(itemLeft, top + rectSize * (1 - progress), itemLeft + rectSize, top + rectSize);

            if (isShow) {
                paintFill.setColor(COLOR_ON_ON);
                paintStroke.setColor(COLOR_ON);
                paintText.setColor(COLOR_TEXT_ON);
            } else {
                paintFill.setColor(COLOR_OFF_ON);
                paintStroke.setColor(COLOR_OFF);
                paintText.setColor(COLOR_OFF);
            }
            canvas.drawCircle(x, y, r, paintStroke);

            //按进度填充内圈
            canvas.save();
            // The save and restore bracket limits the clip to this fill, so the next ring, bitmap
            // and text are not cut.
            canvas.clipRect(rectFFill);
            canvas.drawCircle(x, y, r - 2, paintFill);
            canvas.restore();

            // At full progress the check bitmap for the current state is drawn into the 0.8 r
            // square; below that the layer number is drawn there.
            if (progress >= 1.0f) {
                if (isShow) {
                    if (ImageUtil.isOk(bitmapOkOn)) {
                        rect.set(0, 0, bitmapOkOn.getWidth(), bitmapOkOn.getHeight());
                        canvas.drawBitmap(bitmapOkOn, rect, rectF, null);
                    }
                } else {
                    if (ImageUtil.isOk(bitmapOkOff)) {
                        rect.set(0, 0, bitmapOkOn.getWidth(), bitmapOkOn.getHeight());
                        canvas.drawBitmap(bitmapOkOff, rect, rectF, null);
                    }
                }
            } else {
                drawText(canvas, id, rectF);
            }
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 5 dp at density
     * 2.75 gives 13.75 + 0.5, which truncates to 14.
     */
    public int dpToPx(int dip) {
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Prints i + 1, so id 0 shows "1". Text size is half the box width, and the baseline is
     * shifted by the mean of the font-metric top and bottom so the glyphs sit centred vertically.
     */
    private void drawText(Canvas canvas, int i, RectF rectF) {
        String numString = (i + 1) + "";
        paintText.setTextSize(rectF.width() * 0.5f);
        Paint.FontMetrics fontMetrics = paintText.getFontMetrics();
        float offY = rectF.top + rectF.height() / 2 - fontMetrics.top / 2 - fontMetrics.bottom / 2;
        canvas.drawText(numString, rectF.left + rectF.width() / 2, offY, paintText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // With at most one layer, a tap while layer 0 is shown is consumed without
                // toggling, so that single layer cannot be hidden by touch.
                if (layerLength <= 1) {
                    if (mapLayer.containsKey(0)) {
                        if (mapLayer.get(0).isShow) {
                            return true;
                        }
                    }
                }
                // The slot is the integer part of the distance from left divided by the slot step,
                // using the last drawn geometry. With the layout above, x = 140 gives (140 - 45) /
                // 80 = 1.18, so slot 1.
                float x = event.getX();

                float length = rectSize * layerLength + marginLine * (layerLength - 1);
                float left = (getWidth() - length) / 2f;
                int id = (int) ((x - left) / (rectSize + marginLine));
                if (id >= 0 && id < layerLength) {
                    float fillR = left + rectSize * (id + 1) + (rectSize + marginLine) * id + 5;
                    // A hit toggles only when a listener is set: it flips isShow, reports the new
                    // value, then redraws.
                    if (fillR > x) {
                        if (onLayerItemClickListener != null) {
                            if (mapLayer.containsKey(id)) {
                                Layer layer = mapLayer.get(id);
                                if (layer != null) {
                                    layer.isShow = !layer.isShow;
                                    onLayerItemClickListener.onClick(id, layer.isShow);
                                    invalidate();
                                }
                            }
                        }
                    }
                }
                // Every event returns true, so the view keeps receiving the rest of the gesture.
                return true;
            }
        }
        return true;
    }

    /**
     * Returns the centre of slot layerLength - 1 for the given count, using the sizes from the
     * last draw, or null for a count of 0 or less. Before any draw the sizes are 0, so the result
     * is the view centre.
     */
    public PointF getLastCirclePointF(int layerLength) {
        if (layerLength > 0) {
            float rectSize = this.rectSize;
            float marginLine = this.marginLine;
            float length = layerLength * rectSize + marginLine * (layerLength - 1);
            float left = (getWidth() - length) / 2f;
            float top = (getHeight() - rectSize) / 2f;

            float x = left + (rectSize + marginLine) * (layerLength - 1) + rectSize / 2f;
            float y = top + rectSize / 2f;
            return new PointF(x, y);
        } else {
            return null;
        }
    }

    public OnLayerItemClickListener getOnLayerItemClickListener() {
        return onLayerItemClickListener;
    }

    public void setOnLayerItemClickListener(OnLayerItemClickListener onLayerItemClickListener) {
        this.onLayerItemClickListener = onLayerItemClickListener;
    }

    /**
     * Ids with no entry count as hidden.
     */
    public boolean isShow(int id) {
        if (mapLayer.containsKey(id)) {
            return mapLayer.get(id).isShow;
        } else {
            return false;
        }
    }

    /**
     * Unlike a tap, this sets the value even when it is unchanged and notifies the listener every
     * time. The listener is called without a null check, so it must be set first; unknown
     * positions are ignored.
     */
    public void setLayer(int position, boolean visibility) {
        if (mapLayer.containsKey(position)) {
            Layer layer = mapLayer.get(position);
            if (layer != null) {
                layer.isShow = visibility;
                onLayerItemClickListener.onClick(position, layer.isShow);
                invalidate();
            }
        }
    }

    private OnLayerItemClickListener onLayerItemClickListener;

    public interface OnLayerItemClickListener {
        void onClick(int position, boolean isShow);
    }

    /**
     * A mutable record shared by drawing and touch code; updates change its fields in place
     * instead of replacing the map entry.
     */
    public class Layer {
        int id;
        float progress;
        boolean isShow;

        Layer(int id, float progress, boolean isShow) {
            this.progress = progress;
            this.id = id;
            this.isShow = isShow;
        }
    }
}
