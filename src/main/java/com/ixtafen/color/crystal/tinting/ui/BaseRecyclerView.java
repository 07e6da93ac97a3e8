/*
 * RecyclerView subclass that keeps an item-click listener and forwards it to any
 * BaseRecyclerAdapter it holds, so the listener and the adapter may be set in either order.
 * setOnItemClickListener pushes the listener to the current adapter, and setAdapter pushes the
 * stored listener to the new one. toListView installs a LinearLayoutManager. The nested
 * BaseViewHolder gives subclasses an onInitView hook and the itemTag used by
 * BaseRecyclerAdapter.findHolder. BaseItemDecoration adds a fixed gap to the right of horizontal
 * items.
 */
package com.ixtafen.color.crystal.tinting.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.adapter.BaseRecyclerAdapter;

/**
 * RecyclerView 基类：线性布局与条目点击（点击监听交给 BaseRecyclerAdapter，先设监听后设适配器也可）
 */
public class BaseRecyclerView<VH extends BaseRecyclerView.BaseViewHolder, T> extends RecyclerView {

    private BaseRecyclerAdapter.OnItemClickListener<VH, T> onItemClickListener;

    public BaseRecyclerView(@NonNull Context context) {
        super(context);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 线性列表
     *
     * @param orientation   0 横向，1 纵向
     * @param reverseLayout 是否倒序
     */
    public void toListView(int orientation, boolean reverseLayout) {
        // orientation is passed straight to LinearLayoutManager, whose HORIZONTAL constant is 0
        // and VERTICAL constant is 1.
        setLayoutManager(new LinearLayoutManager(getContext(), orientation, reverseLayout));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        // An adapter that is not a BaseRecyclerAdapter is set normally but gets no listener. A
        // null stored listener is not pushed, so the new adapter keeps any listener it already
        // had.
        if (adapter instanceof BaseRecyclerAdapter && onItemClickListener != null) {
            ((BaseRecyclerAdapter<VH, T>) adapter).setOnItemClickListener(onItemClickListener);
        }
    }

    @SuppressWarnings("unchecked")
    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener<VH, T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (getAdapter() instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter<VH, T>) getAdapter()).setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * ViewHolder 基类：构造时调用 onInitView 查找子控件
     */
    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * 由 BaseRecyclerAdapter.onGetItemTag 设置，用于 findHolder
         */
        public Object itemTag;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            // Runs inside the superclass constructor, before the subclass's field initializers. A
            // subclass field that has an initializer and is also assigned in onInitView ends up
            // with the initializer's value.
            onInitView(itemView);
        }

        public abstract void onInitView(View itemView);
    }

    /**
     * 条目间距
     */
    public static class BaseItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        private BaseItemDecoration(int space) {
            this.space = space;
        }

        /**
         * 横向列表：除最后一项外，每项右侧留出 space 像素
         */
        public static BaseItemDecoration getLineHorizontalDecoration(int space) {
            return new BaseItemDecoration(space);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            // Example with 3 items and space 8: positions 0 and 1 get a right offset of 8, and
            // position 2 gets 0, so no gap follows the last item.
            int position = parent.getChildAdapterPosition(view);
            Adapter<?> adapter = parent.getAdapter();
            boolean isLast = adapter != null && position == adapter.getItemCount() - 1;
            outRect.set(0, 0, isLast ? 0 : space, 0);
        }
    }
}
