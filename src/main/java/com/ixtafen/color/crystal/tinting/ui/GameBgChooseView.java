/*
 * A list of background choices that slides up into view and back down. initData rebuilds the
 * entries with a leading empty entry followed by the given colors. The adapter draws each entry as
 * a swatch with a border when it is selected. A tap updates the selection flags and forwards the
 * entry to the registered OnItemClick, and setSelect marks entries by color from outside. The
 * isShow flag gates both the animations and taps, so entries ignore clicks while the view is
 * hidden.
 */
package com.ixtafen.color.crystal.tinting.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtafen.color.crystal.tinting.adapter.BaseRecyclerAdapter;
import com.ixtafen.nodiamond.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class GameBgChooseView extends LinearLayout {

    /**
     * Created in code and added to this layout in onInitView, so it needs no layout XML.
     */
    private BaseRecyclerView<Holder, Background> recyclerView;
    private Adapter adapter;
    /**
     * Shared by reference with the adapter, so it is changed in place and never reassigned, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<Background> backgroundList = new ArrayList<>();

    /**
     * Both sets are built lazily on the first show or hide and reused afterwards, so their slide
     * distance keeps the height measured at that first call.
     */
    private AnimationSet animationSetShow;
    private AnimationSet animationSetHide;

    private OnItemClick onItemClick;
    /**
     * Starts false, so the first show() call always runs; show and hide each act only when the
     * flag is on the opposite side.
     */
    private boolean isShow = false;

    public GameBgChooseView(Context context) {
        this(context, null);
    }

    public GameBgChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameBgChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInitView(context);
    }

    protected void onInitView(Context context) {
        recyclerView = new BaseRecyclerView<>(context);
        adapter = new Adapter(backgroundList, R.layout.game_bg_choose_view_item_layout);
        recyclerView.toListView(0, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new OnItemClickListener());
        addView(recyclerView);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * 初始化数据
     * @param bgColors
     */
    public void initData(int[] bgColors) {
        // Rebuilt from scratch on each call, so earlier entries and their selection flags are
        // lost.
        backgroundList.clear();
        // The empty entry always comes first, even when bgColors is null, and it carries color -1.
        backgroundList.add(new Background(true));
        if (bgColors != null) {
            int index = 0;
            for (int bgColor : bgColors) {
                // A zero color is kept only at index 0. Example: {0, 0xFF336699, 0} yields the
                // empty entry, then 0, then 0xFF336699, and the trailing 0 is dropped.
                if ((bgColor == 0 && index == 0) || bgColor != 0) {
                    backgroundList.add(new Background(bgColor));
                }
                index++;
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * 选中某一项
     * @param color
     */
    public void setSelect(int color) {
        // Matching is by color value, so setSelect(-1) marks the empty entry along with any entry
        // whose color is -1, and every entry with an equal color is marked, not just the first.
        for (Background background : backgroundList) {
            if (background.color == color) {
                background.isSelect = true;
            } else {
                background.isSelect = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void show() {
        if (!isShow) {
            setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            isShow = true;
            // Cancels a run that is still in progress before the set is started again.
            if (animationSetShow != null) {
                animationSetShow.cancel();
            }
            if (animationSetShow == null) {
                animationSetShow = new AnimationSet(true);
                // The slide starts one view height below and ends at rest; if the view has not
                // been laid out yet, getHeight() is 0 and the set only fades.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, getHeight(), 0);
                translateAnimation.setDuration(350L);
                translateAnimation.setInterpolator(new DecelerateInterpolator());
                translateAnimation.setFillAfter(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(300L);
                alphaAnimation.setFillAfter(true);
                animationSetShow.addAnimation(translateAnimation);
                animationSetShow.addAnimation(alphaAnimation);
                animationSetShow.setFillAfter(true);
            }
            setAnimation(animationSetShow);
            startAnimation(animationSetShow);
        }
    }

    public void hide() {
        if (isShow) {
            isShow = false;
            // Visibility becomes GONE at once, before the exit animation starts; the inner list is
            // hidden only when the animation ends.
            setVisibility(View.GONE);
            setClickable(false);
            if (animationSetHide != null) {
                animationSetHide.cancel();
            }
            if (animationSetHide == null) {
                animationSetHide = new AnimationSet(true);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, getHeight());
                translateAnimation.setDuration(350L);
                translateAnimation.setFillAfter(true);
                translateAnimation.setInterpolator(new DecelerateInterpolator());
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(300L);
                alphaAnimation.setFillAfter(true);
                animationSetHide.addAnimation(translateAnimation);
                animationSetHide.addAnimation(alphaAnimation);
                animationSetHide.setFillAfter(true);
                animationSetHide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Because the inner list is hidden here, show() has to set recyclerView
                        // visible again, which it does each time it runs.
                        recyclerView.setVisibility(View.GONE);
                        invalidate();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            setAnimation(animationSetHide);
            startAnimation(animationSetHide);
        }
    }

    public boolean isShow() {
        return isShow;
    }

    public interface OnItemClick{
        void onClick(Background background);
    }

    /**
     * The int constructor makes a color entry; the boolean constructor makes the empty entry and
     * sets its color to -1, which setSelect and callers can match on.
     */
    public static class Background {
        public int color;
        public boolean isSelect = false;
        public boolean isNull = false;

        Background(int color) {
            this.color = color;
        }

        Background(boolean isNull) {
            this.isNull = isNull;
            color = -1;
        }
    }

    public class Holder extends BaseRecyclerView.BaseViewHolder {

        /**
         * These lookups sit in field initializers, which Java runs after the super constructor has
         * stored itemView.
         */
        ImageView rIv = (ImageView) itemView.findViewById(R.id.rIv);
        RoundedImageView rIv_line = (RoundedImageView) itemView.findViewById(R.id.rIv_line);

        public Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitView(View itemView) {
        }
    }

    private class Adapter extends BaseRecyclerAdapter<Holder, Background> {

        Adapter(List<Background> listData, int itemLayoutId) {
            super(listData, itemLayoutId);
        }

        @Override
        public void onBindViewHolder(Holder holder, Background info, int position) {
            // The empty entry shows a white drawable; a border color of 0 is fully transparent, so
            // unselected rows show no ring.
            if (info.isNull) {
                if (info.isSelect) {
                    holder.rIv_line.setBorderColor(Color.BLACK);
                } else {
                    holder.rIv_line.setBorderColor(0);
                }
                holder.rIv.setImageResource(R.drawable.bg_color_white);
            } else {
                if (info.isSelect) {
                    holder.rIv_line.setBorderColor(info.color);
                } else {
                    holder.rIv_line.setBorderColor(0);
                }
                // Holders are recycled, so the image left by an empty entry is cleared here and
                // the background color shows through.
                holder.rIv.setBackgroundColor(info.color);
                holder.rIv.setImageBitmap(null);
            }
        }

        @Override
        public Holder onGetHolder(View itemView, int viewType) {
            return new Holder(itemView);
        }
    }

    private class OnItemClickListener implements BaseRecyclerAdapter.OnItemClickListener<GameBgChooseView.Holder, Background> {

        @Override
        public void onItemClick(GameBgChooseView.Holder holder, Background info, int position) {
            // Taps are dropped while the list is hidden or animating out.
            if (!isShow) {
                return;
            }
            // Selection is single: every entry is cleared before the tapped one is marked, and the
            // callback gets the same Background object that is stored in the list.
            for (Background background : backgroundList) {
                background.isSelect = false;
            }
            info.isSelect = true;
            adapter.notifyDataSetChanged();
            if (onItemClick != null) {
                onItemClick.onClick(info);
            }
        }
    }
}
