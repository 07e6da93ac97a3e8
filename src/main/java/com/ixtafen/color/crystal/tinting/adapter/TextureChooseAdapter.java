/*
 * Shows one row per texture group, each row holding a nested TextureChooseItemView that lists that
 * group's items. The adapter keeps a click listener and a colour, and every bind hands both, with
 * the group's items, to the nested view, so values set before a row is bound reach it then.
 * updatePosition refreshes a single item inside one group's nested list instead of rebinding the
 * whole row.
 */
package com.ixtafen.color.crystal.tinting.adapter;

import android.view.View;

import com.ixtafen.color.crystal.tinting.info.texture.TXGroupInfo;
import com.ixtafen.color.crystal.tinting.ui.BaseRecyclerView;
import com.ixtafen.color.crystal.tinting.ui.TextureChooseItemView;
import com.ixtafen.color.crystal.tinting.ui.TextureChooseView;
import com.ixtafen.nodiamond.R;

import java.util.List;

public class TextureChooseAdapter extends BaseRecyclerAdapter<TextureChooseAdapter.Holder, TXGroupInfo> {
    private TextureChooseView.OnItemClickListener onItemClickListener;
    /**
     * Stays -1 until setColor is called; it is only stored here and reaches the nested lists when
     * rows are next bound.
     */
    private int color = -1;

    public TextureChooseAdapter(List<TXGroupInfo> textureGroupInfos, int resItemId) {
        super(textureGroupInfos, resItemId);
    }

    public TextureChooseAdapter(List<TXGroupInfo> textureGroupInfos) {
        super(textureGroupInfos);
    }

    @Override
    public Holder onGetHolder(View view, int viewType) {
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final TXGroupInfo txGroupInfo, int position) {
        holder.recyclerView.setData(txGroupInfo.items);
        holder.recyclerView.setOnItemClickListener(onItemClickListener);
        holder.recyclerView.setColor(color);
    }

    @Override
    protected Object onGetItemTag(TXGroupInfo txGroupInfo, int position) {
        // The item tag is the row's own position, boxed as an Integer, not a value taken from the
        // group.
        return position;
    }

    public void setOnItemClickListener(TextureChooseView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void updatePosition(int group, int position) {
        // If findHolder yields null for the group, nothing is refreshed.
        Holder holder = findHolder(group);
        if (holder != null) {
            //更新一行
            holder.recyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    public class Holder extends BaseRecyclerView.BaseViewHolder {
        TextureChooseItemView recyclerView;

        public Holder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }

        @Override
        public void onInitView(View view) {

        }
    }
}
