/*
 * Lists texture groups with edge and gap spacing and snaps scrolling to an item, using a different
 * snap helper on large screens. show and hide slide and fade the panel. They also turn touch on or
 * off for this list and for every TextureChooseItemView through its static flag. choose marks
 * exactly the items with a given id as selected across all groups and refreshes only the cells
 * that changed. Clicks and colour are passed to the adapter, which draws the groups.
 */
package com.ixtafen.color.crystal.tinting.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.adapter.TextureChooseAdapter;
import com.ixtafen.color.crystal.tinting.info.texture.TXGroupInfo;
import com.ixtafen.color.crystal.tinting.info.texture.TXItemInfo;
import com.ixtafen.color.crystal.tinting.utils.MySnapHelper;
import com.ixtafen.nodiamond.R;

import java.util.ArrayList;
import java.util.List;

public class TextureChooseView extends BaseRecyclerView<TextureChooseAdapter.Holder, TXGroupInfo> {

    /**
     * Both are 16 dp; SpaceItem puts marginLeft on the outer edges of the list and marginItem on
     * each side of every gap.
     */
    private int marginLeft = dpToPx(16);
    private int marginItem = dpToPx(16);

    private List<TXGroupInfo> infoList = new ArrayList<>();
    private TextureChooseAdapter adapter = new TextureChooseAdapter(infoList, R.layout.game_texture_group_item_layout);

    private AnimationSet animationSetShow;
    private AnimationSet animationSetHide;

    public TextureChooseView(Context context) {
        this(context, null);
    }

    public TextureChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        toListView(0, false);
        addItemDecoration(new SpaceItem());
        setAdapter(adapter);

        // Large and extra-large screens get MySnapHelper, others the stock LinearSnapHelper.
        if (isPad()) {
            new MySnapHelper().attachToRecyclerView(this);
        } else {
            new LinearSnapHelper().attachToRecyclerView(this);
        }
    }

    public boolean isPad() {
        // Masks screenLayout down to its size bits; SIZE_LARGE and SIZE_XLARGE pass the check.
        return ((getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    private class SpaceItem extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Neighbouring items end up 2 * marginItem apart; only the first item's left edge and
            // the last item's right edge use marginLeft.
            int pos = parent.getChildAdapterPosition(view);
            outRect.left = pos == 0 ? marginLeft : marginItem;
            outRect.right = pos == parent.getAdapter().getItemCount() - 1 ? marginLeft : marginItem;
        }
    }

    /**
     * Refilled in place because the adapter was built with infoList itself.
     */
    public void initData(List<TXGroupInfo> list) {
        infoList.clear();
        infoList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Guards show and hide, so a repeated call in the same direction does nothing.
     */
    public boolean isShow = false;

    public void show() {
        if (!isShow) {
            // Visibility and touch are turned on before the animation starts, so the panel takes
            // touches while it slides in.
            setVisibility(VISIBLE);
            isCanTouch = true;
            TextureChooseItemView.isCanTouch = true;
            isShow = true;
            if (animationSetShow != null) {
                animationSetShow.cancel();
            }
            // Built once and reused, so the slide distance is the height at the first show; if
            // that height is 0, later shows only fade.
            if (animationSetShow == null) {
                animationSetShow = new AnimationSet(true);
                // 向上滑动
                TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                        TranslateAnimation.ABSOLUTE, getHeight(), TranslateAnimation.ABSOLUTE, 0);
                translateAnimation.setDuration(350);
                translateAnimation.setInterpolator(new DecelerateInterpolator());
                translateAnimation.setFillAfter(true);
                // 淡入
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                // 添加到集合
                animationSetShow.addAnimation(translateAnimation);
                animationSetShow.addAnimation(alphaAnimation);
                animationSetShow.setFillAfter(true);
            }
            TextureChooseView.this.setAnimation(animationSetShow);
            startAnimation(animationSetShow);
        }
    }

    public void hide() {
        if (isShow) {
            // Touch is cut and the view set to GONE at once; the end listener below then sets it
            // to INVISIBLE.
            setVisibility(GONE);
            isCanTouch = false;
            TextureChooseItemView.isCanTouch = false;
            isShow = false;
            if (animationSetHide != null) {
                animationSetHide.cancel();
            }
            if (animationSetHide == null) {
                animationSetHide = new AnimationSet(true);
                // 向下滑动
                TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                        TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, getHeight());
                translateAnimation.setDuration(350);
                translateAnimation.setInterpolator(new DecelerateInterpolator());
                translateAnimation.setFillAfter(true);
                // 淡出
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                // 添加到集合
                animationSetHide.addAnimation(translateAnimation);
                animationSetHide.addAnimation(alphaAnimation);
                animationSetHide.setFillAfter(true);
                animationSetHide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(INVISIBLE);
                        invalidate();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            TextureChooseView.this.setAnimation(animationSetHide);
            startAnimation(animationSetHide);
        }
    }

    /**
     * The float overload keeps the fraction: 16 dp at density 3 gives 48.5, while the int overload
     * truncates it to 48.
     */
    public float dpToPx(float dip) {
        return dip * getContext().getResources().getDisplayMetrics().density + 0.5F;
    }

    public int dpToPx(int dip) {
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    public int chooseTextureId = 0;

    /**
     * Walks every group i and item j, and calls updatePosition only for items whose flag flips.
     * The list scrolls to group i only when an item there becomes newly selected. If no item
     * matches, all items end deselected, yet chooseTextureId is still set.
     */
    public void choose(int id, boolean isScroll) {
        chooseTextureId = id;
        int i = 0;
        for (TXGroupInfo groupInfo : infoList) {
            int j = 0;
            for (TXItemInfo itemInfo : groupInfo.items) {
                if (id == itemInfo.id) {
                    if (!itemInfo.isSelect) {
                        itemInfo.isSelect = true;
                        adapter.updatePosition(i, j);
                        if (isScroll) {
                            smoothScrollToPosition(i);
                        }
                    }
                } else {
                    if (itemInfo.isSelect) {
                        itemInfo.isSelect = false;
                        adapter.updatePosition(i, j);
                    }
                }
                j++;
            }
            i++;
        }
    }

    /**
     * The listener is handed to the adapter; this view never calls it itself.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        adapter.setOnItemClickListener(onItemClickListener);
    }

    public void setColor(int color) {
        adapter.setColor(color);
        adapter.notifyDataSetChanged();
    }

    /**
     * An instance flag, separate from the static TextureChooseItemView.isCanTouch; show and hide
     * set both.
     */
    private boolean isCanTouch = true;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(isCanTouch) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The short-circuit skips super.onTouchEvent entirely while touch is off.
        return isCanTouch && super.onTouchEvent(e);
    }

    /**
     * TextureChooseItemView calls onClickDouble when the tapped item is already selected and
     * onClick otherwise.
     */
    public interface OnItemClickListener {
        void onClick(TXItemInfo item);

        void onClickDouble(TXItemInfo info);
    }
}
