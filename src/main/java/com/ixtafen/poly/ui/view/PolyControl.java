/*
 * Drives a polygon puzzle screen by tying together the play canvas, a horizontal list of pieces
 * still to place, a floating drag view and an optional minimap found under one root view. Touches
 * forwarded to dispatchTouchEvent are split between the canvas and the list. From the list, a long
 * press or a vertical drag starts itemMove, which animates the piece into the drag view. On
 * release the piece is auto-moved onto the canvas or flown back into the list, and both paths end
 * in onStopMoveView. The presenter owns the piece list and reports changes back through the
 * PolyDrawIView callbacks, which this class turns into adapter notifications and staggered item
 * animations. findNext toggles a tip mode that lifts one list piece into a selected state, and the
 * ON_DESTROY lifecycle event releases every collaborator.
 */
package com.ixtafen.poly.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixtafen.poly.imp.PolyGameImp;
import com.ixtafen.poly.iview.PolyDrawIView;
import com.ixtafen.poly.model.PolyPlayData;
import com.ixtafen.poly.presenter.PolyDataPresenter;
import com.ixtafen.poly.ui.adapter.PolyFragmentAdapter;
import com.ixtafen.poly.ui.anim.PolyListAnimator;
import com.ixtafen.polyart.R;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.utils.EventUtils;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.device.VibratorUtil;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * 手势处理和UI更新分层，分离UI更新（notify相关）
 */

public class PolyControl implements PolyPlayView.OnCompletePolyListener, PolyDrawIView, PolyMoveView.OnMovePolyListener, LifecycleObserver {
    /**
     * Base animation length in ms: the clue move and tip animations use it, it is the phone flash
     * duration, and on a tip-mode release it gives the remaining enter time as DURATION_TIME minus
     * the time already played.
     */
    private static final long DURATION_TIME = 520L;
    /**
     * A list tap only counts when ACTION_UP comes less than 100 ms after the recorded click time,
     * and that time is only recorded while in tip mode.
     */
    private static final long CLICK_PRESS_DISTANCE_TIME = 100L;//按压距离开始动画时间
    /**
     * Delay before mLongPressRunnable lifts the pressed list item onto the drag view.
     */
    private static final long LONG_PRESS_DISTANCE_TIME = 450L;//多边形从列表移动到画布的长按触发时间
    private final Context mContext;
    private final PolyGameImp mPolyGameImp;
    /**
     * List padding. getChildLayoutPosition subtracts it from x and getItemGCenterX adds it back,
     * so both stay in the same item coordinate frame.
     */
    private int SPACING;

    private PolyDataPresenter mPresenter;
    private PolyFragmentAdapter mAdapter;
    private PolyPlayView mGameView;
    private PolyMapView mMapView;
    private PolyRecyclerView mRView;
    private PolyMoveView mMoveLPV;//移动多边形的控件
    private LinearLayoutManager mLLManager;

    /**
     * Posted on an ACTION_DOWN inside the list and removed on UP, on CANCEL, or when the finger
     * moves in a way that is not a long press.
     */
    private Runnable mLongPressRunnable;
    private Handler mHandler;

    private PolyListAnimator mPolyListAnimator;

    /**
     * Fraction of the item height: in select state the list hit test is shifted down by it, and
     * the selected piece is raised by the same amount above its item centre.
     */
    private static final float FACTOR = 0.2F;//在多边形下移0.2F中心位置移动列表的item到画布
    /**
     * Flipped by findNext and cleared on the ACTION_UP that ends a drag started while in tip mode.
     */
    private boolean isTipState = false;//提示模式
    /**
     * True from itemMove until onStopMoveView. While set, ACTION_MOVE drives the list placeholder
     * and the drag view.
     */
    private boolean isMoveItem = false;
    /**
     * Set when the canvas accepts an ACTION_DOWN. Later events go straight to the canvas until
     * ACTION_UP or until the canvas returns false.
     */
    private boolean isCompletePolyViewEvent = false;
    //记录前测量多边形项目大小;
    private float mItemFpvWidth = 0;
    private float mItemFpvHeight = 0;

    /**
     * List position and time of the ACTION_DOWN, recorded in tip mode and compared on ACTION_UP to
     * detect a tap on the same item.
     */
    private int mClickLayoutPos = -1;
    private long mClickTime = 0;

    /**
     * Negative offsets of 14 dp and 50 dp that shift the drag start point left of and above the
     * finger.
     */
    private float LIST_POLY_OFFSET_X;
    private float LIST_POLY_OFFSET_Y;

    /**
     * Raw down coordinates from the latest ACTION_DOWN, read later by the long-press runnable and
     * the move checks.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Per-item flash duration: 550 ms on pads, otherwise DURATION_TIME.
     */
    private long POLY_FLASH_DURATION_TIME;

    /**
     * Static, so each new controller overwrites it for all users: 6 on pads, 4 otherwise.
     */
    public static int LIST_MAX_VISIBLE;//列表最多展示多少个Item

    public PolyControl(ViewGroup rootView, PolyGameImp imp) {
        mContext = rootView.getContext();
        mPolyGameImp = imp;
        // SPACING must be set before init, because the long-press and geometry helpers read it.
        SPACING = imp.getRecyclerViewPadding();
        imp.getLifecycle().addObserver(this);
        init(rootView);
        // Runs after init because mPresenter is only created inside initView.
        mPresenter.setGameCode(imp.getSvgPath());
    }

    private void init(ViewGroup rootView) {
        // Config comes first because initView and initRecyclerView read LIST_MAX_VISIBLE and the
        // list offsets.
        initConfig();
        findView(rootView);
        initView();
        initListener();
    }

    private void initConfig() {
        POLY_FLASH_DURATION_TIME = ScreenUtils.isPad() ? 550 : DURATION_TIME;
        LIST_POLY_OFFSET_X = -ScreenUtils.dip2px(14);
        LIST_POLY_OFFSET_Y = -ScreenUtils.dip2px(50);
        LIST_MAX_VISIBLE = ScreenUtils.isPad() ? 6 : 4;
    }

    private void findView(ViewGroup rootView) {
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View childAt = rootView.getChildAt(i);
            if (childAt instanceof PolyPlayView) {
                mGameView = (PolyPlayView) childAt;
            } else if (childAt instanceof PolyMoveView) {
                mMoveLPV = (PolyMoveView) childAt;
            } else if (childAt instanceof PolyMapView) {
                mMapView = (PolyMapView) childAt;
            } else if (childAt instanceof PolyRecyclerView) {
                mRView = (PolyRecyclerView) childAt;
            }
        }


        mGameView = rootView.findViewById(R.id.poly_play_view);

        mMoveLPV = rootView.findViewById(R.id.poly_move_view);
        mMapView = rootView.findViewById(R.id.poly_map_view);

        mRView = rootView.findViewById(R.id.poly_recycler_view);
        // Hands this controller to the touch view through its mControl field.
        PolyTouchView filterView = rootView.findViewById(R.id.poly_touch_view);
        filterView.mControl = this;
    }

    private void initView() {
        // The presenter takes this object as its view, and it must exist before the adapter is
        // built from mPresenter.getPoints().
        mPresenter = new PolyDataPresenter(this);

        mPolyListAnimator = new PolyListAnimator(mContext);

        ViewGroup.LayoutParams layoutParams = mRView.getLayoutParams();
        // The list height is fixed to ITE_HEIGHT, the same height initGameValue later reserves as
        // the hidden strip at the bottom of the canvas.
        layoutParams.height = PolyFragmentAdapter.ITE_HEIGHT;
        mRView.setLayoutParams(layoutParams);
        mRView.setItemAnimator(mPolyListAnimator);

        // Items slide in from the right over 800 ms on pads or 680 ms on phones, and
        // startItemEnterEndAnimation reads this duration to time its per-item animations.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right);
        animation.setDuration(ScreenUtils.isPad() ? 800 : 680);
        animation.setInterpolator(new DecelerateInterpolator());

        mRView.setLayoutAnimation(new LayoutAnimationController(animation));

        mGameView.setListMaxVisible(LIST_MAX_VISIBLE);
        // Gives the drag view the canvas's starting scale before any gesture.
        mMoveLPV.onScaleChange(mGameView.getCurScale(), isMoveItem);

        mAdapter = new PolyFragmentAdapter(mContext, mPresenter.getPoints(), mPolyGameImp.getRecyclerViewPadding());

        initRecyclerView();
        // new Handler() binds to the looper of the constructing thread, so posted runnables run on
        // that thread.
        mHandler = new Handler();
        // Finds the item under the down x and needs a piece key above -1. It then shifts the down
        // point by the difference between the drag view size and the screen size before calling
        // itemMove. For example, a 2000 px high drag view on a 2200 px screen gives yOffset -200.
        mLongPressRunnable = () -> {
            int childLayoutPosition = getChildLayoutPosition(mDownX);
            if (childLayoutPosition != -1) {
                int pointKey = mPresenter.getPointKey(childLayoutPosition);
                if (pointKey > -1) {
                    float xOffset = mMoveLPV.getCurWidth() - ScreenUtils.getScreenWidth();
                    float yOffset = mMoveLPV.getCurHeight() - ScreenUtils.getScreenHeight();
                    itemMove(mDownX + xOffset, mDownY + yOffset, LIST_POLY_OFFSET_X, LIST_POLY_OFFSET_Y, childLayoutPosition, pointKey);
                }
            }
        };
    }

    private void initListener() {
        mGameView.setOnGestureListener(this);
        mMoveLPV.setOnMovePolyListener(this);
        // Waits for the first layout with a real size, then sets the drag view to GONE and
        // unregisters itself, so the view is measured once before being hidden.
        mMoveLPV.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mMoveLPV.getWidth() <= 0 || mMoveLPV.getHeight() <= 0) return;
                mMoveLPV.setVisibility(View.GONE);
                mMoveLPV.removeOnLayoutChangeListener(this);
            }
        });

        // Waits for the canvas to have a non-zero size, runs initGameValue once, and unregisters.
        mGameView.getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mGameView.getWidth() <= 0 || mGameView.getHeight() <= 0) return;
                initGameValue();
                mGameView.getRootView().removeOnLayoutChangeListener(this);
            }
        });
    }

    private void initRecyclerView() {
        mLLManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRView.setLayoutManager(mLLManager);
        // Caches as many off-screen item views as the list can show at once.
        mRView.setItemViewCacheSize(LIST_MAX_VISIBLE);

        mRView.setAdapter(mAdapter);
    }

    private void initGameValue() {
        if (mGameView.getWidth() <= 0 || mGameView.getHeight() <= 0) return;
        final int fpvHeight = PolyFragmentAdapter.ITE_HEIGHT;
        // Marks the bottom strip of the canvas covered by the list. For example, with bottom 2000
        // and ITE_HEIGHT 300 the strip runs from 1700 to 2000.
        mGameView.setHideRectF(mGameView.getLeft(), mGameView.getBottom() - fpvHeight
                , mGameView.getRight(), mGameView.getBottom());

        //控制绘制
        mGameView.createControlInfo(mGameView.getWidth(), mGameView.getHeight());

        // Loads the level from the presenter's material path together with any saved play data
        // from the host.
        mGameView.readFileData(mPresenter.getMaterialPath(),mPolyGameImp.getPlayData());
    }

    //=====================================拖动多边形START===============================================
    private void onStartMoveView(float rawX, float rawY, float xOffset, float yOffset) {
        // INVISIBLE keeps the view laid out, and onDrawMoveLowPoly makes it VISIBLE once the piece
        // is drawn.
        mMoveLPV.setVisibility(View.INVISIBLE);
        mMoveLPV.setItemMoveState(true);

        // The presenter receives the raw down point and the list offsets to build the dragged
        // piece.
        mPresenter.drawRecordPoint(rawX, rawY, xOffset, yOffset);

        mAdapter.setSelect(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears all drag state on the drag view and adapter. If the canvas reports that the moved
     * point ended in place, the next point is added; otherwise the minimap's tip area is hidden.
     */
    private void onStopMoveView(boolean isDone) {
        isMoveItem = false;
        final boolean endMovePoint = mGameView.endMovePoint();
        mMoveLPV.setVisibility(View.GONE);
        mMoveLPV.setItemMoveState(false);

        mAdapter.setInvisiblePosition(-1);
        mAdapter.setInvisiblePosition2(-1);
        mAdapter.setSelect(false);
        mAdapter.notifyDataSetChanged();
        if (endMovePoint) {
            // Posted, so addNextPoint runs after the current event and adapter refresh have
            // finished.
            mHandler.post(() -> mGameView.addNextPoint());
        } else {
            if (mMapView != null) mMapView.hideTipArea();
        }
    }


    /**
     * Returns true when the controller consumes the event, false to let the list or other views
     * handle it. The order of checks is: record the down point, block during the move animation,
     * honour canvas capture, then handle the action.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //记录按下位置
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }

        // Every event is swallowed while the drag view animates, but the down point above is still
        // recorded.
        if (mMoveLPV.isMoveAnim()) return true;
        //画布已接管本次手势,事件直接交给画布处理
        if (!isMoveItem && isCompletePolyViewEvent) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                mGameView.onTouchEvent(ev);
                isCompletePolyViewEvent = false;
            } else {
                final boolean onTouchEvent = mGameView.onTouchEvent(ev);
                if (!onTouchEvent) isCompletePolyViewEvent = false;
            }
            return true;
        }

        // In select state the list area is treated as starting higher by 20% of the item height,
        // because the finger's y is pushed down by that amount before the hit test.
        float touchOffset = mMoveLPV.isSelectState() ? mItemFpvHeight * FACTOR : 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The host gets the first chance to consume a down event.
                if (mPolyGameImp.onDispatchTouchEvent(ev)) return true;

                boolean isRecyclerViewEvent = isRecyclerViewEvent(mDownX, mDownY + touchOffset);
                if (isRecyclerViewEvent) {//点击列表区域
                    mHandler.postDelayed(mLongPressRunnable, LONG_PRESS_DISTANCE_TIME);
                    if (isTipState) {
                        mClickTime = System.currentTimeMillis();
                        mClickLayoutPos = getChildLayoutPosition(mDownX);
                    }
                    // Returning false lets the list scroll, while the long press waits in the
                    // handler.
                    return false;//不拦截,RecyclerView响应触摸事件
                } else {//点击画布区域
                    // Only touches inside the canvas bounds are offered to the canvas. If it
                    // accepts, the gesture is captured until release.
                    boolean isTgViewAction = EventUtils.isViewAction(mGameView, ev.getX(), ev.getY());//区分手势
                    if (isTgViewAction) {
                        final boolean onTouchEvent = mGameView.onTouchEvent(ev);
                        if (onTouchEvent) {
                            isCompletePolyViewEvent = true;
                            return true;
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                mHandler.removeCallbacks(mLongPressRunnable);
                //long press stop
                if (isMoveItem) {
                    // Ending a tip-mode drag leaves tip mode. Releasing over the list removes the
                    // placeholder first, and the piece then glides to the screen centre.
                    if (isTipState) {
                        isTipState = false;
                        //List area is enter animation status
                        boolean isRecyclerViewEvent = isRecyclerViewEvent(ev.getX(), ev.getY());
                        if (isRecyclerViewEvent) {//List area
                            int recordPosition = mPresenter.getRecordPosition();
                            if (recordPosition != -1) {
                                mAdapter.setInvisiblePosition(-1);
                                mPresenter.setRecordPosition(-1);
                                mPresenter.removeSvg(recordPosition);
                            }
                        }
                        float[] screenCenter = mGameView.getScreenCenter();
                        float screenCenterX = screenCenter[0];
                        float screenCenterY = screenCenter[1];
                        final long enterTime = mGameView.getClueAnimationCurrentPlayTime();
                        // Remaining clue-animation time. For example, 200 ms already played gives
                        // 520 - 200 = 320 ms; with nothing played, 0 is passed.
                        long enterDur = enterTime > 0 ? DURATION_TIME - enterTime : 0;

                        mMoveLPV.autoMove(screenCenterX, screenCenterY, enterDur);
                        return true;
                    } else {
                        // Subtracting a third of the list height means the release must be at
                        // least that far below the list top to count as a list drop. With a 300 px
                        // list, y must exceed top + 100.
                        boolean isRecyclerViewEvent = isRecyclerViewEvent(ev.getX(), ev.getY() - mRView.getHeight() / 3F);

                        if (isRecyclerViewEvent) {//属于列表区域处理
                            stopMoveInRecyclerView(ev);//列表
                        } else {
                            float[] centerPoint = mMoveLPV.getCenterPoint();
                            // The drag view's centre, not the finger, decides whether the piece
                            // lands on its target. A hit snaps it to the fragment centre; a miss
                            // puts it back at the last list position.
                            boolean isRuleArea = mGameView.isRule(centerPoint[0], centerPoint[1]);
                            if (isRuleArea) {//圆公式
                                float[] fragmentCenter = mGameView.getFragmentCenter();
                                float endMovePointX = fragmentCenter[0];
                                float endMovePointY = fragmentCenter[1];
                                mMoveLPV.autoMove(endMovePointX, endMovePointY, 0);
                            } else {
                                //返回移动的多边形
                                mAdapter.setInvisiblePosition(mPresenter.getLastPosition());
                                mPresenter.addSvg(mPresenter.getLastPosition());
                                stopMoveInRecyclerView(ev, mPresenter.getLastPosition());
                            }
                        }
                    }
                } else {
                    boolean isRecyclerViewEvent = isRecyclerViewEvent(ev.getX(), ev.getY());
                    // A tap swaps the tip piece only when it is quick, lands in the list, and hits
                    // the same item recorded on down.
                    if (isRecyclerViewEvent && System.currentTimeMillis() - mClickTime < CLICK_PRESS_DISTANCE_TIME) {
                        int layoutPos = getChildLayoutPosition(ev.getX());
                        if (layoutPos == mClickLayoutPos) {
                            SvgBaseBean model = mPresenter.getPoints().get(layoutPos);
                            if (mMoveLPV.isSelectState()) {
                                // Tapping the item that is already the tip does nothing.
                                if (model.getPosition() != mMoveLPV.getTipKey()) swapTip(layoutPos);
                            }

                            return true;
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                mHandler.removeCallbacks(mLongPressRunnable);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                //多边形移动状态,追加动画进入
                if (isMoveItem) {
                    // recordPosition -1 means no placeholder is in the list. Entering the list
                    // adds one, moving inside swaps it to the new slot, and leaving removes it.
                    int recordPosition = mPresenter.getRecordPosition();
                    boolean isRecyclerViewEvent = isRecyclerViewEvent(ev.getX(), ev.getY() - mRView.getHeight() / 3F);
                    if (isRecyclerViewEvent) {
                        int childLayoutPosition = getChildLayoutPosition(ev.getX());
                        // In an empty list the placeholder goes to slot 0, so the piece can still
                        // be dropped back.
                        if (mAdapter.getItemCount() == 0) {
                            childLayoutPosition = 0;
                        }
                        if (childLayoutPosition != -1) {
                            mAdapter.setInvisiblePosition(childLayoutPosition);
                            mPresenter.setRecordPosition(childLayoutPosition);
                            mPresenter.setLastPosition(childLayoutPosition);
                            if (recordPosition != -1) {
                                if (recordPosition != childLayoutPosition) {
                                    mPresenter.swapSvg(recordPosition, childLayoutPosition);
                                }
                            } else {
                                mPresenter.addSvg(childLayoutPosition);
                            }
                        }
                    } else {
                        if (recordPosition != -1) {
                            mAdapter.setInvisiblePosition(-1);
                            mPresenter.setRecordPosition(-1);
                            mPresenter.removeSvg(recordPosition);
                        }
                    }
                    return mMoveLPV.onTouchEventMove(ev);
                } else {
                    // A vertical or diagonal-vertical drag from a list item starts the drag at
                    // once at the current point. A long-press-like movement keeps the pending
                    // runnable, and any other movement, such as a horizontal scroll, cancels it.
                    if (isRecyclerViewEvent(mDownX, mDownY + touchOffset)) {
                        //item发生位移，取消多边形移动操作
                        if (EventUtils.isVerticalMove(mDownX, mDownY, ev.getX(), ev.getY())//垂直 Y 方向移动
                                || EventUtils.isVerticalBevel(mDownX, mDownY, ev.getX(), ev.getY())//垂直 斜线 方向
                        ) {
                            //移除长按
                            mHandler.removeCallbacks(mLongPressRunnable);
                            int childLayoutPosition = getChildLayoutPosition(mDownX);
                            if (childLayoutPosition != -1) {
                                int pointKey = mPresenter.getPointKey(childLayoutPosition);
                                if (pointKey > -1) {
                                    itemMove(ev.getX(), ev.getY(), LIST_POLY_OFFSET_X, LIST_POLY_OFFSET_Y, childLayoutPosition, pointKey);
                                    return true;
                                }
                            }

                        } else if (EventUtils.isLongPress(mDownX, mDownY, ev.getX(), ev.getY())) {//长按动画
                            //android中的手势是有一个阈值的，通常是10px，所以在检测点击手势时，要求手指抬起时，位置在按下位置的阈值之内
                        } else {
                            mHandler.removeCallbacks(mLongPressRunnable);
                        }
                    } else {
                        mHandler.removeCallbacks(mLongPressRunnable);
                    }
                }
            }
            break;
        }

        // A visible drag view receives the remaining events even when no branch above consumed
        // them.
        if (mMoveLPV.getVisibility() == View.VISIBLE) {
            return mMoveLPV.onTouchEventMove(ev);
        }
        return false;
    }


    /**
     * 返回移动的多边形
     */
    private void stopMoveInRecyclerView(MotionEvent ev, int layoutPos) {
        if (layoutPos != -1 && mItemFpvWidth > 0) {
            float minScale = getItemMinScale(layoutPos);
            // A scale of exactly 1 is also what getItemMinScale returns on failure, so it is
            // replaced by the scale stored when the drag began.
            if (minScale == 1) minScale = mPresenter.getItemScale();
            mMoveLPV.stopMove(ev.getX(), ev.getY(), getItemGCenterX(layoutPos), getItemGCenterY(layoutPos), minScale);
        } else {
            onMoveStopAnimatorEnd();
        }
    }

    /**
     * 列表拖动多边形到画布取消或失败
     * 规则不满足时
     */
    private void stopMoveInRecyclerView(MotionEvent ev) {
        int layoutPos = getChildLayoutPosition(ev.getX());
        if (layoutPos != -1 && mItemFpvWidth > 0) {
            float minScale = getItemMinScale(layoutPos);
            if (minScale == 1) minScale = mPresenter.getItemScale();
            mMoveLPV.stopMove(ev.getX(), ev.getY(), getItemGCenterX(layoutPos), getItemGCenterY(layoutPos), minScale);
        } else {
            onMoveStopAnimatorEnd();
        }
    }

    /**
     * 返回归档后中心点坐标
     */
    private float[] getItemGCenterPoint(int layoutPos) {
        SvgBaseBean layoutBean = mPresenter.getLayoutBean(layoutPos);
        // A missing bean yields (0,0).
        if (layoutBean == null) return new float[2];
        RectF rectF = new RectF();
        layoutBean.getPath().computeBounds(rectF, false);
        float itemMatrixWSpacing = -rectF.centerX() + mItemFpvWidth / 2f;
        float itemMatrixHSpacing = -rectF.centerY() + mItemFpvHeight / 2f;
        Matrix matrix = new Matrix();
        matrix.setTranslate(itemMatrixWSpacing, itemMatrixHSpacing);
        float minScale = getItemMinScale(layoutPos);
        if (minScale == 1) {
            minScale = mPresenter.getItemScale();
        }
        matrix.postScale(minScale, minScale, mItemFpvWidth / 2f, mItemFpvHeight / 2f);

        float[] points = new float[]{layoutBean.getGCenterPoint().x, layoutBean.getGCenterPoint().y};
        matrix.mapPoints(points);
        return points;
    }

    /**
     * 计算多边形最佳缩放
     */
    private float getItemMinScale(int layoutPos) {
        try {
            SvgBaseBean layoutBean = mPresenter.getLayoutBean(layoutPos);
            if (layoutBean == null) return 1F;
            RectF rectF = new RectF();
            layoutBean.getPath().computeBounds(rectF, false);
            int[] contentSize = mAdapter.getPolyContentSize(mRView, layoutPos);
            if (contentSize == null) return 1F;
            return Math.min(contentSize[0] / rectF.width(), contentSize[1] / rectF.height());
        } catch (Exception exp) {
            return 1F;
        }
    }

    /**
     * 返回归中点
     */
    private float getItemGCenterY(int position) {
        final float[] itemGCenterPoint = getItemGCenterPoint(position);
        int[] location = new int[2];
        mRView.getLocationInWindow(location);
        return location[1] + itemGCenterPoint[1];
    }


    /**
     * 返回归中点
     */
    private float getItemGCenterX(int position) {
        final float[] itemGCenterPoint = getItemGCenterPoint(position);
        return mRView.getX() + (position + 1) * mItemFpvWidth - mRView.computeHorizontalScrollOffset() - (mItemFpvWidth - itemGCenterPoint[0]) + SPACING;
    }

    /**
     * 列表拖动多边形到画布
     *
     * @param downY 长按事件仅计算DOWN的位置
     */
    private void itemMove(float downX, float downY, float xOffset, float yOffset, int layoutPos, int position) {
        // Switches the list animator to default add animations for placeholder inserts during the
        // drag.
        mPolyListAnimator.setStartAddDefaultAnimator();
        isMoveItem = true;
        mPresenter.setRecordPosition(layoutPos);
        mPresenter.setLastPosition(layoutPos);

        mGameView.setMovePointPosition(position);

        if (layoutPos != -1) {
            if (isTipState) {
                // Keeps the previously hidden tip item hidden through the second invisible slot
                // while the new one is hidden.
                mAdapter.setInvisiblePosition2(mAdapter.getInvisiblePosition());

                autoMoveToIndex(position);
            } else {
                mGameView.showTipAreaPath(position);

                if (mMapView != null) {
                    mMapView.showTipArea();
                }
            }

            mPresenter.recordDrawSvg(layoutPos);

            mAdapter.setInvisiblePosition(layoutPos);
            float itemMinScale = getItemMinScale(layoutPos);
            mPresenter.setItemScale(itemMinScale);
            mMoveLPV.startMoveAnim(position, downX + xOffset, downY + yOffset, getItemGCenterX(layoutPos), getItemGCenterY(layoutPos), xOffset, yOffset, itemMinScale);
        }

        onStartMoveView(downX, downY, xOffset, yOffset);
    }

    //=====================================拖动多边形END===============================================


    /**
     * 多边形聚焦动画
     */
    private void autoMoveToIndex(int position) {
        mPolyGameImp.onFindFinish();

        mGameView.clueMoveFragmentAnim(position, DURATION_TIME, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                mGameView.startTipAnimation(DURATION_TIME);
                mGameView.startFlashAnimation();
            }
        });
    }


    //region Item Value
    /**
     * 坐标是否落在列表区域
     */
    private boolean isRecyclerViewEvent(float x, float y) {
        int[] location = new int[2];
        mRView.getLocationInWindow(location);
        return x > location[0] && x < (location[0] + mRView.getWidth()) && y > location[1];
    }

    /**
     * Measures the item size only once, from the first fully visible child.
     */
    private void initAdapterItemViewSize() {
        if (mItemFpvWidth == 0) {
            View viewTarget = mRView.getChildAt(mLLManager.findFirstCompletelyVisibleItemPosition());
            readAdapterItemViewValue(viewTarget);
        }
    }

    /**
     * 获取当前x所在Item位置
     */
    private int getChildLayoutPosition(float x) {
        x -= SPACING;
        //有动画无法获取准确值,未布局mLLManager无法获取值
        if (mItemFpvWidth == 0) {
            View viewTarget = mRView.getChildAt(mLLManager.findFirstCompletelyVisibleItemPosition());
            readAdapterItemViewValue(viewTarget);
        }
        if (mItemFpvWidth > 0) {
            final float v = (mRView.computeHorizontalScrollOffset() + x) / mItemFpvWidth;
            if (v == 0) {
                return 0;
            }
            int curPosition = ((int) v);
            if (curPosition * 1F == v) curPosition -= 1;
            // Clamped to the last index, so an empty adapter yields -1.
            return curPosition > mAdapter.getItemCount() - 1 ? mAdapter.getItemCount() - 1 : curPosition;
        } else {
            //Item Create&Destroy...etc status may be not working
            View target = mRView.findChildViewUnder(x, mRView.getHeight() / 2f);
            if (target != null) {
                readAdapterItemViewValue(target);
                return mLLManager.getPosition(target);
            }
            return -1;
        }
    }

    /**
     * Keeps the old size when the view or its reported size is null.
     */
    private void readAdapterItemViewValue(View viewTarget) {
        if (viewTarget != null) {
            int[] childPolyViewSize = mAdapter.getChildPolyViewSize(mRView, viewTarget);
            if (childPolyViewSize != null) {
                mItemFpvWidth = childPolyViewSize[0];
                mItemFpvHeight = childPolyViewSize[1];
            }
        }
    }
    //endregion


    //region PolyGameView

    @Override
    public void onRefreshScreenPoint(List<SvgBaseBean> points) {
        mPresenter.refreshPoint(points);
    }

    @Override
    public void onAddNextPoint(List<SvgBaseBean> pointsAdd) {
        // Enter animations are chosen before the presenter adds points, so the resulting inserts
        // use them.
        mPolyListAnimator.setStartAddEnterAnimator();
        mPresenter.addPoints(pointsAdd);
    }

    @Override
    public void onScaleChange(float scale) {
        // The drag state goes along so the drag view can treat a scale change during a drag
        // differently.
        mMoveLPV.onScaleChange(scale, isMoveItem);

        mPolyGameImp.onTouchScaleChange(scale);
    }

    @Override
    public void onMergeDoneAnim(boolean isContain, boolean isAuto) {
        mPolyGameImp.onGameComplete();
    }

    @Override
    public void onStartMergeSingleAnimation() {
        mPolyGameImp.onDoneSingle();
    }

    @Override
    public int geListCurrentVisibleCount() {
        // While dragging, the carried piece still counts as one visible item.
        return isMoveItem ? mPresenter.getListSize() + 1 : mPresenter.getListSize();
    }

    @Override
    public void onGameProgressChange(int moveCount, int fragmentCount) {
        // Float division, so a zero moveCount gives infinity or NaN instead of throwing.
        mPolyGameImp.onGameProgressChange(fragmentCount * 1f / moveCount);
    }

    @Override
    public void onLoadSvgDataDone() {
        // The minimap gets the canvas's maps and a height that excludes the list strip.
        mPolyGameImp.onPolyInitResult();

        if (mMapView != null) {
            mMapView.setSvgMap(mGameView.getPointMap(), mGameView.getMergeMap(), mGameView.getTipPathList());
            mMapView.setGameViewSize(mGameView.getWidth(), mGameView.getHeight() - mRView.getHeight());
            mMapView.reDraw();
        }
    }

    @Override
    public void onEventChange(float scale, float transX, float transY) {
        if (mMapView != null) {
            mMapView.setGameEventOffset(scale, transX, transY);
        }
    }

    @Override
    public void onDoneAnimResult() {

    }

    @Override
    public long getCompleteAnimationTime() {
        return 500;
    }

    @Override
    public void onMergeChange() {
        if (mMapView != null) {
            mMapView.mergeReDraw();
        }
    }

    //endregion

    //region PolyRecyclerView
    @Override
    public void notifyItemMove(int fromPosition, int toPosition) {
        mAdapter.notifyItemMoved(fromPosition, toPosition);
        // Scrolling to 0 keeps the first slot in view when an item moves into or out of it.
        if (fromPosition == 0 || toPosition == 0) mRView.scrollToPosition(0);
    }

    @Override
    public void notifyItemInsert(int changeIndex, int itemCount) {
        // Notifies only the single index changeIndex.
        mAdapter.notifyItemInserted(changeIndex);
    }

    @Override
    public void notifyItemRemove(int changeIndex, int itemCount) {
        mAdapter.notifyItemRemoved(changeIndex);
    }

    /**
     * Refreshes visible holders widened by 4 on each side, clamped to [0, listSize). For example,
     * visible 2..5 with size 8 refreshes 0..7.
     */
    private void notifyDataSetChanged(int listSize, boolean isTip) {
        int fPos = Math.max(mLLManager.findFirstVisibleItemPosition() - 4, 0);
        int lPos = Math.min(mLLManager.findLastVisibleItemPosition() + 4, listSize);
        for (int i = fPos; i < lPos; i++) {
            mAdapter.notifyChangeViewHolder(mRView, i, isTip);
        }
    }

    @Override
    public void onDrawMoveLowPoly(Path moveCanvasPath, BaseGradient gradientCanvas, float downX, float downY, float xOffset, float yOffset, float canvasGCenterX, float canvasGCenterY) {
        mMoveLPV.drawMoveLowPoly(moveCanvasPath, gradientCanvas, downX, downY, xOffset, yOffset, canvasGCenterX, canvasGCenterY);
        mMoveLPV.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyDataSetChanged() {
        // A full refresh replays the slide-in layout animation, then starts the per-item polygon
        // animations.
        mAdapter.notifyDataSetChanged();
        mRView.startLayoutAnimation();
        startItemEnterEndAnimation();
    }

    private void startItemEnterEndAnimation() {
        LayoutAnimationController animationController = mRView.getLayoutAnimation();
        if (animationController != null) {
            Animation animation = animationController.getAnimation();
            if (animation != null) {
                final long offset = POLY_FLASH_DURATION_TIME;
                // Item i starts at duration * count / 2 + offset * i - 50. For example, 680 ms, 4
                // items and offset 520 give starts of 1310, 1830, 2350 and 2870 ms.
                long initialStart = animation.getDuration() * mAdapter.getItemCount() / 2;

                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    final int index = i;
                    mHandler.postDelayed(() -> {
                        mAdapter.startPolyAnim(mRView, index, offset, 0);
                    }, initialStart + offset * i - 50);
                }
            }
        }
    }

    @Override
    public void notifyAddChanged(int focusPos, int insertPos) {
        mAdapter.notifyItemInserted(insertPos);

        // The inserted item is also marked changed so its view is rebound.
        mAdapter.notifyItemChanged(insertPos);

        // Waits one flash per item from the focus slot through the insert slot, plus 100 ms. For
        // example, flash 520, insert 5 and focus 3 give 1660 ms.
        mHandler.postDelayed(() -> {
            mAdapter.startPolyAnim(mRView, insertPos, POLY_FLASH_DURATION_TIME, 0);
        }, POLY_FLASH_DURATION_TIME * (insertPos - focusPos + 1) + 100);
    }

    //endregion

    //region PolyMoveView
    @Override
    public void onMoveStopAnimatorEnd() {
        // A failed drop resets the piece on the host and vibrates if the host allows it.
        mPolyGameImp.onPolySingleReset();
        if (mPolyGameImp.hasVibrator()) {
            VibratorUtil.INSTANCE.vibrator(mContext);
        }
        onStopMoveView(false);
    }

    @Override
    public void onAutoMoveEnd() {
        // Merges the focused piece first, so isComplete reflects the drop.
        mGameView.mergeFocusPosition();
        onStopMoveView(mGameView.isComplete());
    }
    //endregion

    //region tip
    @Override
    public void onExitsTipState() {
        // Clears the second hidden slot that kept the old tip item out of view.
        mAdapter.setInvisiblePosition2(-1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSwapTipPolyEnd() {
        mAdapter.swapInvisiblePosition();
        mAdapter.notifyDataSetChanged();
    }
    //endregion

    /**
     * 选中状态和退出选中状态
     */
    public void findNext() {
        boolean wasTipState = isTipState;
        isTipState = !isTipState;
        //当前为提示模式,退出提示模式
        if (wasTipState) {
            mMoveLPV.exitsSelectState(300);
        } else {
            if (mPresenter.getListSize() <= 0) return;
            if (!mMoveLPV.isSelectState()) {
                int minLayoutPos = 0;
                enterSelectState(minLayoutPos);
            }
        }
    }

    /**
     * Draws the piece at its list slot, using text info that falls back to zeros when missing,
     * hides the list item, and animates it up by FACTOR of the item height over 300 ms. Once the
     * item size is known, the target scale becomes the fit into the whole item.
     */
    private void enterSelectState(int layoutPos) {
        SvgBaseBean model = mPresenter.getPoints().get(layoutPos);
        initAdapterItemViewSize();

        mMoveLPV.setVisibility(View.INVISIBLE);
        float minScale = getItemMinScale(layoutPos);
        float adapterGCX = getItemGCenterX(layoutPos);
        float adapterGCY = getItemGCenterY(layoutPos);

        //Canvas状态
        float[] viewValue = mAdapter.getTextLocationInfo(mRView, layoutPos);
        mMoveLPV.drawSelectLowPoly(model.getPosition(), viewValue == null ? 0 : viewValue[2]
                , viewValue == null ? 0 : viewValue[0], viewValue == null ? 0 : viewValue[1]
                , model.getPath(), model.getBaseGradient(), minScale, adapterGCX, adapterGCY, model.getGCenterPoint().x, model.getGCenterPoint().y);
        mMoveLPV.setVisibility(View.VISIBLE);

        mAdapter.setInvisiblePosition(layoutPos);
        mAdapter.setSelect(true);
        mAdapter.notifyDataSetChanged();

        if (mItemFpvWidth > 0) {
            RectF rectF = new RectF();
            model.getPath().computeBounds(rectF, false);
            minScale = cauScale((int) mItemFpvWidth, (int) mItemFpvHeight, rectF);
        }
        mMoveLPV.enterSelectState(new float[]{adapterGCX, adapterGCY}, minScale, adapterGCX, adapterGCY - mItemFpvHeight * FACTOR, 300);
    }

    /**
     * Same lift as enterSelectState, but the new tip is hidden through the second invisible slot
     * while the old one swaps out.
     */
    private void swapTip(int layoutPos) {
        SvgBaseBean model = mPresenter.getPoints().get(layoutPos);
        initAdapterItemViewSize();
        float minScale = getItemMinScale(layoutPos);
        float adapterGCX = getItemGCenterX(layoutPos);
        float adapterGCY = getItemGCenterY(layoutPos);
        float[] viewValue = mAdapter.getTextLocationInfo(mRView, layoutPos);
        mMoveLPV.drawSwapSelectLowPoly(model.getPosition(), viewValue == null ? 0 : viewValue[2]
                , viewValue == null ? 0 : viewValue[0], viewValue == null ? 0 : viewValue[1]
                , model.getPath(), model.getBaseGradient(), minScale, adapterGCX, adapterGCY, model.getGCenterPoint().x, model.getGCenterPoint().y);

        mAdapter.setInvisiblePosition2(layoutPos);
        mAdapter.notifyDataSetChanged();

        if (mItemFpvWidth > 0) {
            RectF rectF = new RectF();
            model.getPath().computeBounds(rectF, false);
            minScale = cauScale((int) mItemFpvWidth, (int) mItemFpvHeight, rectF);
        }
        mMoveLPV.swapSelectState(new float[]{adapterGCX, adapterGCY}, minScale, adapterGCX, adapterGCY - mItemFpvHeight * FACTOR, 300);
    }

    /**
     * Fit scale: the smaller of the width and height ratios of the given size to the path bounds.
     */
    private float cauScale(int w, int h, RectF pathRectF) {
        return Math.min(w / pathRectF.width(), h / pathRectF.height());
    }

    public PolyPlayData getPlayData() {
        return mGameView.getPlayData();
    }

    public Bitmap createPreviewImage(int width,int height) {
        return mGameView.createPreviewImage(mPresenter.getMaterialPath(),width,height);
    }

    /**
     * 修复位置
     */
    public void fixPolyLocation(Function0 onComplete) {
        mGameView.resetLocation(300, () -> {
            if (onComplete != null) onComplete.invoke();
        });
    }

    /**
     * Releases the presenter, canvas, drag view and minimap, then stops observing the host
     * lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        mPresenter.destroy();
        mGameView.destroy();
        mMoveLPV.clearValue();
        if (mMapView != null) {
            mMapView.destroy();
        }

        mPolyGameImp.getLifecycle().removeObserver(this);
    }

    public int getPolyCount() {
        return mGameView.getPolyCount();
    }

    public float onPlayProgress() {
        return mGameView.getGameProgress();
    }

    public Rect getGameRect() {
        return mGameView.getRectGameContent();
    }
}
