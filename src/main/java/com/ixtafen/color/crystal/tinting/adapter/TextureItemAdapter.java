/*
 * Binds texture items as small square thumbnails with a selection marker. Each bind starts its own
 * background thread that asks GameResTextureUtil for a 48dp bitmap in the adapter's colour, then
 * posts the result through the handler, where a per-bind token decides whether it may still be
 * shown. setColor changes the colour for loads whose threads read it afterwards.
 */
package com.ixtafen.color.crystal.tinting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ixtafen.color.crystal.tinting.info.texture.TXItemInfo;
import com.ixtafen.color.crystal.tinting.ui.BaseRecyclerView;
import com.ixtafen.color.crystal.tinting.utils.BaseHandler;
import com.ixtafen.color.crystal.tinting.utils.GameResTextureUtil;
import com.ixtafen.color.crystal.tinting.utils.ImageUtil;
import com.ixtafen.nodiamond.R;

import java.util.List;

public class TextureItemAdapter extends BaseRecyclerAdapter<TextureItemAdapter.Holder, TXItemInfo> {
    private BaseHandler handler = new BaseHandler();
    private int color = -1;

    public TextureItemAdapter(List<TXItemInfo> textureItemInfos, int resItemId) {
        super(textureItemInfos, resItemId);
    }

    @Override
    public Holder onGetHolder(View view, int viewType) {
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final TXItemInfo textureItemInfo, int position) {
        if (textureItemInfo.isSelect) {
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the marker's space, so items keep the same layout whether
            // selected or not.
            holder.ivSelect.setVisibility(View.INVISIBLE);
        }
        // At density 2.0 this is (int)(48 * 2.0 + 0.5) = 96 pixels; with a null context it becomes
        // 0.
        final int size = dpToPx(holder.itemView.getContext(), 48);
        // A fresh object per bind is compared by identity later, so only the most recent bind of
        // this holder matches.
        final Object bindToken = new Object();
        holder.ivTexture.setTag(R.id.ivTexture, bindToken);
        new Thread() {
            @Override
            public void run() {
                // The colour field is read when the thread runs, not when the holder was bound.
                final Bitmap bitmap = GameResTextureUtil.getBitmap(textureItemInfo.id, color, size, size);
                handler.post(() -> {
                    // A bitmap from an earlier bind of this holder, or one that fails
                    // ImageUtil.isOk, is skipped, and the view keeps whatever image it showed before.
                    if (holder.ivTexture.getTag(R.id.ivTexture) == bindToken && ImageUtil.isOk(bitmap)) {
                        holder.ivTexture.setImageBitmap(bitmap);
                    }
                });
            }
        }.start();

    }

    public static float dpToPx(Context context, float dp) {
        if (context != null) {
            // Unlike the int overload, the 0.5 offset is kept rather than truncated, so 48dp at
            // density 2.0 gives 96.5.
            return dp * context.getResources().getDisplayMetrics().density + 0.5f;
        }
        return 0f;
    }


    public static int dpToPx(Context context, int dp) {
        if (context != null) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
        return 0;
    }

    public class Holder extends BaseRecyclerView.BaseViewHolder {
        ImageView ivTexture;
        ImageView ivSelect;

        public Holder(View itemView) {
            super(itemView);
            ivTexture = itemView.findViewById(R.id.ivTexture);
            ivSelect = itemView.findViewById(R.id.ivSelect);
        }

        @Override
        public void onInitView(View view) {

        }
    }


    public void setColor(int color) {
        this.color = color;
    }
}
