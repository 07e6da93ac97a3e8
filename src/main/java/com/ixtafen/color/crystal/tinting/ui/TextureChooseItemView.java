/*
 * Shows the texture items of one group and turns item taps into listener calls. The adapter draws
 * from itemInfoList, and setData refills that list. Before dispatch, a tapped item is stamped with
 * the current colour. An item that is already selected goes to onClickDouble and any other item to
 * onClick. The static isCanTouch flag, which TextureChooseView's show and hide switch, can block
 * every touch.
 */
package com.ixtafen.color.crystal.tinting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixtafen.color.crystal.tinting.adapter.BaseRecyclerAdapter;
import com.ixtafen.color.crystal.tinting.adapter.TextureItemAdapter;
import com.ixtafen.color.crystal.tinting.info.texture.TXItemInfo;
import com.ixtafen.nodiamond.R;

import java.util.ArrayList;
import java.util.List;

public class TextureChooseItemView extends BaseRecyclerView<TextureItemAdapter.Holder, TXItemInfo> {

    /**
     * Static, so one flag gates every instance at once; TextureChooseView.show and hide write it.
     */
    public static boolean isCanTouch = true;

    private TextureChooseView.OnItemClickListener onItemClickListener;

    private List<TXItemInfo> itemInfoList = new ArrayList<>();
    /**
     * The adapter holds itemInfoList itself, so setData must clear and refill this list, not
     * assign a new one.
     */
    private TextureItemAdapter adapter = new TextureItemAdapter(itemInfoList, R.layout.game_texture_item_item_layout);
    /**
     * Stays -1 until setColor is called; it is copied onto each clicked item.
     */
    private int color = -1;

    public TextureChooseItemView(Context context) {
        this(context, null);
    }

    public TextureChooseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureChooseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        toListView(0, false);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener());
    }

    public void setData(List<TXItemInfo> list) {
        itemInfoList.clear();
        itemInfoList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private class OnItemClickListener implements BaseRecyclerAdapter.OnItemClickListener<TextureItemAdapter.Holder, TXItemInfo> {
        @Override
        public void onItemClick(TextureItemAdapter.Holder holder, TXItemInfo textureItemInfo, int position) {
            // The colour is stamped before dispatch so the listener sees the current choice. A tap
            // on an item that is already selected counts as a second tap.
            textureItemInfo.color = color;
            if (onItemClickListener != null) {
                if (textureItemInfo.isSelect) {
                    onItemClickListener.onClickDouble(textureItemInfo);
                } else {
                    onItemClickListener.onClick(textureItemInfo);
                }
            }
        }
    }

    public void setOnItemClickListener(TextureChooseView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setColor(int color) {
        this.color = color;
        adapter.setColor(color);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the flag is false the whole gesture is refused, so child rows get no touches
        // either.
        if(isCanTouch) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(isCanTouch) {
            return super.onTouchEvent(e);
        }else {
            return false;
        }
    }
}
