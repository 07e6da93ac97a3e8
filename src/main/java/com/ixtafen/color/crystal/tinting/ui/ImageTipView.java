/*
 * Image button that swaps between an "on" and an "off" drawable resource as its selected state
 * changes. When showTip is true it also paints a red circle with a white number in its top-right
 * corner over the image. Setters store their value and then either reload the drawable through
 * updateImage or call invalidate so that onDraw repaints the badge.
 */
package com.ixtafen.color.crystal.tinting.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 工具栏按钮：选中/未选中显示不同图片，右上角可显示带数字的角标
 */
public class ImageTipView extends BaseImageView {
    private int imageOnId;
    private int imageOffId;
    /**
     * Defaults to true, so a badge showing 0 is drawn until setShowTip(false) is called.
     */
    private boolean showTip = true;
    private int tipNum;
    private final Paint paintTipBg = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintTipText = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageTipView(Context context) {
        this(context, null);
    }

    public ImageTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paintTipBg.setColor(Color.RED);
        paintTipText.setColor(Color.WHITE);
        paintTipText.setTextAlign(Paint.Align.CENTER);
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
        invalidate();
    }

    public void setImageOnId(int imageOnId) {
        this.imageOnId = imageOnId;
        updateImage();
    }

    public void setImageOffId(int imageOffId) {
        this.imageOffId = imageOffId;
        updateImage();
    }

    public void setTipNum(int tipNum) {
        this.tipNum = tipNum;
        invalidate();
    }

    public void setTipBg(int color) {
        paintTipBg.setColor(color);
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateImage();
    }

    private void updateImage() {
        int id = isSelected() ? imageOnId : imageOffId;
        // A resource id of 0 means not set; the current image is then left in place rather than
        // cleared.
        if (id != 0) {
            setImageResource(id);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showTip) return;
        // badge of a quarter of the width at the top right corner
        float r = getWidth() / 8f;
        // Example: a width of 80 gives r = 10, a centre at (70, 10) and a text size of 14.
        float cx = getWidth() - r;
        float cy = r;
        canvas.drawCircle(cx, cy, r, paintTipBg);
        paintTipText.setTextSize(r * 1.4f);
        Paint.FontMetrics fontMetrics = paintTipText.getFontMetrics();
        // drawText takes the baseline and FontMetrics.top is negative, so subtracting half of top
        // plus bottom from cy centres the digits vertically on the circle.
        canvas.drawText(String.valueOf(tipNum), cx, cy - (fontMetrics.top + fontMetrics.bottom) / 2, paintTipText);
    }
}
