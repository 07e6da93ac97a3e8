/*
 * Keeps the top-left position and the scale of a target rectangle drawn in a canvas, and drives
 * them from touch gestures. Raw events go to a GestureUtil, which calls back the overridden
 * listener methods here. Those methods update locationX/locationY/mScale, slow movement on an axis
 * where the target's edge has pulled inside the inner rectangle, and pass each event plus
 * onUpdateValue to the OnGestureCanvasListener. When the touch lifts, two ValueAnimator subclasses
 * ease the position back to the edges and the scale back into [minScale, maxScale].
 * lastX/lastY/lastScale mirror the current values, and every writer below updates both.
 */
package com.ixtafen.color.crystal.tinting.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.ixtafen.color.crystal.tinting.listener.OnGestureCanvasListener;
import com.ixtafen.color.crystal.tinting.listener.OnGestureListener;

public class GestureCanvasUtil
		extends OnGestureListener {

	/**
	 * Recognises the gestures; the constructor registers this object as its listener, so every
	 * overridden callback below is reached through it.
	 */
	private GestureUtil mGestureUtil;

	//边界大小
	private float marginLeft, marginTop;
	private OnGestureCanvasListener mOnGestureCanvasListener;

	/**
	 * minScale is overwritten by the fitting scale in initLocation(), so the default of 1 only
	 * holds before init.
	 */
	private float minScale = 1, maxScale = 5;
	private float locationX;//目标左上角的位置
	private float locationY;
	private float mScale;
	/**
	 * Added to the centring margins only inside initLocation(), so they must be set before init()
	 * to have any effect.
	 */
	private float offsetX = 0, offsetY = 0;
	private RectF mRectFTarget = null;
	private RectF mRectFCanvas = null;
	/**
	 * Stored only; no method shown reads it.
	 */
	private RectF mRectFOut = null;
	/**
	 * When null, the overshoot checks all return false, so no damping happens and snap-back only
	 * runs for an under-min scale, using the canvas instead.
	 */
	private RectF mRectFIn = null;
	private BaseHandler baseHandler = new BaseHandler();

	/**
	 * Field initialisers run while locationX, locationY and mScale are still 0, so these start at
	 * 0 until initLocation() or a setter runs.
	 */
	private float lastX = locationX;
	private float lastY = locationY;
	private float lastScale = mScale;
	private boolean isFlingAnimRun = false;
	private MoveAnimator moveAnimator = null;
	private boolean isScaleAnimRun = false;
	private ScaleAnimator scaleAnimator = null;
	private float autoMoveHotMargin;//热区范围

	public GestureCanvasUtil(Context context) {
		mGestureUtil = new GestureUtil(context);
		mGestureUtil.setOnGestureListener(this);
		float density = context.getResources().getDisplayMetrics().density;
		// 32 dp rounded down to whole pixels after adding 0.5, e.g. density 2.625 gives 84.5,
		// stored as 84.
		autoMoveHotMargin = (int) (density * 32 + 0.5f);
	}

	public void init(RectF rectFTarget, RectF rectFCanvas) {
		this.setRectFTarget(rectFTarget);
		this.setRectFCanvas(rectFCanvas);
		this.initLocation();
	}

	/**
	 * Fits the target inside the canvas without changing its aspect ratio and centres it. Example:
	 * target 1000x2000, canvas 1080x1920: width fit gives scale 1.08 and h 2160 > 1920, so scale
	 * becomes 0.96, w 960, marginLeft (1080-960)/2 = 60, marginTop 0. This scale also becomes
	 * minScale, so the user cannot settle zoomed out past the fit.
	 */
	private void initLocation() {
		if(mRectFTarget == null || mRectFCanvas == null) {
			return;
		}
		float wTarget = mRectFTarget.width();
		float wCanvas = mRectFCanvas.width();
		float hTarget = mRectFTarget.height();
		float hCanvas = mRectFCanvas.height();
		float scale = wCanvas / wTarget;
		// Truncated to whole pixels before the comparison with the canvas height.
		float h = (int) (hTarget * scale);
		float w;
		if(h > hCanvas) {
			scale = hCanvas / hTarget;
			w = wTarget * scale;
			h = hCanvas;
		} else {
			w = wCanvas;
		}
		this.marginLeft = (wCanvas - w) / 2 + offsetX;
		this.marginTop = (hCanvas - h) / 2 + offsetY;
		this.locationX = marginLeft;
		this.locationY = marginTop;
		this.mScale = scale;
		this.minScale = this.mScale;
		this.lastX = locationX;
		this.lastY = locationY;
		this.lastScale = mScale;
		if(mOnGestureCanvasListener != null) {
			mOnGestureCanvasListener.onUpdateValue(locationX, locationY, mScale);
		}
	}

	//=================事件处理=====================

	public void onTouchEvent(MotionEvent event) {
		mGestureUtil.onTouchEvent(event);
	}

	@Override
	public void onSingleMove(float x, float y, float ox, float oy) {
		if(mOnGestureCanvasListener == null) {
			return;
		}
		// Divides the offset by 3 on an axis whose edge already shows a gap, which gives a
		// rubber-band resistance. With no listener set, the method returns before moving anything.
		if(mRectFIn != null) {
			if(this.checkAboveBeyondInX()) {
				ox /= 3;
			}
			if(this.checkAboveBeyondInY()) {
				oy /= 3;
			}
		}
		mOnGestureCanvasListener.onSingleMove(x, y, ox, oy);
		move(ox, oy);
	}

	@Override
	public void onPointerScale(float cx, float cy, float ox, float oy, float os, float rs) {
		ox = this.checkAboveBeyondInX() ? ox / 2 : ox;
		oy = this.checkAboveBeyondInY() ? oy / 2 : oy;
		// os is the change since the last callback, so it is multiplied in. Only the upper bound
		// is clamped here; a scale below minScale is allowed until the touch lifts.
		mScale *= os;
		if(mScale > maxScale) {//限制最大缩放
			mScale = maxScale;
		}
		// Keeps the pinch centre fixed on screen. Example: lastX 100, cx 300, lastScale 1, mScale
		// 2 gives (100-300)/1*2+300 = -100, then ox is added.
		lastX = (lastX - cx) / lastScale * mScale + cx + ox;
		lastY = (lastY - cy) / lastScale * mScale + cy + oy;
		locationX = lastX;
		locationY = lastY;
		lastScale = mScale;
		if(mOnGestureCanvasListener != null) {
			mOnGestureCanvasListener.onPointerScale(cx, cy, ox, oy, os, rs);
			mOnGestureCanvasListener.onUpdateValue(locationX, locationY, mScale);
		}
	}

	@Override
	public void onFling(float xv, float yv, float ox, float oy) {
		if(mOnGestureCanvasListener != null) {
			// The listener receives the offsets multiplied by the scale, while the move below uses
			// the unscaled, damped values.
			mOnGestureCanvasListener.onFling(xv, yv, ox * mScale, oy * mScale);
		}
		if(this.checkAboveBeyondInX()) {
			ox /= 3;
		}
		if(this.checkAboveBeyondInY()) {
			oy /= 3;
		}
		move(ox, oy);

		//超出取消
		if(checkAboveBeyondIn() || mScale < minScale) {
			// Once the target overshoots or is under-scaled, the fling is stopped 180 ms later.
			// Each further fling callback in that state posts another cancel.
			baseHandler.postDelayed(() -> mGestureUtil.cancelFlingAnim(), 180);
		}
	}


	@Override
	public void onDownLong(float x, float y) {
		super.onDownLong(x, y);
		if(mOnGestureCanvasListener != null) {
			mOnGestureCanvasListener.onDownLong(x, y);
		}
	}

	@Override
	public void onDownLongMove(float curX, float curY, float downX, float downY, float ox, float oy) {
		// A move after a long press is only forwarded, exactly like a drag; it never moves the
		// target.
		this.onDrag(curX, curY, downX, downY, ox, oy);
	}

	@Override
	public void onDown(float x, float y) {
		super.onDown(x, y);
		if(mOnGestureCanvasListener != null) {
			mOnGestureCanvasListener.onDown(x, y);
		}
	}

	@Override
	public void onDrag(float curX, float curY, float downX, float downY, float ox, float oy) {
		if(mOnGestureCanvasListener != null) {
			mOnGestureCanvasListener.onDrag(curX, curY, downX, downY, ox, oy);
		}
	}

	@Override
	public void onTouchUp(int action) {
		// Snap-back runs before the scale reset because its bounds already use the clamped scale,
		// so both animations head for a consistent end state.
		this.handleAboveBeyondIn();
		this.handleScaleReset();
		if(mOnGestureCanvasListener != null) {
			mOnGestureCanvasListener.onTouchUp(action);
		}
	}

	@Override
	public void onCancelAnim() {
		// Only the most recently created animators are held in these fields, so only they can be
		// cancelled here.
		if(moveAnimator != null) {
			moveAnimator.cancel();
		}
		if(scaleAnimator != null) {
			scaleAnimator.cancel();
		}
	}

	private void handleAboveBeyondIn() {
		if(checkAboveBeyondIn() || mScale < minScale) {
			// The bounds use the scale the target will have after handleScaleReset(), not the
			// current one.
			float scaleM = mScale < minScale ? minScale : mScale;
			RectF rectFIn = mRectFIn != null ? mRectFIn : mRectFCanvas;
			if(rectFIn == null) {
				return;
			}
			// left/top are the largest allowed location; right/bottom are the smallest location at
			// which the far edge still covers the rectangle inset by the margins. Example: inner
			// 0..1080 wide, marginLeft 60, target width 1000 at scale 0.96 gives left 60 and right
			// 1080-60-960 = 60.
			float left = rectFIn.left + marginLeft;
			float top = rectFIn.top + marginTop;
			float right = rectFIn.right - marginLeft - mRectFTarget.width() * scaleM;
			float bottom = rectFIn.bottom - marginTop - mRectFTarget.height() * scaleM;
			// The branches pick a corner when both axes overshoot, or one edge with the other
			// coordinate kept, and animate there.
			if(locationX > left) {//左
				if(locationY > top) {//左上
					new MoveAnimator(new PointF(left, top)).start();
				} else if(locationY < bottom) {//左下
					new MoveAnimator(new PointF(left, bottom)).start();
				} else {
					new MoveAnimator(new PointF(left, locationY)).start();
				}
			} else if(locationY > top) {//上
				if(locationX > left) {//上左
					new MoveAnimator(new PointF(left, top)).start();
				} else if(locationX < right) {//上右
					new MoveAnimator(new PointF(right, top)).start();
				} else {
					new MoveAnimator(new PointF(locationX, top)).start();
				}
			} else if(locationX < right) {//右
				if(locationY < bottom) {//右下
					new MoveAnimator(new PointF(right, bottom)).start();
				} else if(locationY > top) {//右上
					new MoveAnimator(new PointF(right, top)).start();
				} else {
					new MoveAnimator(new PointF(right, locationY)).start();
				}
			} else if(locationY < bottom) {//下
				if(locationX < right) {//下右
					new MoveAnimator(new PointF(right, bottom)).start();
				} else if(locationX > left) {//下左
					new MoveAnimator(new PointF(left, bottom)).start();
				} else {
					new MoveAnimator(new PointF(locationX, bottom)).start();
				}
			}
		}
	}

	private void handleScaleReset() {
		// Starts a 350 ms scale animation back to the nearest bound; within range, nothing is
		// started.
		if(mScale < minScale) {
			new ScaleAnimator(minScale).start();
		} else if(mScale > maxScale) {
			new ScaleAnimator(maxScale).start();
		}
	}

	private void move(float ox, float oy) {
		// Offsets are added in screen units, so the offset is not divided by mScale.
		lastX = locationX + ox;
		lastY = locationY + oy;
		locationX = lastX;
		locationY = lastY;
		if(mOnGestureCanvasListener != null) {
			mOnGestureCanvasListener.onUpdateValue(lastX, lastY, mScale);
		}
	}

	private boolean checkAboveBeyondIn() {
		if(mRectFIn == null) {
			return false;
		}
		// True when any edge of the scaled target lies inside the inner rectangle shrunk by the
		// margins, i.e. a gap would be visible.
		return locationX > mRectFIn.left + marginLeft || locationY > mRectFIn.top + marginTop || locationX + mRectFTarget.width() * mScale < mRectFIn.right - marginLeft || locationY + mRectFTarget.height() * mScale < mRectFIn.bottom - marginTop;
	}

	private boolean checkAboveBeyondInX() {
		if(mRectFIn == null) {
			return false;
		}
		return locationX > mRectFIn.left + marginLeft || locationX + mRectFTarget.width() * mScale < mRectFIn.right - marginLeft;
	}

	private boolean checkAboveBeyondInY() {
		if(mRectFIn == null) {
			return false;
		}
		return locationY > mRectFIn.top + marginTop || locationY + mRectFTarget.height() * mScale < mRectFIn.bottom - marginTop;
	}

	private boolean checkInAutoMoveHot(float x, float y) {
		if(mRectFIn == null) {
			return false;
		}
		// True when the point lies within autoMoveHotMargin of any inner edge; false when there is
		// no inner rectangle.
		return x < mRectFIn.left + autoMoveHotMargin || x > mRectFIn.right - autoMoveHotMargin || y < mRectFIn.top + autoMoveHotMargin || y > mRectFIn.bottom - autoMoveHotMargin;
	}

	public void setRectFOut(RectF rectFOut) {
		mRectFOut = rectFOut;
	}

	public void setRectFIn(RectF rectFIn) {
		mRectFIn = rectFIn;
	}

	public void setRectFTarget(RectF rectFTarget) {
		mRectFTarget = rectFTarget;
	}

	public void setRectFCanvas(RectF rectFCanvas) {
		mRectFCanvas = rectFCanvas;
	}

	public float getMinScale() {
		return minScale;
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	public float getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	/**
	 * 初始化数据
	 */
	public void initLocation(float locationX, float locationY, float scale) {
		// Sets state directly, with no animation and no onUpdateValue call, and leaves minScale
		// unchanged, unlike the no-argument initLocation().
		this.locationX = locationX;
		this.locationY = locationY;
		mScale = scale;
		this.lastX = locationX;
		this.lastY = locationY;
		this.lastScale = scale;
	}

	public void resetLocation() {
		// Both animators run at once and each reports onUpdateValue per frame; this returns to the
		// fitted position and scale computed in initLocation().
		new MoveAnimator(new PointF(marginLeft, marginTop)).start();
		new ScaleAnimator(minScale).start();
	}

	public float getLocationX() {
		return locationX;
	}

	public void setLocationX(float locationX) {
		this.locationX = locationX;
		this.lastX = locationX;
	}

	public float getLocationY() {
		return locationY;
	}

	public void setLocationY(float locationY) {
		this.locationY = locationY;
		this.lastY = locationY;
	}

	public float getScale() {
		return mScale;
	}

	public void setScale(float scale) {
		if(this.scaleAnimator != null) {
			this.scaleAnimator.cancel();
		}
		// Animated, so getScale() returns the old value until frames run.
		new ScaleAnimator(scale).start();
	}


	public void setScaleAndCenter(float scale) {
		this.setScale(scale);
		this.moveCenter(scale);
	}


	public void moveCenter(float scale) {
		if(mRectFTarget == null) {
			return;
		}
		if(this.moveAnimator != null) {
			this.moveAnimator.cancel();
		}
		PointF pointF3 = new PointF();
		// Shifts the top-left so the target's centre stays put when the scale changes from mScale
		// to scale. Example: width 1000, mScale 1, scale 2 gives a shift of 1000*(1-2)*0.5 = -500.
		// From setScaleAndCenter this still reads the old mScale, because setScale has only
		// started its animation.
		pointF3.x = locationX + mRectFTarget.width() * (mScale - scale) * 0.5f;
		pointF3.y = locationY + mRectFTarget.height() * (mScale - scale) * 0.5f;
		new MoveAnimator(pointF3).start();

	}

	public void setLocation(float x, float y) {
		if(moveAnimator != null) {
			moveAnimator.cancel();
		}
		// Animated over 350 ms rather than applied at once.
		new MoveAnimator(new PointF(x, y)).start();
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public boolean isSingleTouch() {
		return mGestureUtil.isSingleTouch();
	}

	public OnGestureCanvasListener getOnGestureCanvasListener() {
		return mOnGestureCanvasListener;
	}

	public void setOnGestureCanvasListener(OnGestureCanvasListener onGestureCanvasListener) {
		mOnGestureCanvasListener = onGestureCanvasListener;
	}

	public void setOpenDrag(boolean openDrag) {
		mGestureUtil.setOpenDrag(openDrag);
	}






	//=====================要移动时候的动画

	private class MoveAnimator
			extends ValueAnimator
			implements
			ValueAnimator.AnimatorUpdateListener,
			Animator.AnimatorListener {

		/**
		 * Animates the location from its current value to pointT over 350 ms with deceleration,
		 * interpolating points through PointFEvaluator. Storing itself in moveAnimator lets later
		 * calls cancel it.
		 */
		MoveAnimator(final PointF pointT) {
			this.setObjectValues(new PointF(locationX, locationY), pointT);
			this.setEvaluator(new PointFEvaluator());
			this.setDuration(350);
			this.setInterpolator(new DecelerateInterpolator());
			super.addListener(this);
			super.addUpdateListener(this);
			moveAnimator = this;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator) {
			PointF pointF = (PointF) valueAnimator.getAnimatedValue();
			// Writing last* too means a gesture that starts mid-animation continues from the point
			// on screen.
			locationX = pointF.x;
			locationY = pointF.y;
			lastX = locationX;
			lastY = locationY;
			if(mOnGestureCanvasListener != null) {
				mOnGestureCanvasListener.onUpdateValue(locationX, locationY, mScale);
			}
		}

		@Override
		public void onAnimationStart(Animator animator) {
			// Set while any move animation runs and cleared on end or cancel.
			isFlingAnimRun = true;
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			isFlingAnimRun = false;
		}

		@Override
		public void onAnimationCancel(Animator animator) {
			isFlingAnimRun = false;
		}

		@Override
		public void onAnimationRepeat(Animator animator) {

		}
	}




	private class ScaleAnimator
			extends ValueAnimator
			implements
			ValueAnimator.AnimatorUpdateListener,
			Animator.AnimatorListener {

		/**
		 * Animates only mScale from its current value over 350 ms; the location is untouched, so
		 * the zoom pivots on the top-left unless a MoveAnimator runs alongside.
		 */
		ScaleAnimator(float scale) {
			this.setObjectValues(mScale, scale);
			this.setInterpolator(new DecelerateInterpolator());
			this.setDuration(350);
			super.addListener(this);
			super.addUpdateListener(this);
			scaleAnimator = this;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator) {
			// The values are Float objects from setObjectValues, hence the cast; lastScale is kept
			// equal so that onPointerScale scales from this value.
			mScale = (float) valueAnimator.getAnimatedValue();
			lastScale = mScale;
			if(mOnGestureCanvasListener != null) {
				mOnGestureCanvasListener.onUpdateValue(locationX, locationY, mScale);
			}
		}

		@Override
		public void onAnimationStart(Animator animator) {
			isScaleAnimRun = true;
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			isScaleAnimRun = false;
		}

		@Override
		public void onAnimationCancel(Animator animator) {
			isScaleAnimRun = false;
		}

		@Override
		public void onAnimationRepeat(Animator animator) {

		}
	}
}
