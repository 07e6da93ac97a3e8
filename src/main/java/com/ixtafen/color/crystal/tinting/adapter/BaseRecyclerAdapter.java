/*
 * Base RecyclerView adapter over a list the caller supplies. onCreateViewHolder inflates the given
 * layout id, or makes an empty FrameLayout when the id is 0, and passes the view to the subclass's
 * onGetHolder. onBindViewHolder stores the subclass's tag on the holder, wires a click listener
 * and then calls the subclass's three-argument bind. While attached, the adapter keeps its
 * RecyclerView so findHolder can scan the visible children for a holder whose itemTag equals a
 * given tag. The click listener can be set here directly or forwarded by BaseRecyclerView.
 */
package com.ixtafen.color.crystal.tinting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.ui.BaseRecyclerView;

import java.util.List;

/**
 * 适配器基类：按布局 id 创建条目，绑定数据，并分发条目点击
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerView.BaseViewHolder, T> extends RecyclerView.Adapter<VH> {
    /**
     * The constructor keeps this reference rather than copying the list, so later changes to the
     * caller's list are seen here once the adapter is notified.
     */
    private final List<T> listData;
    private final int itemLayoutId;
    private OnItemClickListener<VH, T> onItemClickListener;
    /**
     * Set only between onAttachedToRecyclerView and onDetachedFromRecyclerView; findHolder returns
     * null whenever it is null.
     */
    private RecyclerView recyclerView;

    public BaseRecyclerAdapter(List<T> listData, int itemLayoutId) {
        this.listData = listData;
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * 未给布局时条目为空的 FrameLayout
     */
    public BaseRecyclerAdapter(List<T> listData) {
        this(listData, 0);
    }

    public abstract VH onGetHolder(View itemView, int viewType);

    public abstract void onBindViewHolder(VH holder, T info, int position);

    /**
     * 条目的标识，可用 findHolder 查找；默认无
     */
    protected Object onGetItemTag(T info, int position) {
        return null;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        if (itemLayoutId != 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        } else {
            itemView = new FrameLayout(parent.getContext());
        }
        return onGetHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        final T info = listData.get(position);
        // Set on every bind, because a recycled holder would otherwise keep the tag of its
        // previous item and findHolder could match the wrong row.
        holder.itemTag = onGetItemTag(info, position);
        // The listener field and the holder's adapter position are both read at click time, not at
        // bind time. A listener set after binding still works, and an item that has moved since
        // binding reports its current position. NO_POSITION, for example while the item is being
        // removed, suppresses the callback.
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(holder, listData.get(adapterPosition), adapterPosition);
            }
        });
        onBindViewHolder(holder, info, position);
    }

    @Override
    public int getItemCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * 在当前显示的条目中按标识查找 holder；不在屏幕上时返回 null
     */
    @SuppressWarnings("unchecked")
    protected VH findHolder(Object tag) {
        if (recyclerView == null || tag == null) return null;
        // Only child views currently attached are scanned, so an item scrolled off screen or
        // waiting in the recycled pool is not found.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof BaseRecyclerView.BaseViewHolder
                    && tag.equals(((BaseRecyclerView.BaseViewHolder) holder).itemTag)) {
                return (VH) holder;
            }
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener<VH, T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<VH, T> {
        void onItemClick(VH holder, T info, int position);
    }
}
