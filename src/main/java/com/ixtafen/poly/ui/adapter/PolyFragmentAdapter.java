/*
 * RecyclerView adapter that shows each shape bean from a supplied list as a fixed-size cell
 * holding a FragmentPolyView and a tip label. Besides normal binding, it lets a caller reach
 * laid-out holders by layout position. Through them the caller can read a label's location and a
 * cell's view and content sizes, start a flash animation, or redraw one cell in place. Two hidden
 * positions make their matching cells INVISIBLE, and swapInvisiblePosition moves the second into
 * the first. A select flag dims each cell drawn while it is set.
 */
package com.ixtafen.poly.ui.adapter;

import android.content.Context;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.poly.ui.view.FragmentPolyView;
import com.ixtafen.poly.ui.view.PolyControl;
import com.ixtafen.polyart.R;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.utils.ScreenUtils;

import java.util.List;

public class PolyFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cell height is a fifth of the screen height, or a sixth on pads; e.g. a 2000-pixel screen
     * gives 400 on a phone and 333 on a pad.
     */
    public static final int ITE_HEIGHT = ScreenUtils.getScreenHeight() / (ScreenUtils.isPad() ? 6 : 5);
    private int ITE_WIDTH;

    private final Context mContext;

    /**
     * Kept by reference, so whatever the owner changes in this list is what the adapter binds
     * after a notify call.
     */
    private final List<SvgBaseBean> mPoints;

    /**
     * Layout position whose cell is shown INVISIBLE; -1 hides none.
     */
    private int mInvisiblePosition = -1;

    private int mInvisiblePosition2 = -1;

    private boolean isSelect = false;

    public PolyFragmentAdapter(Context context, List<SvgBaseBean> points, int recyclerViewPadding) {
        mContext = context;
        mPoints = points;
        // Screen width minus the padding on both sides, split evenly among
        // PolyControl.LIST_MAX_VISIBLE cells.
        ITE_WIDTH = (ScreenUtils.getScreenWidth() - recyclerViewPadding*2) / PolyControl.LIST_MAX_VISIBLE;
    }

    /**
     * Returns the label's centre in window coordinates plus its text size, or null when that
     * position has no laid-out holder.
     */
    public float[] getTextLocationInfo(RecyclerView recyclerView,final int layoutPosition){
        ItemHolder holder = ((ItemHolder)recyclerView.findViewHolderForLayoutPosition(layoutPosition));
        if (holder != null) {
            return holder.getTextViewInfo();
        }
        return null;
    }

    public int[] getChildPolyViewSize(RecyclerView recyclerView,View view){
        ItemHolder holder = ((ItemHolder)recyclerView.getChildViewHolder(view));
        if (holder != null) {
            return holder.getFragmentPolyViewSize();
        }
        return null;
    }

    public int[] getPolyContentSize(RecyclerView recyclerView,final int layoutPosition){
        ItemHolder holder = ((ItemHolder)recyclerView.findViewHolderForLayoutPosition(layoutPosition));
        if (holder != null) {
            return holder.getFragmentPolyContentSize();
        }
        return null;
    }

    /**
     * Does nothing when the position has no laid-out holder.
     */
    public void startPolyAnim(RecyclerView recyclerView,int layoutPosition,long duration,long delay){
        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(layoutPosition);
        if (holder instanceof ItemHolder) {
            ((ItemHolder)holder).itemLowPolyView.startFlashAnim(duration,delay);
        }
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getInvisiblePosition(){
        return mInvisiblePosition;
    }

    public void setInvisiblePosition(int invisiblePosition) {
        mInvisiblePosition = invisiblePosition;
    }

    public void setInvisiblePosition2(int invisiblePosition) {
        mInvisiblePosition2 = invisiblePosition;
    }

    /**
     * Promotes the second hidden position to the first and clears the second; cells show the
     * change only on their next bind or notifyChangeViewHolder.
     */
    public void swapInvisiblePosition() {
        mInvisiblePosition = mInvisiblePosition2;
        mInvisiblePosition2 = -1;
    }

    /**
     * A laid-out cell is updated directly: it is redrawn only when isDraw is true, then its hidden
     * state is re-applied. Positions with no holder, or past the list end, fall back to
     * notifyItemChanged so the next bind applies the change.
     */
    public void notifyChangeViewHolder(RecyclerView recyclerView,int layoutPosition,boolean isDraw) {
        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(layoutPosition);
        if (holder instanceof ItemHolder && layoutPosition < mPoints.size()) {
            final SvgBaseBean bean = mPoints.get(layoutPosition);
            if (bean == null) {
                return;
            }
            if (isDraw) {
                ((ItemHolder)holder).drawPath(bean.getPath(),bean.getBaseGradient(),bean.getTip());
            }
            ((ItemHolder)holder).setVisibility(mInvisiblePosition2 == layoutPosition || mInvisiblePosition == layoutPosition ? View.INVISIBLE : View.VISIBLE);
        }else {
            notifyItemChanged(layoutPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int layoutPosition) {
        // A null bean leaves the recycled cell showing its previous content and visibility.
        final SvgBaseBean bean = mPoints.get(layoutPosition);
        if (viewHolder instanceof ItemHolder && bean != null) {
            ((ItemHolder)viewHolder).drawPath(bean.getPath(),bean.getBaseGradient(),bean.getTip());
            ((ItemHolder)viewHolder).setVisibility(mInvisiblePosition2 == layoutPosition || mInvisiblePosition == layoutPosition ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mPoints.size();
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        FragmentPolyView itemLowPolyView;

        TextView posTv;

        /**
         * Centre x = left + width/2 and y = top + height/2 from getLocationInWindow; e.g. a label
         * at (100, 50) sized 40x20 gives {120, 60, textSize}.
         */
        private float[] getTextViewInfo(){
            int[] location = new int[2];
            posTv.getLocationInWindow(location);
            return new float[]{location[0] + posTv.getWidth()/2f,location[1] + posTv.getHeight()/2f,posTv.getTextSize()};
        }

        private int[] getFragmentPolyViewSize(){
            return itemLowPolyView.getViewSize();
        }

        private int[] getFragmentPolyContentSize(){
            return itemLowPolyView.getContentSize();
        }

        private ItemHolder(ViewGroup parent){
            // Overrides the inflated size with the fixed cell width and height, so every cell has
            // the same size whatever the layout file sets.
            super(LayoutInflater.from(mContext).inflate(R.layout.item_lowpoly_view, parent, false));
            final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = ITE_WIDTH;
            layoutParams.height = ITE_HEIGHT;
            itemView.setLayoutParams(layoutParams);
            itemLowPolyView = itemView.findViewById(R.id.ilpv);
            posTv = itemView.findViewById(R.id.tv_pos);
        }

        private void drawPath(Path path, BaseGradient baseGradient, String tip){
            // Selection gives (int)(255*0.3f) = 76, an alpha of about 0.298; otherwise the cell is
            // fully opaque.
            final int alpha = isSelect ? (int) (255 * 0.3f) : 255;
            itemView.setAlpha(alpha / 255f);
            itemLowPolyView.reDraw(path,baseGradient);
            posTv.setText(tip);

        }

        private void setVisibility(int visibility){
            // Skips setVisibility when the cell is already in that state.
            if (itemView.getVisibility() != visibility) {
                itemView.setVisibility(visibility);
            }
        }
    }
}
