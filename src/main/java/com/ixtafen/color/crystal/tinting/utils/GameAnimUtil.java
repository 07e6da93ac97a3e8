/*
 * Draws per-circle animations on a game canvas: a star flipbook that twinkles at a random spot
 * inside a circle, or a tinted texture that spins within it. init builds one AnimInfo per circle,
 * and a timer task picks idle visible circles to start twinkling. Each onDraw call advances every
 * active animation by one step. The timer and onDraw both lock animInfoList, and repaints are
 * requested through the listener's onUpdate. parameter supplies the pan and zoom that map circle
 * coordinates to screen pixels.
 */
package com.ixtafen.color.crystal.tinting.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.LruCache;

import com.ixtafen.color.crystal.tinting.info.BaseCircleInfo;
import com.ixtafen.color.crystal.tinting.info.CircleInfo;
import com.ixtafen.color.crystal.tinting.info.GameConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class GameAnimUtil {
	/**
	 * Used only to skip circles whose top-left corner lies past the right or bottom screen edge.
	 */
	private static final int screenWidth = AppConstantUtil.onNoDiamondListener.onGetDeviceSize()[0];
	private static final int screenHeight = AppConstantUtil.onNoDiamondListener.onGetDeviceSize()[1];
	private static final int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
	/**
	 * One sixth of the heap limit, in bytes; maxMemory is clamped to int before the cast so it
	 * cannot overflow.
	 */
	private static final int cacheSize = maxMemory / 6;
	private onGameAnimListener onGameAnimListener;
	private final List<AnimInfo> animInfoList;
	private LruCache<String, Bitmap> imageLruCache;
	private float tranX;
	private float tranY;
	private float scaleCanvas;
	private int frameNum = 32;
	private boolean isDestroy;
	/**
	 * Starts true, so the first onDraw requests another frame even if nothing is animating.
	 */
	private boolean isAnimRun = true;
	private Paint paintFill;
	private Paint paintBgFill;
	private Matrix matrix;
	private TimerTask timerTask = new TimerTask();

	public GameAnimUtil() {
		this.animInfoList = new ArrayList<>();
		imageLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				if (value == null || value.isRecycled()) return 0;
				return value.getByteCount();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
				// Only bitmaps dropped for space or by evictAll are recycled; a value replaced by
				// put or removed directly is left alone.
				if (evicted && oldValue != null && !oldValue.isRecycled()) {
					oldValue.recycle();
				}
			}
		};
		this.isDestroy = false;
		paintFill = new Paint();
		paintFill.setAntiAlias(true);
		paintBgFill = new Paint();
		paintBgFill.setAntiAlias(true);

		// 加载资源
		for (int i = 0; i < frameNum; i++) {
			readFrame(i);
		}
	}

	public void init(GameConfigInfo gameInfo) {
		if (gameInfo == null) return;
		synchronized (animInfoList) {
			// Rebuilding replaces every AnimInfo, so visibility set by show or setAllHide is
			// reset, and so is any running twinkle.
			animInfoList.clear();
			for (CircleInfo circleInfo : gameInfo.valuesAll()) {
				AnimInfo animInfo = new AnimInfo();
				BaseCircleInfo baseCircleInfo = animInfo.createBaseInfoByCircleInfo(circleInfo);
				animInfo.circleInfo = baseCircleInfo;
				animInfoList.add(animInfo);
			}
			timerTask.startTimer(0, 1000);
			onUpdate();
		}
	}

	private Bitmap readFrame(final int frameNum) {
		// Frames are cached under their bare file name and reloaded when missing or recycled; a
		// failed load returns null and is not cached.
		String fileFrameName = "star_" + frameNum + ".png";
		Bitmap bitmap = imageLruCache.get(fileFrameName);
		if (!ImageUtil.isOk(bitmap)) {
			String fileFrame = "anim_frame/star/" + fileFrameName;
			bitmap = ImageUtil.getBitmap(fileFrame);
			if (bitmap != null) {
				imageLruCache.put(fileFrameName, bitmap);
			}
		}
		return bitmap;
	}

	public void onDraw(Canvas canvas) {
		if (isDestroy) return;
		synchronized (animInfoList) {
			for (AnimInfo animInfo : animInfoList) {
				BaseCircleInfo circleInfo = animInfo.circleInfo;
				if (!animInfo.isShow) continue;
				if (!animInfo.isAnim) continue;
				if (!circleInfo.isShow || circleInfo.isError) continue;
				// animType 0 selects rotation; any other value, including the initial -1, takes
				// the twinkle path.
				if (animInfo.animType == 0) {
					drawCircleRotate(canvas, animInfo);
				} else {
					drawCircleTwinkle(canvas, animInfo);
				}
				isAnimRun = true;
			}
		}
		// Each drawn animation sets isAnimRun, and the onUpdate that follows asks for another
		// frame, so draws keep chaining while any entry is active.
		if (isAnimRun) {
			isAnimRun = false;
			onUpdate();
		}
	}

	public void onUpdate() {
		if (onGameAnimListener != null) {
			onGameAnimListener.onUpdate();
		}
	}

	private void drawCircleRotate(Canvas canvas, AnimInfo animInfo) {
		if (matrix == null) matrix = new Matrix();
		BaseCircleInfo circleInfo = animInfo.circleInfo;
		float x = circleInfo.x + tranX;
		float y = circleInfo.y + tranY;
		// rx, ry is the top-left of the circle's bounding square in screen pixels: pan first, then
		// zoom.
		float rx = (x - circleInfo.r) * scaleCanvas;
		float ry = (y - circleInfo.r) * scaleCanvas;
		Bitmap bitmap = GameResTextureUtil.getBitmap(circleInfo.textureId, circleInfo.color);
		if (!ImageUtil.isOk(bitmap)) return;
		// Fits the texture width to the on-screen diameter; for example, r 10, zoom 2 and a 100 px
		// bitmap give 0.4, which is 40 px.
		float scale = circleInfo.r * 2 * scaleCanvas / bitmap.getWidth();
		if (bitmap.getWidth() * scale + rx < 0) return;
		if (bitmap.getHeight() * scale + ry < 0) return;
		if (rx > screenWidth) return;
		if (ry > screenHeight) return;
		// Translate, then scale about the corner, then rotate about the centre, so the texture
		// spins in place inside its disc.
		matrix.setTranslate(rx, ry);
		matrix.postScale(scale, scale, rx, ry);
		matrix.postRotate(animInfo.angle, x * scaleCanvas, y * scaleCanvas);
		canvas.drawCircle(x * scaleCanvas, y * scaleCanvas, circleInfo.r * scaleCanvas, paintBgFill);
		canvas.drawBitmap(bitmap, matrix, null);
		animInfo.angle += animInfo.speed;
	}

	private void drawCircleTwinkle(Canvas canvas, AnimInfo animInfo) {
		if (matrix == null) matrix = new Matrix();
		BaseCircleInfo circleInfo = animInfo.circleInfo;
		float x = circleInfo.x + tranX;
		float y = circleInfo.y + tranY;
		float rx = (x - circleInfo.r) * scaleCanvas;
		float ry = (y - circleInfo.r) * scaleCanvas;
		// framePosition steps by 0.5, so each of the 32 frames shows for two draws, and a full
		// twinkle takes 64 draws.
		Bitmap bitmap = readFrame((int) animInfo.framePosition);
		if (!ImageUtil.isOk(bitmap)) return;
		float size = AppConstantUtil.onNoDiamondListener.onGetDeviceSize()[0] * 0.15f;
		float scale = size / bitmap.getWidth();
		if (bitmap.getWidth() * scale + rx < 0) return;
		if (bitmap.getHeight() * scale + ry < 0) return;
		if (rx > screenWidth) return;
		if (ry > screenHeight) return;
		matrix.setTranslate(animInfo.rx + rx, animInfo.ry + ry);
		matrix.postScale(scale, scale, rx, ry);
		canvas.drawBitmap(bitmap, matrix, paintFill);
		animInfo.framePosition += 0.5f;
		// Rewinding and clearing isAnim makes the entry eligible for the timer again.
		if (animInfo.framePosition >= frameNum) {
			animInfo.framePosition = 0;
			animInfo.isAnim = false;
		}
	}

	public void parameter(float x, float y, float scale) {
		tranX = x;
		tranY = y;
		scaleCanvas = scale;
		onUpdate();
	}

	public void destroy() {
		// isDestroy turns onDraw into a no-op; evictAll recycles every cached frame.
		this.isDestroy = true;
		timerTask.stopTimer();
		imageLruCache.evictAll();
		onUpdate();
	}

	public void setOnGameAnimListener(com.ixtafen.color.crystal.tinting.utils.GameAnimUtil.onGameAnimListener onGameAnimListener) {
		this.onGameAnimListener = onGameAnimListener;
	}

	public void setAllHide() {
		for (AnimInfo animInfo : animInfoList) {
			animInfo.isShow = false;
		}
	}

	public void show(int position) {
		// Positions follow the order of gameInfo.valuesAll(); out-of-range values are ignored.
		if (position < 0 || position >= animInfoList.size()) return;
		AnimInfo animInfo = animInfoList.get(position);
		animInfo.isShow = true;
	}

	public void setColorBg(int color) {
		paintBgFill.setColor(color);
	}

	private class AnimInfo {
		BaseCircleInfo circleInfo;
		boolean isAnim = false;
		int animType = -1;
		float speed = 1f;
		float angle = 0;
		float framePosition;
		/**
		 * Offset of the star from the bounding-square corner, each set by the timer within [-r,
		 * r).
		 */
		float rx;
		float ry;
		boolean isShow = true;

		BaseCircleInfo createBaseInfoByCircleInfo(CircleInfo circleInfo) {
			return new BaseCircleInfo(circleInfo);
		}
	}

	private class TimerTask extends BaseTimerTask {

		@Override
		public void run() {
			synchronized (animInfoList) {
				// Counts entries already animating among those scanned so far, in list order.
				int sum = 0;
				for (AnimInfo animInfo : animInfoList) {
					BaseCircleInfo circleInfo = animInfo.circleInfo;
					if (circleInfo.isShow && !circleInfo.isError && !animInfo.isAnim) {
						// at most five circles twinkle at the same time
						if (sum < 5) {
							animInfo.animType = 1;
							// The start chance is 3 in size per tick: with 30 circles it is a
							// tenth; with 3 or fewer circles the entry always starts.
							if ((int) (Math.random() * animInfoList.size()) < 3) {
								float rx = (float) (-circleInfo.r + Math.random() * circleInfo.r * 2);
								float ry = (float) (-circleInfo.r + Math.random() * circleInfo.r * 2);
								animInfo.rx = rx;
								animInfo.ry = ry;
								animInfo.isAnim = true;
							}
						}
						// A cancelled timer leaves mid-scan without requesting a redraw.
						if (isCancel) return;
					}
					if (animInfo.isAnim) sum++;
				}
				onUpdate();
			}
		}
	}

	public interface onGameAnimListener {
		void onUpdate();
	}

}
