package com.norsalix.coloring.interf;

import com.norsalix.coloring.bean.ColorByNumberData;

/**
 * Operations a coloring view offers to its host screen.
 */
public interface PixelColoringView {

    // initial the data
    int[] setData(String pixelPath, String coloredPath, ColorByNumberData data);

    // set the coloring callbacks
    void setListener(ColorByNumberListener listener);

    /**
     * 切换填充颜色大小
     *
     * @param level zoom大小
     */
    void zoom(int level);

    // Change color to the new color
    int changeOneOfColors(int oldColor, int newColor);

    // Get saving state
    boolean isSaved();

    // Set saving state
    void setSaved(boolean saved);

    // reset the visible rect
    void resetVisibleRect(int size, boolean needReset);

    // find the next pixel of colored
    boolean find();

    // get color by number data for coloring image
    ColorByNumberData getData();

    // get the progress of coloring image
    int getProgress();

    // initial the global layout
    void initOnGlobalLayout();

    // on destroy view
    void onDestroy();

    // get the finished color of coloring image
    boolean[] getFinished();

    /**
     * 切换选中/反选的颜色
     *
     * @param newPos 新颜色索引
     */
    void onSelectedColor(int newPos);

    /**
     * Total number of cells to color.
     */
    int getTotalNum();

    /**
     * Number of cells still to color.
     */
    int getRemainNum();

    void setBucketMode(boolean isBucketMode);

    void setSinglePointMode(boolean enabled);

    void setThumListener(ThumbnailViewListener listener);

    /**
     * offset is how far the banner has moved out of view.
     */
    void onHideBanner(float offset);

    void setVibrator(boolean isOpenVibrator);

    void setProtectMode(boolean isProtectMode);
}
