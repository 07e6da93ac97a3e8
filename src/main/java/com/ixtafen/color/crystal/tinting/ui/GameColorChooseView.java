/*
 * A scrollable list of color groups. loadData fills a full list and a displayed list.
 * setLayerPosition records which layers are visible and rebuilds the displayed list from the
 * colors that sit on a visible layer. The adapter draws each group as a numbered swatch, or as a
 * check mark once every visible layer of it is finished. setGroup and taps move the selection,
 * taps are forwarded to OnItemClickListener, and toFinish marks one layer of a group done. The
 * shared layer-visibility map decides both the filtering and the finished check, and setCanTouch
 * can block all touch input.
 */
package com.ixtafen.color.crystal.tinting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtafen.color.crystal.tinting.adapter.BaseRecyclerAdapter;
import com.ixtafen.color.crystal.tinting.info.ColorInfo;
import com.ixtafen.color.crystal.tinting.utils.AppConstantUtil;
import com.ixtafen.color.crystal.tinting.utils.BaseHandler;
import com.ixtafen.color.crystal.tinting.utils.ImageUtil;
import com.ixtafen.nodiamond.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GameColorChooseView extends BaseRecyclerView<GameColorChooseView.Holder, ColorInfo> {

    /** 数据 */
    private MyAdapter adapter;
    /**
     * list holds every loaded color; listNow below is the filtered subset that backs the adapter,
     * so adapter positions index listNow.
     */
    private final List<ColorInfo> list = new ArrayList<>();
    private final List<ColorInfo> listNow = new ArrayList<>();

    /** 点击 */
    private OnItemClickListener onItemClickListener;

    /** Bitmap */
    private final Bitmap bitmapDone = ImageUtil.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_work_done), 0xffffffff);
    /**
     * Both tints come from the same icon and are decoded once per view; field initializers run
     * after the super constructor, so getResources() already has a context.
     */
    private final Bitmap bitmapDoneBlack = ImageUtil.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_work_done), 0xff000000);

    /**
     * 构造函数
     * */
    public GameColorChooseView(Context context) {
        this(context, null);
    }

    public GameColorChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GameColorChooseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 融合线程
     */
    private BaseHandler baseHandler = new BaseHandler();

    /**
     * 初始化
     * */
    private void init() {
        // The guard lets loadData call init again without adding a second item decoration or
        // adapter.
        if (adapter == null) {
            toListView(0, false);
            addItemDecoration(BaseItemDecoration.getLineHorizontalDecoration(dpToPx(5)));
            adapter = new MyAdapter(listNow, R.layout.game_color_list_item_layout);
            setOnItemClickListener(new MyOnItemClickListener());
            setAdapter(adapter);
        }
    }

    /**
     * 加载数据
     * @param list
     */
    public void loadData(List<ColorInfo> list) {
        if (adapter == null) {
            init();
        }
        // Both lists are appended to rather than replaced, so a second call adds every color
        // again. listNow is filled unfiltered here, and rows with no visible layer are hidden at
        // bind time until setLayerPosition rebuilds it.
        this.list.addAll(list);
        this.listNow.addAll(list);
        baseHandler.post(() -> adapter.notifyDataSetChanged());
    }

    /**
     * 设置位置
     *
     * @param group
     */
    public void setGroup(int group) {
        // Selection is set on the full list, so hidden colors of the group are selected too; the
        // scroll target is looked up in listNow because that is what the adapter shows.
        for (ColorInfo colorInfo : list) {
            colorInfo.isSelect = colorInfo.group == group;
        }
        // falls back to the first position when the group is not shown
        int position = 0;
        int index = 0;
        for (ColorInfo colorInfo : listNow) {
            if (colorInfo.group == group) {
                position = index;
                break;
            }
            index ++;
        }
        // A full refresh happens on every call so that selection changes are always drawn.
        adapter.notifyDataSetChanged();
        smoothScrollToPosition(position);
    }

    /** Map */
    private Map<Integer, Boolean> mapIsShow = new HashMap<>();

    /**
     * 设置图层
     * @param layerPosition
     * @param isShow
     */
    public void setLayerPosition(int layerPosition, boolean isShow) {
        // mapIsShow maps a layer position to its visibility. The first call for a layer always
        // rebuilds; later calls rebuild only when the flag flips. Example: setLayerPosition(1,
        // true) twice rebuilds once.
        boolean isUpdate = true;
        if (mapIsShow.containsKey(layerPosition)) {
            isUpdate = mapIsShow.get(layerPosition) != isShow;
            if (isUpdate) {
                mapIsShow.put(layerPosition, isShow);
            }
        } else {
            mapIsShow.put(layerPosition, isShow);
        }
        if (isUpdate) {
            // Rebuilt from list in its original order, keeping each color that has at least one
            // visible layer.
            listNow.clear();
            for (ColorInfo colorInfo : list) {
                if (checkIsShow(colorInfo)) {
                    listNow.add(colorInfo);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新
     */
    public void update() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 检测是否显示
     */
    private boolean checkIsShow(ColorInfo colorInfo) {
        // A layer missing from mapIsShow counts as hidden. Example: layerPosition {0, 2} with {0:
        // false, 2: true} returns true, and with neither key present it returns false.
        for (int position : colorInfo.layerPosition) {
            if (mapIsShow.containsKey(position) && mapIsShow.get(position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 点击
     * */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 完成
     */
    public void toFinish(int groupId, int layerId) {
        // Only the first unfinished row of the group is updated, so each call finishes at most one
        // entry. layerId must be a valid index into isFinish, or an ArrayIndexOutOfBoundsException
        // is thrown.
        synchronized (listNow) {
            int index = 0;
            for (ColorInfo colorInfo : listNow) {
                if (colorInfo.group == groupId && !colorInfo.isFinish[layerId]) {
                    colorInfo.setIsFinish(true, layerId);
                    adapter.notifyItemChanged(index);
                    break;
                }
                index++;
            }
        }
    }

    /** 是否可以点击 */
    boolean isCanTouch = true;

    /**
     * 设置是否可以点击
     * @param is
     */
    public void setCanTouch(boolean is) {
        isCanTouch = is;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When touch is disabled, returning false drops the event before any child or scrolling
        // sees it.
        if (isCanTouch) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    /**
     * 转Px
     * */
    public int dpToPx(int dip) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Adding 0.5 rounds to the nearest pixel: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25,
        // which is cast to 14.
        return (int) (dip * metrics.density + 0.5f);
    }

    /**
     * 点击
     * */
    public interface OnItemClickListener {
        void onClick(ColorInfo info);

        void onClickDouble(ColorInfo info);
    }

    /**
     * Holder
     * */
    public class Holder extends BaseViewHolder {
        RoundedImageView roundedImageView;
        TextView tvGroup;
        RelativeLayout llImage;
        ImageView ivDone;

        Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitView(View itemView) {
            roundedImageView = itemView.findViewById(R.id.iv_image);
            tvGroup = itemView.findViewById(R.id.tv_group);
            llImage = itemView.findViewById(R.id.llImage);
            ivDone = itemView.findViewById(R.id.iv_done);
            // Starts with the white check; onBindViewHolder switches it by swatch brightness on
            // every bind.
            ivDone.setImageBitmap(bitmapDone);
        }
    }

    /**
     * 数据
     * */
    private class MyAdapter extends BaseRecyclerAdapter<Holder, ColorInfo> {
        private Map<Integer, ImageView> map = new HashMap<>();
        MyAdapter(List<ColorInfo> listData, int itemLayoutId) {
            super(listData, itemLayoutId);
        }

        @Override
        public void onBindViewHolder(Holder holder, ColorInfo info, int position) {
            if (info == null || holder == null) {
                return;
            }
            // Rows whose layers are all hidden are bound as GONE rather than removed, which covers
            // colors added by loadData before any layer is shown.
            if (!checkIsShow(info)) {
                holder.itemView.setVisibility(View.GONE);
                return;
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }

            holder.roundedImageView.setImageBitmap(null);
            map.put(info.group, holder.roundedImageView);
            // Groups are numbered from 1 on screen, so group 0 shows "1".
            holder.tvGroup.setText(String.format(Locale.getDefault(), "%d", info.group + 1));
            // Perceived brightness uses the weights 0.299, 0.587 and 0.114. Example: yellow
            // 0xFFFFFF00 gives 76.2 + 149.7 + 0 = 225, which is above 200, so the text and check
            // are black; blue 0xFF0000FF gives 29, so they are white.
            int gray = (int) (Color.red(info.color) * 0.299 + Color.green(info.color) * 0.587 + Color.blue(info.color) * 0.114);
            if (gray > 200) {
                holder.tvGroup.setTextColor(getContext().getResources().getColor(R.color.app_black));
                holder.ivDone.setImageBitmap(bitmapDoneBlack);
            } else {
                holder.tvGroup.setTextColor(getContext().getResources().getColor(R.color.fw_white));
                holder.ivDone.setImageBitmap(bitmapDone);
            }
            if (info.isSelect) {
                holder.llImage.setBackgroundResource(R.drawable.game_color_choose_item_bg);
                //给shape指定颜色
                GradientDrawable myGrad = new GradientDrawable();
                // The selected ring is a 2 dp stroke in the swatch's own color around a white fill
                // with 40 dp corners, and it replaces the background resource set just before.
                myGrad.setStroke(dpToPx(2), info.color);
                myGrad.setCornerRadius(dpToPx(40));
                myGrad.setColor(0xffffffff);
                holder.llImage.setBackground(myGrad);
            } else {
                holder.llImage.setBackground(null);
            }

            // Only layers marked visible count. With none visible the flag stays true and the
            // check mark appears. Example: isFinish {true, false} with layer 1 hidden counts as
            // finished.
            boolean allFinished = true;
            int index = 0;
            for (boolean is : info.isFinish) {
                if (mapIsShow.containsKey(index) && mapIsShow.get(index)) {
                    allFinished = allFinished && is;
                }
                index++;
            }
            if (allFinished) {
                holder.ivDone.setVisibility(View.VISIBLE);
                holder.tvGroup.setVisibility(View.INVISIBLE);
            } else {
                holder.ivDone.setVisibility(View.INVISIBLE);
                holder.tvGroup.setVisibility(View.VISIBLE);
            }
            holder.roundedImageView.setBackgroundColor(info.color);
        }

        @Override
        public Holder onGetHolder(View itemView, int viewType) {
            return new Holder(itemView);
        }
    }

    /**
     * 点击监听
     * */
    private class MyOnItemClickListener implements BaseRecyclerAdapter.OnItemClickListener<Holder, ColorInfo> {

        @Override
        public void onItemClick(Holder holder, ColorInfo info, int position) {
            if (!isCanTouch) {
                return;
            }
            // A tap on an unselected row selects it; a tap on a row that is already selected goes
            // to onClickDouble instead.
            if (!info.isSelect) {
                for (ColorInfo c : list) {
                    // Other selected groups are cleared with per-row refresh, using their rows in
                    // listNow, which backs the adapter.
                    if (c.isSelect && c.group != info.group) {
                        c.isSelect = false;
                        int row = listNow.indexOf(c);
                        if (row >= 0) {
                            adapter.notifyItemChanged(row);
                        }
                    }
                }
                info.isSelect = true;
                // Calls onGetTextureId on the static AppConstantUtil.onNoDiamondListener, which
                // must be set before any tap on an unselected row, or a NullPointerException is
                // thrown.
                info.bgType = AppConstantUtil.onNoDiamondListener.onGetTextureId();
                // position is the tapped row in listNow, the same indexing used for the other
                // per-row refreshes above.
                adapter.notifyItemChanged(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(info);
                }

            } else if (onItemClickListener != null) {
                onItemClickListener.onClickDouble(info);
            }
        }
    }
}
