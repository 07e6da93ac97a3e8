/*
 * Displays a zoomable dot-to-dot puzzle and tracks how far each polyline has been connected.
 * setData parses the SVG into polylines, keeps one progress index per line in lastIndexes, and
 * prebuilds gradient shaders and per-segment rotation matrices. bindOverlayViewAndOverviewView
 * must run before setData, because setData already updates the Overlay. Touches pass through
 * MatrixGestureDetector, whose matrix callback refreshes the visible viewport, the Overlay's
 * screen-space highlights and the OverviewView frame. A tap near a line's next dot plays a short
 * connecting animation and then advances that line's index. The main view, the OverviewView
 * miniature and snapshot all paint through drawStatic and doDraw.
 */
package com.ixtafen.dot2dot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.caverock.androidsvg.SVG;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class ConnectDotView extends View {
	/**
	 * End of the diagonal of the shared gradient used by the universal line style; the gradient
	 * runs from the content origin to this point and then repeats.
	 */
	static final float GLOBAL_GRADIENT_DISTANCE = 614.4f;
	/**
	 * Side of the content square. The gesture detector treats content as this size, each per-line
	 * gradient spans this length before repeating, and the overview and snapshot scale by their
	 * width divided by it (800 / 2048 = 0.390625 for snapshots).
	 */
	static final float GRADIENT_DISTANCE = 2048f;

	/**
	 * Zoom level that gates behavior: above it taps can connect dots and the overlay and overview
	 * appear. It is also passed to the gesture detector as its minimum scale.
	 */
	private static final float SCALE_THRESHOLD = 1;
	/**
	 * Squared tap radius of 25.6 units (655.36). Taps are mapped into content coordinates before
	 * the comparison, so the radius does not change with zoom.
	 */
	private static final double MAX_TOUCH_DISTANCE_SQ2 = Math.pow(25.6f, 2);
	/**
	 * Three times the squared tap radius, about 44.3 units of straight distance. onTouchEvent
	 * compares it against raw screen coordinates to decide that a drag happened.
	 */
	private static final double MIN_MOVE_DISTANCE_SQ2 = MAX_TOUCH_DISTANCE_SQ2 * 3;

	/**
	 * Non-null only while a segment is being drawn in. It stops a second connection from starting
	 * and tells onDraw to paint the partial segment.
	 */
	ValueAnimator connectingAnimator;
	boolean moveEventFired;
	/**
	 * Endpoints of the segment being animated, in content coordinates.
	 */
	private float[] start, end;
	/**
	 * Time of the last onMove callback, used to send it at most once per 500 ms.
	 */
	long lastMoveFiredTime;

	private MatrixGestureDetector gestureDetector;
	private GestureDetector tapGestureDetector;
	/**
	 * matrix maps content to screen. invMatrix is its inverse and turns taps and the view bounds
	 * back into content coordinates.
	 */
	private Matrix matrix = new Matrix();
	private Matrix invMatrix = new Matrix();
	/**
	 * Horizontal scale factor read from matrix; the animations set both scale entries to the same
	 * value.
	 */
	private float currentScale;
	private Paint pointPaint, linePaint;

	private List<SimpleSVGParser.PolylineData> data;
	/**
	 * Dot stroke width and number text size in content units. The text size is also handed to the
	 * overlay as its base size.
	 */
	private float biasDotSize = 4, biasTextSize = 8;

	private float[] matrixValues = new float[9];
	/**
	 * Starts true, so touches are ignored until an animation end listener clears it; showComplete
	 * sets it again.
	 */
	private boolean blockTouchEvent = true;
	/**
	 * Cleared by showComplete, so the finished picture is drawn without dot numbers.
	 */
	private boolean drawText = true;
	/**
	 * Moving tip of the segment during the connecting animation; it goes from start to end.
	 */
	private float[] temp = new float[2];

	/**
	 * Visible area in content coordinates; doDraw skips numbers whose position lies outside it.
	 */
	RectF viewport = new RectF();

	private OverviewView overviewView;
	private View overviewContainer;
	private Paint bgTextPaint;
	private Paint textPaint;
	private Paint errorPaint;
	private boolean complete;
	/**
	 * For each line, the index of its last connected dot; a line is finished when this equals
	 * count() - 1. setData may adopt the caller's saved array, and then progress is written
	 * straight into that array.
	 */
	private int[] lastIndexes;
	private int currentLineIndex;
	private boolean isOverviewShown = true;
	DotToDotListener listener;
	LineAndBgStyle lineStyle = LineAndBgStyle.NORMAL;
	/**
	 * setData never fills slot 0, so the NORMAL style draws with no shader. Slots 1..n hold one
	 * gradient per line, and the last slot holds the universal gradient.
	 */
	Shader shaders[];
	private Callback callback;
	private boolean modify;
	private int blackStyleTextBgColor;
	private Overlay overlay;
	int currentColor;
	/**
	 * Flips what doDraw paints. Normally it draws the connected segments plus the remaining dots
	 * and numbers; reversed, it draws the unconnected segments plus the dots and numbers already
	 * passed.
	 */
	boolean reverse;
	PointF touchDownPointF = new PointF();
	/**
	 * Six hue stops; getGradientColors rotates them by an offset and repeats the first one at the
	 * end.
	 */
	private static final int[] GRADIENT_COLORS = {
			Color.parseColor("#ff0000"),
			Color.parseColor("#ff00ff"),
			Color.parseColor("#0000ff"),
			Color.parseColor("#00ffff"),
			Color.parseColor("#00ff00"),
			Color.parseColor("#ffff00")};
	static final int GRADIENT_COLORS_LENGTH = GRADIENT_COLORS.length;
	/**
	 * errIdx and list hold the current line's tooCloseSet entries and the position that nextError
	 * visits next.
	 */
	int errIdx = 0;
	List<Integer> list = new ArrayList<>();
	private Rect contentBounds = new Rect();

	/**
	 * Per-segment shader rotations built by setData, looked up with getMatrixKey(line, float
	 * offset into linePts).
	 */
	SparseArray<Matrix> matrixes = new SparseArray<>();

	public ConnectDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Builds the paints and both gesture detectors. The hosting Context receives Callback events
	 * only if it implements that interface.
	 */
	private void init(Context context) {
		if(context instanceof Callback) {
			callback = (Callback) context;
		}
		blackStyleTextBgColor = Color.parseColor("#191919");
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(3);
		linePaint.setStrokeCap(Paint.Cap.ROUND);

		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setStyle(Paint.Style.STROKE);
		pointPaint.setColor(Color.BLACK);
		pointPaint.setStrokeCap(Paint.Cap.ROUND);
		pointPaint.setTextAlign(Paint.Align.CENTER);
		pointPaint.setStrokeWidth(biasDotSize);
		Utils.fixHardwareAccel(this, linePaint, pointPaint);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(biasTextSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bgTextPaint = new Paint(textPaint);
		bgTextPaint.setColor(Color.WHITE);
		bgTextPaint.setStyle(Paint.Style.STROKE);
		bgTextPaint.setStrokeWidth(1.1f);
		errorPaint = new Paint(bgTextPaint);
		errorPaint.setColor(Color.RED);
		errorPaint.setStyle(Paint.Style.FILL);

		// Each matrix reported by the detector flows through here. It stores the matrix, makes
		// dots 1.2 times thicker at or below the threshold, recomputes the content-space viewport,
		// and pushes the new state to the overlay and the overview.
		gestureDetector = new MatrixGestureDetector(
				context, new MatrixGestureDetector.OnMatrixUpdateListener() {
			@Override public void onMatrixUpdate(Matrix newMatrix, boolean single) {
				matrix.set(newMatrix);
				matrix.getValues(matrixValues);
				currentScale = matrixValues[0];
				pointPaint.setStrokeWidth(currentScale > SCALE_THRESHOLD ?
						biasDotSize : biasDotSize * 1.2f);
				// mapRect works in place, so the viewport is reset to the view bounds before each
				// inverse mapping.
				viewport.set(0, 0, getWidth(), getHeight());
				newMatrix.invert(invMatrix);
				invMatrix.mapRect(viewport);

				refresh();
				if(data != null) {
					updateHighlightPosition(newMatrix);
				}
				if(overviewView != null) {
					overviewView.updateViewport(invMatrix);
					if(isOverviewShown) {
						overviewContainer.setVisibility(
								currentScale > SCALE_THRESHOLD ? View.VISIBLE : View.GONE);
					}
				}
			}
		});
		gestureDetector.setMinScaleScalar(SCALE_THRESHOLD);
		tapGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
			// Taps count only when zoomed above the threshold. The tap is mapped into content
			// space, then checked in order against the very first dot, the current line's next dot
			// and each other unfinished line's next dot; the first hit wins.
			@Override public boolean onSingleTapUp(MotionEvent e) {
				if(currentScale > SCALE_THRESHOLD) {
					matrix.invert(invMatrix);
					float[] pts = {e.getX(), e.getY()};
					invMatrix.mapPoints(pts);
					// True when no line has any connected segment, that is, when every index is
					// still 0 or less.
					boolean allFinished = true;
					for(int i : lastIndexes) {
						if(i > 0) {
							allFinished = false;
							break;
						}
					}
					// Before anything is connected, a tap that misses the next dot but lands on
					// the current line's starting dot reports onTapVeryFirstDot instead of
					// connecting.
					if(allFinished && callback != null) {
						float[] firstDotPoint = data.get(currentLineIndex)
								.getPoint(lastIndexes[currentLineIndex] + 1);
						if(Math.pow(firstDotPoint[0] - pts[0], 2) +
								Math.pow(firstDotPoint[1] - pts[1], 2) > MAX_TOUCH_DISTANCE_SQ2) {
							// 点的不是第一个结的点
							float[] currentPoint = data.get(currentLineIndex)
									.getPoint(lastIndexes[currentLineIndex]);
							if(Math.pow(currentPoint[0] - pts[0], 2) +
									Math.pow(currentPoint[1] - pts[1], 2) < MAX_TOUCH_DISTANCE_SQ2) {
								// 点击的是第一个结的第一个点
								callback.onTapVeryFirstDot();
								return true;
							}
						}
					}
					// 判断是否连在当前线条可连的点上
					float[] pt = data.get(currentLineIndex)
							.getPoint(lastIndexes[currentLineIndex] + 1);
					if(Math.pow(pt[0] - pts[0], 2) + Math.pow(pt[1] - pts[1], 2) <
							MAX_TOUCH_DISTANCE_SQ2) {
						// 连在自己身上
						startConnecting();
						return true;
					}
					// 判断是否连在别的线条可连的点上
					for(int i = 0; i < data.size(); i++) {
						if(i != currentLineIndex) {
							SimpleSVGParser.PolylineData polylineData = data.get(i);
							if(lastIndexes[i] < polylineData.count() - 1) {
								// 这个源有未连结的点
								pt = polylineData.getPoint(lastIndexes[i] + 1);
								if(Math.pow(pt[0] - pts[0], 2) + Math.pow(pt[1] - pts[1], 2) <
										MAX_TOUCH_DISTANCE_SQ2) {
									// 连在别的线条上
									updateCurrentLineIndex(i);
									startConnecting();
									return true;
								}
							}
						}
					}
				}
				// The tap is always consumed, whether or not it hit a dot.
				return true;
			}

			// Animates the current line's next segment over 120 ms, then advances the index. The
			// null check makes taps during the animation do nothing.
			private void startConnecting() {
				if(connectingAnimator == null) {
					setBlockTouchEvent();
					connectingAnimator = ValueAnimator
							.ofFloat(0, 1).setDuration(120);
					connectingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

					int lastIndex = lastIndexes[currentLineIndex];
					start = data.get(currentLineIndex).getPoint(lastIndex);
					end = data.get(currentLineIndex).getPoint(lastIndex + 1);
					// Seeding temp with the start point keeps the first frame from drawing toward
					// an old position.
					System.arraycopy(start, 0, temp, 0, start.length);
					connectingAnimator
							.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override public void onAnimationUpdate(ValueAnimator animation) {
							float factor = animation.getAnimatedFraction();
							for(int i = 0; i < temp.length; i++) {
								temp[i] = MathUtils.mix(start[i], end[i], factor);
							}
							refresh();
						}
					});
					// At the end, touches are unblocked and the animator is cleared before
					// move2Next, so onDraw stops drawing the partial segment and the next tap can
					// start a new one.
					connectingAnimator.addListener(new AnimatorListenerAdapter() {
						@Override public void onAnimationEnd(Animator animation) {
							blockTouchEvent = false;
							connectingAnimator = null;
							move2Next();
							overviewView.updateViewport(invMatrix);
							if(listener != null) {
								listener.onProgressChange(progress());
							}
						}
					});
					connectingAnimator.start();
				}
			}

			// Commits one connected segment: marks the picture modified, hides the dashed hint and
			// refreshes the highlights. When the line has just finished, it switches to the next
			// unfinished line and recenters after 300 ms, or shows completion after 100 ms if no
			// line remains.
			void move2Next() {
				modify = true;
				lastIndexes[currentLineIndex] = ++lastIndexes[currentLineIndex];
				overlay.setShowHit(false);
				updateHighlightPosition(matrix);
				refresh();
				// A line with 5 dots is finished once its index reaches 4.
				if(lastIndexes[currentLineIndex] ==
						data.get(currentLineIndex).count() - 1) {
					int currentIndex = currentLineIndex;
					int nextIndex = findNextLine();
					if(nextIndex < 0) {
						postDelayed(new Runnable() {
							@Override public void run() {
								showComplete();
							}
						}, 100);
					} else {
						updateCurrentLineIndex(nextIndex);
						postDelayed(new Runnable() {
							@Override public void run() {
								centerCurrentPoint();
							}
						}, 300);
					}
				}
				if(callback != null) {
					callback.onConnectDot();
				}
			}
		});
		tapGestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * Maps the current line's last connected dot to screen coordinates and tests it against the
	 * view's visible area.
	 */
	public boolean isCurrentDotInScreen() {
		float[] point = data.get(currentLineIndex).getPoint(lastIndexes[currentLineIndex]);
		matrix.mapPoints(point);
		Rect rect = new Rect();
		getGlobalVisibleRect(rect);
		// The global rectangle is shifted up so its top is 0 before the test; its left edge is
		// unchanged.
		rect.offset(0, -rect.top);
		return rect.contains((int) point[0], (int) point[1]);
	}

	void toggleReverse() {
		// Only the drawing depends on this flag, so a redraw is enough.
		reverse = !reverse;
		invalidate();
	}

	void refresh() {
		invalidate();
	}

	/**
	 * A black background switches the number outline and the overlay label background to dark grey
	 * and the dashed path to white. Other backgrounds use white and the current line's color.
	 */
	public void setLineStyle(LineAndBgStyle style) {
		if(lineStyle != style) {
			lineStyle = style;
			boolean gradient = lineStyle.bg == LineAndBgStyle.BgStyle.BLACK;
			bgTextPaint.setColor(gradient ? blackStyleTextBgColor : Color.WHITE);
			overlay.setTextBgColor(gradient ? blackStyleTextBgColor : Color.WHITE);
			overlay.setColor(gradient ? Color.WHITE : currentColor);
			invalidate();
		}
	}

	/**
	 * Returns the lowest-indexed line, other than the current one, that still has dots to connect,
	 * or -1 when all others are finished.
	 */
	private int findNextLine() {
		for(int i = 0; i < data.size(); i++) {
			if(i != currentLineIndex) {
				SimpleSVGParser.PolylineData polylineData = data.get(i);
				if(lastIndexes[i] < polylineData.count() - 1) {
					// 这个源有未连结的点
					return i;
				}
			}
		}
		return -1;
	}

	public boolean shouldShowOverview() {
		return currentScale > SCALE_THRESHOLD;
	}

	/**
	 * The container is shown only when it is enabled and the zoom is above the threshold; the
	 * matrix listener applies the same rule on every change.
	 */
	public void setOverviewShow(boolean isOverviewShown) {
		this.isOverviewShown = isOverviewShown;
		overviewContainer.setVisibility(
				isOverviewShown && currentScale > SCALE_THRESHOLD ?
						View.VISIBLE : GONE);
	}

	public boolean isOverviewShown() {
		return isOverviewShown;
	}

	public boolean isModify() {
		return modify;
	}

	private void updateHighlightPosition(Matrix matrix) {
		int len = data.size() + 1;
		int[] hl_indexes = new int[len];
		int[] hl_colors = new int[len];

		float[] hl_points = new float[len * 2];
		float[] hl_text_centers = new float[len * 2];

		for(int i = 0; i < len - 1; i++) {
			int lastIndex = lastIndexes[i];
			// 显示当前点的序号
			hl_indexes[i] = lastIndex + 1;
			SimpleSVGParser.PolylineData polylineData = data.get(i);
			boolean finished = lastIndex == polylineData.count() - 1;
			// Finished lines leave their slot at 0, 0 and get no point or label position.
			if(!finished) {
				float[] point = polylineData.getPoint(lastIndex);
				hl_points[i * 2] = point[0];
				hl_points[i * 2 + 1] = point[1];
				point = polylineData.getTextPoint(lastIndex);
				hl_text_centers[i * 2] = point[0];
				hl_text_centers[i * 2 + 1] = point[1];
			}
			hl_colors[i] = polylineData.color;
			if(i == currentLineIndex) {
				// The extra slot takes the current line's color.
				hl_colors[len - 1] = polylineData.color;
			}
		}
		// 最后一格是当前线条的下一个点
		int lastIndex = lastIndexes[currentLineIndex];
		// Labels are 1-based, so the dot after index lastIndex shows lastIndex + 2.
		hl_indexes[len - 1] = lastIndex + 2;
		SimpleSVGParser.PolylineData polylineData = data.get(currentLineIndex);

		float[] point = polylineData.getPoint(lastIndex + 1);
		hl_points[len * 2 - 2] = point[0];
		hl_points[len * 2 - 1] = point[1];
		point = data.get(currentLineIndex).getTextPoint(lastIndex + 1);
		hl_text_centers[len * 2 - 2] = point[0];
		hl_text_centers[len * 2 - 1] = point[1];
		matrix.mapPoints(hl_points);
		matrix.mapPoints(hl_text_centers);
		overlay.updatePoints(hl_points, hl_text_centers,
				hl_indexes, hl_colors, currentScale, currentLineIndex);
	}

	/**
	 * Gives the gesture detector the view size and the 2048 square content size whenever the view
	 * has a real size; a zero width or height is ignored.
	 */
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(w > 0 && h > 0) {
			gestureDetector.init(w, h, (int) GRADIENT_DISTANCE, (int) GRADIENT_DISTANCE);
			// If setData found the picture already complete, it is shown fitted at once with
			// duration 0. callback is cleared first, so no Callback events are sent from then on.
			if(complete) {
				complete = false;
				callback = null;
				showComplete(0);
			}
			if(overviewView != null) {
				overviewView.setViewportSize(w, h);
			}
		}
	}

	/**
	 * Feeds every event to both detectors unless touches are blocked. With a Callback present, a
	 * drag that moves farther than MIN_MOVE_DISTANCE_SQ2 from the down point is remembered and
	 * reported as onMove on release, at most once per 500 ms.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		// Returning false on ACTION_DOWN means the view does not receive the rest of that gesture.
		if(blockTouchEvent) {
			return false;
		}
		if(callback != null) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownPointF.set(event.getX(), event.getY());
				moveEventFired = false;
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {

				if(!moveEventFired && Math.pow(event.getX() - touchDownPointF.x, 2)
						+ Math.pow(event.getY() - touchDownPointF.y, 2) > MIN_MOVE_DISTANCE_SQ2) {
					moveEventFired = true;
				}
			} else if(event.getAction() == MotionEvent.ACTION_UP) {
				if(moveEventFired &&
						System.currentTimeMillis() - lastMoveFiredTime > 500) {
					lastMoveFiredTime = System.currentTimeMillis();
					callback.onMove();
				}
			}
		}
		gestureDetector.onTouchEvent(event);
		tapGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Makes the given line current. Its color drives the overlay path (white on black backgrounds)
	 * and the overview frame, the highlights are rebuilt, and exactly one line carries isCurrent.
	 */
	private void updateCurrentLineIndex(int index) {
		currentLineIndex = index;
		currentColor = data.get(currentLineIndex).color;
		overlay.setColor(lineStyle.isBlack() ? Color.WHITE : currentColor);
		updateHighlightPosition(matrix);
		for(SimpleSVGParser.PolylineData item : data) {
			item.isCurrent = false;
		}
		data.get(index).isCurrent = true;

		if(overviewView != null) {
			float[] s = new float[3];
			Color.colorToHSV(currentColor, s);
			// Doubling the HSV value brightens the frame color, capped at 1: a value of 0.4
			// becomes 0.8, and 0.7 becomes 1.
			s[2] = Math.min(1f, s[2] * 2);
			overviewView.paint.setColor(Color.HSVToColor(s));
		}
	}

	public void toFillAll() {
		for(SimpleSVGParser.PolylineData polylineData : data) {
			polylineData.isCurrent = true;
		}
	}

	public void centerCurrentPoint() {
		centerCurrentPoint(null);
	}

	public void centerCurrentPoint(Animator.AnimatorListener listener) {
		centerPoint(this.lastIndexes[this.currentLineIndex], listener);
	}

	public void centerNextPoint() {
		centerNextPoint(null);
	}

	/**
	 * Turns on the dashed hint before zooming to the dot after the current one.
	 */
	public void centerNextPoint(Animator.AnimatorListener listener) {
		overlay.setShowHit(true);
		centerPoint(this.lastIndexes[this.currentLineIndex] + 1, listener);
	}

	/**
	 * Zooms to the current line's next entry from tooCloseSet and advances errIdx, wrapping to 0
	 * after the last entry. With one line the list is filled once and reused. With several lines
	 * it is refilled on each call, and errIdx is reset if it no longer fits.
	 */
	void nextError() {
		if(!data.get(currentLineIndex).tooCloseSet.isEmpty()) {
			if(data.size() == 1) {
				if(list.isEmpty()) {
					list.addAll(data.get(currentLineIndex).tooCloseSet);
				}
			} else {
				list.clear();
				list.addAll(data.get(currentLineIndex).tooCloseSet);
				if(errIdx >= list.size()) {
					errIdx = 0;
				}
			}

			// playNext also rewrites the current line's progress to this dot index.
			playNext(list.get(errIdx), false);
			if(errIdx + 1 < list.size()) {
				errIdx++;
			} else {
				errIdx = 0;
			}
		}
	}

	/**
	 * Sets the current line's index (the next one when incr is true) and animates the view to zoom
	 * 5 centered on that dot. The index is capped at count() - 2, so at least one segment stays
	 * unconnected: on a 10-dot line a request for 9 becomes 8.
	 */
	void playNext(int index, boolean incr) {
		if(incr) {
			index = lastIndexes[currentLineIndex] + 1;
		}
		if(index >= data.get(currentLineIndex).count() - 1) {
			index = data.get(currentLineIndex).count() - 2;
		}
		lastIndexes[currentLineIndex] = index;
		index = Math.max(0, index);
		float[] points = data.get(currentLineIndex).getPoint(index);
		Matrix target = new Matrix();
		//重设矩阵, 使view的中心为缩放中心
		float[] temp = new float[9];
		target.getValues(temp);

		// The target puts the dot at the view center and scales by 5 around the center. For a 1000
		// x 800 view and the dot (300, 200), it translates by (200, 200) and then scales, giving
		// translation (-1000, -600) and scale 5.
		target.postTranslate((getWidth() / 2f - points[0]), (getHeight() / 2f - points[1]));
		target.postScale(5, 5, getWidth() / 2f, getHeight() / 2f);
		float[] targetValues = new float[9];
		float[] currentValues = new float[9];
		target.getValues(targetValues);
		matrix.getValues(currentValues);

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(400);
		valueAnimator.setInterpolator(new FastOutSlowInInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				// Only scale (entries 0 and 4) and translation (entries 2 and 5) are interpolated.
				// temp starts as identity, so the skew and perspective entries stay identity.
				temp[0] = temp[4] = currentValues[0] + (targetValues[0] - currentValues[0]) * fraction;
				temp[2] = currentValues[2] + (targetValues[2] - currentValues[2]) * fraction;
				temp[5] = currentValues[5] + (targetValues[5] - currentValues[5]) * fraction;

				Matrix matrix = new Matrix();
				matrix.setValues(temp);
				gestureDetector.updateMatrix(matrix);
			}
		});
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {
				blockTouchEvent = false;
			}

			@Override public void onAnimationStart(Animator animation) {
				setBlockTouchEvent();
			}
		});
		valueAnimator.start();
	}

	void setBlockTouchEvent() {

	}

	/**
	 * Same zoom-to-dot animation as playNext, but without changing progress. On completion it
	 * unblocks touches, sends onCompleteOne and runs the optional extra listener.
	 */
	private void centerPoint(final int index, final Animator.AnimatorListener listener) {
		// Before onSizeChanged has set up the detector, the request waits on a global layout
		// listener. That listener retries once the detector is ready and then removes itself.
		if(!gestureDetector.isInited()) {
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override public void onGlobalLayout() {
					if(gestureDetector.isInited()) {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
						centerPoint(index, listener);
					}
				}
			});
			return;
		}
		float[] points = data.get(currentLineIndex).getPoint(index);
		Matrix target = new Matrix();
		//重设矩阵, 使view的中心为缩放中心
		float[] temp = new float[9];
		target.getValues(temp);

		target.postTranslate((getWidth() / 2f - points[0]), (getHeight() / 2f - points[1]));
		target.postScale(5, 5, getWidth() / 2f, getHeight() / 2f);
		float[] targetValues = new float[9];
		float[] currentValues = new float[9];
		target.getValues(targetValues);
		matrix.getValues(currentValues);

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(400);
		valueAnimator.setInterpolator(new FastOutSlowInInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				temp[0] = temp[4] = currentValues[0] + (targetValues[0] - currentValues[0]) * fraction;
				temp[2] = currentValues[2] + (targetValues[2] - currentValues[2]) * fraction;
				temp[5] = currentValues[5] + (targetValues[5] - currentValues[5]) * fraction;

				Matrix matrix = new Matrix();
				matrix.setValues(temp);
				gestureDetector.updateMatrix(matrix);
			}
		});
		final Animator.AnimatorListener l = new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {
				blockTouchEvent = false;
				if(ConnectDotView.this.listener != null) {
					ConnectDotView.this.listener.onCompleteOne();
				}
			}

			@Override public void onAnimationStart(Animator animation) {
				setBlockTouchEvent();
			}
		};
		valueAnimator.addListener(l);
		if(listener != null) {
			valueAnimator.addListener(listener);
		}
		valueAnimator.start();
	}

	void showComplete() {
		showComplete(380);
	}
	/**
	 * Blocks touches, hides the overlay and the numbers, and animates from the current matrix to
	 * the detector's fitted view. onComplete and onFinish are sent when the animation ends.
	 */
	void showComplete(int duration) {
		blockTouchEvent = true;
		overlay.cancel();
		overlay.setVisibility(INVISIBLE);
		drawText = false;

		Matrix target = new Matrix();
		final float[] temp = new float[9];
		target.getValues(temp);
		// Listeners are swapped out around fitViewport, so the matrix it reports is copied into
		// target instead of reaching the view. The original listeners are added back before the
		// animation starts.
		final Set<MatrixGestureDetector.OnMatrixUpdateListener> listeners = gestureDetector.clearAllListeners();
		gestureDetector.addListener(new MatrixGestureDetector.OnMatrixUpdateListener() {
			@Override public void onMatrixUpdate(Matrix newMatrix, boolean single) {
				target.set(newMatrix);
			}
		});
		gestureDetector.fitViewport();
		for(MatrixGestureDetector.OnMatrixUpdateListener listener : listeners) {
			gestureDetector.addListener(listener);
		}
		float[] targetValues = new float[9];
		final float[] currentValues = new float[9];
		target.getValues(targetValues);
		matrix.getValues(currentValues);

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
		valueAnimator.setInterpolator(new FastOutSlowInInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			Matrix m = new Matrix();
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				temp[0] = temp[4] = currentValues[0] + (targetValues[0] - currentValues[0]) * fraction;
				temp[2] = currentValues[2] + (targetValues[2] - currentValues[2]) * fraction;
				temp[5] = currentValues[5] + (targetValues[5] - currentValues[5]) * fraction;

				m.setValues(temp);
				gestureDetector.updateMatrix(m);

			}
		});
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {
				if(callback != null) {
					callback.onComplete();
				}
				if(listener != null) {
					listener.onFinish();
				}
			}
		});
		valueAnimator.start();
	}

	@Override protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		overlay.cancel();
	}

	public List<SimpleSVGParser.PolylineData> getData() {
		return data;
	}

	/**
	 * Parses the SVG, restores or zeroes progress, prepares shaders and segment matrices, and
	 * selects the first unfinished line as current. Returns true when every line is already
	 * finished. Parse failures are rethrown unchecked.
	 */
	public boolean setData(Dot2DotData dotData) {
		try {
			this.data = SimpleSVGParser.parse(getContext(), dotData.uri);
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// 最后一个是全局渐变
		shaders = new Shader[data.size() + 2];

		// A saved array is used as it is, not copied, so later progress updates write into
		// dotData.lastIndexes. It must have an entry for every parsed line.
		lastIndexes = dotData.lastIndexes == null ?
				new int[data.size()] : dotData.lastIndexes;

		int[] colors = getGradientColors(dotData.gradientOffset);

		int index = 0;
		for(SimpleSVGParser.PolylineData data : data) {
			// 计算点文字的位置
			data.calcTextPositions(textPaint, pointPaint.getStrokeWidth() / 2);
			// 计算线的位置
			data.calcLinePts();
			int lastIndex = lastIndexes[index];
			int count = data.count();

			float[] pts = data.points;
			// Each line's gradient starts at its first dot and runs 2048 units along the direction
			// of its first segment, repeating after that.
			double angle = Math.atan2(pts[3] - pts[1], pts[2] - pts[0]);

			float[] pt = {
					pts[0], pts[1],
					(float) (pts[0] + (GRADIENT_DISTANCE * Math.cos(angle))),
					(float) (pts[1] + (GRADIENT_DISTANCE * Math.sin(angle)))
			};

			LinearGradient gradient = new LinearGradient(
					pt[0], pt[1], pt[2], pt[3],
					colors, null, Shader.TileMode.REPEAT);

			// Offset 0 maps to identity, so the first segment uses the gradient as built.
			matrixes.put(getMatrixKey(index, 0), new Matrix());

			shaders[index + 1] = gradient;

			Matrix matrix = new Matrix();
			double prevAngle = 0;
			float[] lines = data.linePts;

			// For each later segment (4 floats per segment in linePts), the running matrix is
			// rotated by the change in angle since the previous processed segment, pivoting at
			// that segment's start; prevAngle begins at 0. Angles of 90° and then 180° at offsets
			// 4 and 8 give a rotation of 90° and then a further 90°.
			for(int i = 4; i < lines.length; i += 4) {
				int key = getMatrixKey(index, i);

				angle = Math.atan2(lines[i + 3] - lines[i + 1], lines[i + 2] - lines[i]);
				double delta = angle - prevAngle;

				matrix.postRotate((float) Math.toDegrees(delta), lines[i], lines[i + 1]);
				matrixes.put(key, new Matrix(matrix));

				prevAngle = angle;
			}

			index++;
		}

		// Shared gradient for the universal style, from the origin toward (614.4, 614.4).
		shaders[shaders.length - 1] = new LinearGradient(0, 0,
				GLOBAL_GRADIENT_DISTANCE, GLOBAL_GRADIENT_DISTANCE, colors,
				null, Shader.TileMode.REPEAT);

		complete = true;

		// The first line whose index is below its last dot becomes current through either branch
		// and clears complete; the loop stops there.
		int firstUnfinishedCurrent = -1;
		for(int i = 0; i < lastIndexes.length; i++) {
			if(lastIndexes[i] < data.get(i).points.length / 2 - 1) {
				if(this.data.get(i).isCurrent) {
					updateCurrentLineIndex(i);
				} else {
					firstUnfinishedCurrent = i;
				}
				complete = false;
				break;
			}
		}

		if(firstUnfinishedCurrent >= 0) {
			updateCurrentLineIndex(firstUnfinishedCurrent);
		}

		return complete;
	}

	int totalDots() {
		if(data == null) {
			throw new RuntimeException("init first");
		}
		int totalDots = 0;
		for(int i = 0; i < data.size(); i++) {
			totalDots += data.get(i).count();
		}
		return totalDots;
	}

	float progress() {
		// A null result means nothing is connected yet, so progress is 0 without any division.
		int[] indexes = getLastIndexes();
		if(indexes == null) {
			return 0;
		}

		int count = 0;
		for(int i = 0; i < indexes.length; i++) {
			count += indexes[i];
		}
		// Connected segments divided by all segments. For lines of 5 and 3 dots with progress 4
		// and 1, the result is 5/6. The denominator subtracts 1 per line, so a finished
		// picture gives 1.
		return (float) count / (totalDots() - data.size());
	}

	/**
	 * Left and top are truncated while right and bottom are rounded; the same Rect is reused
	 * across calls.
	 */
	Rect contentBounds() {
		contentBounds.set((int) viewport.left, (int) viewport.top,
				Math.round(viewport.right), Math.round(viewport.bottom));
		return contentBounds;
	}

	/**
	 * Returns null when every index is 0, so a picture with no progress looks like it has none
	 * saved. Otherwise it returns the live array, not a copy.
	 */
	public int[] getLastIndexes() {
		if(lastIndexes == null) {
			return null;
		}

		boolean allZero = true;
		for(int i : lastIndexes) {
			if(i != 0) {
				allZero = false;
				break;
			}
		}
		return allZero ? null : lastIndexes;
	}

	public void magic() {
		for(int i = 0; i < lastIndexes.length; i++) {
			lastIndexes[i] = data.get(i).count() - 2;
		}
		currentLineIndex = 0;
		updateHighlightPosition(matrix);
		centerCurrentPoint();
	}

	/**
	 * Draws nothing until setData has run. Content is drawn through matrix, and the in-flight
	 * segment from start to temp is drawn on top in the current line's color.
	 */
	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(data == null) {
			// 数据未加载
			return;
		}

		canvas.concat(matrix);
		drawStatic(canvas, false);

		if(connectingAnimator != null) {
			linePaint.setColor(currentColor);
			canvas.drawLine(start[0], start[1], temp[0], temp[1], linePaint);
		}
	}

	/**
	 * Renders the picture at 800 x 800: first the SVG, then the progress scaled by 800 / 2048. It
	 * trims an equal border from all sides and scales the result to 486 x 486. SVG errors are only
	 * logged, which leaves the progress drawing on a blank bitmap.
	 */
	public Bitmap snapshot(Dot2DotData data) {
		final int side = 800;
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		try {
			SVG svg = SVG.getFromString(
					SimpleSVGParser.svgMinStrokeWidth(getContext(), data.uri, 6,
							true, true, true,
							colorToString(this.data.get(0).color)));
			svg.renderToCanvas(canvas);
		} catch(Exception e) {
			e.printStackTrace();
		}
		float factor = side / GRADIENT_DISTANCE;
		Matrix sx = new Matrix();
		sx.postScale(factor, factor);
		canvas.setMatrix(sx);
		drawStatic(canvas, false, true);

		final int margin = 10;
		int outTop = 0, outLeft = 0, outRight = side, outBottom = side;

		// Each of the four scans moves inward from the margin and stops at the first row or column
		// with a non-transparent pixel in the band between the margins.
		for(int i = margin; i < bitmap.getHeight(); i++) {
			boolean allTrans = true;
			for(int j = margin; j < bitmap.getWidth() - margin; j++) {
				int pixel = bitmap.getPixel(j, i);
				if(!isTransparent(pixel)) {
					allTrans = false;
					break;
				}
			}
			if(!allTrans) {
				outTop = i;
				break;
			}
		}
		for(int i = bitmap.getHeight() - margin; i >= margin; i--) {
			boolean allTrans = true;
			for(int j = margin; j < bitmap.getWidth() - margin; j++) {
				int pixel = bitmap.getPixel(j, i);
				if(!isTransparent(pixel)) {
					allTrans = false;
					break;
				}
			}
			if(!allTrans) {
				outBottom = i;
				break;
			}
		}

		for(int i = margin; i < bitmap.getWidth(); i++) {
			boolean allTrans = true;
			for(int j = margin; j < bitmap.getHeight() - margin; j++) {
				int pixel = bitmap.getPixel(i, j);
				if(!isTransparent(pixel)) {
					allTrans = false;
					break;
				}
			}
			if(!allTrans) {
				outLeft = i;
				break;
			}
		}
		for(int i = bitmap.getWidth() - margin; i >= margin; i--) {
			boolean allTrans = true;
			for(int j = margin; j < bitmap.getHeight() - margin; j++) {
				int pixel = bitmap.getPixel(i, j);
				if(!isTransparent(pixel)) {
					allTrans = false;
					break;
				}
			}
			if(!allTrans) {
				outRight = i;
				break;
			}
		}

		// The smallest clear distance over the four sides, less 1, is cut from every side, so the
		// crop stays square and centered. Example: top 100, bottom 700, left 150 and right 690
		// give distances 100, 100, 150 and 110, so 99 is cut and the 602 x 602 crop is scaled to
		// 486.
		int padding = Math.min(Math.min(outTop, side - outBottom),
				Math.min(outLeft, side - outRight));
		padding--;
		Bitmap bitmap1 = Bitmap.createBitmap(side - padding * 2, side - padding * 2, Bitmap.Config.ARGB_8888);
		canvas.setMatrix(null);
		canvas.setBitmap(bitmap1);
		canvas.drawBitmap(bitmap, -padding, -padding, null);

		int size = 486;
		return Bitmap.createScaledBitmap(bitmap1, size, size, true);
	}

	/**
	 * Only a pixel equal to 0 counts as transparent; any other alpha or color does not.
	 */
	boolean isTransparent(int pixel) {
		return pixel == Color.TRANSPARENT;
	}

	/**
	 * Formats the RGB part as #rrggbb, padding values below 16 with a zero: red 10, green 200 and
	 * blue 255 give #0ac8ff. Alpha is ignored.
	 */
	String colorToString(int color) {
		int[] cl = new int[]{Color.red(color), Color.green(color), Color.blue(color)};
		String result = "#";
		for(int i = 0; i < cl.length; i++) {
			if(cl[i] < 16) {
				result += "0";
			}
			result += Integer.toHexString(cl[i]);
		}
		return result;
	}

	public void drawStatic(Canvas canvas, boolean smoothLine) {
		drawStatic(canvas, smoothLine, false);
	}

	/**
	 * Paints every line's progress through doDraw on the given canvas. Overview and snapshot
	 * drawing is scaled down, so stroke widths are multiplied by 4 for the call and divided back
	 * afterwards; multiplying and dividing by 4 are exact in floating point.
	 */
	public void drawStatic(Canvas canvas, boolean smoothLine, boolean snapshot) {
		final boolean doubtBg = Consts.TEST;
		if(smoothLine || snapshot) {
			pointPaint.setStrokeWidth(pointPaint.getStrokeWidth() * 4);
			linePaint.setStrokeWidth(linePaint.getStrokeWidth() * 4);
		}
		// For a snapshot in black style, the whole canvas is first filled with the dark
		// background, unless Consts.TEST is set.
		if(!doubtBg && snapshot && lineStyle.isBlack()) {
			canvas.drawColor(blackStyleTextBgColor);
		}
		int index = 0;
		for(SimpleSVGParser.PolylineData data : data) {
			boolean current = index == currentLineIndex;
			// On black backgrounds the current line's dots turn white; all other dots use their
			// line color.
			pointPaint.setColor(lineStyle.isBlack() && current ?
					Color.WHITE : data.color);
			linePaint.setColor(data.color);
			textPaint.setColor(data.color);
			int last = lastIndexes[index];
			// A finished line is passed as count() rather than count() - 1, so doDraw's number
			// loop starts past the final dot and none of that line's numbers is drawn.
			last = (last == data.count() - 1) ? data.count() : last;
			doDraw(canvas, data, last * 4, index, smoothLine, snapshot);
			index++;
		}

		if(smoothLine || snapshot) {
			pointPaint.setStrokeWidth(pointPaint.getStrokeWidth() / 4);
			linePaint.setStrokeWidth(linePaint.getStrokeWidth() / 4);
		}
	}

	/**
	 * Rotates the palette left by index and appends the first color again, so a repeating gradient
	 * wraps without a seam. Index 2 gives blue, cyan, green, yellow, red, magenta, blue. The index
	 * must be 0 to 6, and 6 gives the same order as 0.
	 */
	public static int[] getGradientColors(int index) {
		int len = GRADIENT_COLORS.length;
		int[] colors;
		if(index == 0) {
			colors = GRADIENT_COLORS;
		} else {
			colors = new int[len];
			System.arraycopy(GRADIENT_COLORS, index, colors, 0, len - index);
			System.arraycopy(GRADIENT_COLORS, 0, colors, len - index, index);
		}
		int[] temp = new int[colors.length + 1];
		System.arraycopy(colors, 0, temp, 0, colors.length);
		temp[temp.length - 1] = temp[0];
		return temp;
	}

	/**
	 * last is an offset into linePts, with 4 floats per connected segment. Dots, numbers and
	 * segments are split at that offset, and reverse picks which side of each is drawn.
	 */
	private void doDraw(Canvas canvas, SimpleSVGParser.PolylineData data, int last,
										 int index, boolean smoothLine, boolean snapshot) {
		float[] pts1 = data.textPositions;
		boolean hasPtsHalf = (snapshot || smoothLine) && data.halfPoints != null;
		float[] pts2 = hasPtsHalf ? data.halfPoints : data.points;
		// points holds 2 floats per dot, so the dot offset is last / 2. halfPoints is indexed at
		// half of that again, rounded up to an even value so it starts on an x coordinate.
		// Example: last 12 gives 6 in points, and 3 rounded up to 4 in halfPoints.
		int realLast = hasPtsHalf ? last / 2 / 2 : last / 2;
		if(hasPtsHalf && realLast % 2 == 1) {
			realLast++;
		}
		if(pts2.length - realLast > 0) {
			if(reverse) {
				canvas.drawPoints(pts2, 0, realLast, pointPaint);
			} else {
				canvas.drawPoints(pts2, realLast, pts2.length - realLast, pointPaint);
			}
		}
		float[] lines = data.linePts;
		boolean isCurrentLine = index == currentLineIndex;
		// NORMAL picks slot 0, GRADIENT_UNIVERSAL picks the shared gradient, and any other style
		// picks this line's own gradient.
		Shader shader = shaders[lineStyle == LineAndBgStyle.NORMAL ? 0 :
				(lineStyle.line == LineAndBgStyle.LineStyle.GRADIENT_UNIVERSAL) ?
						shaders.length - 1 : index + 1];

		linePaint.setShader(shader);
		// Per-line gradients are drawn one segment at a time, each with the rotation stored for
		// its offset, so the color band turns with the polyline. The other styles draw all wanted
		// segments in one call.
		if(lineStyle != LineAndBgStyle.NORMAL && lineStyle.line !=
				LineAndBgStyle.LineStyle.GRADIENT_UNIVERSAL) {
			if(reverse) {
				for(int i = last; i < lines.length; i += 4) {
					int key = getMatrixKey(index, i);
					shader.setLocalMatrix(matrixes.get(key));
					canvas.drawLines(lines, i, 4, linePaint);
				}
			} else {
				for(int i = 0; i < last; i += 4) {
					int key = getMatrixKey(index, i);
					shader.setLocalMatrix(matrixes.get(key));
					canvas.drawLines(lines, i, 4, linePaint);
				}
			}
		} else {
			if(reverse) {
				canvas.drawLines(lines, last, lines.length - last, linePaint);
			} else {
				canvas.drawLines(lines, 0, last, linePaint);
			}
		}
		// Numbers are left out of the overview, of snapshots and of the completed picture.
		if(!smoothLine && drawText && !snapshot) {
			int len = data.count();
			// lastIndex is one less than the line's progress index. With progress 3, last is 12
			// and lastIndex is 2, so numbers from i = 3 (label 4) onward are candidates.
			int lastIndex = last / 4 - 1;
			for(int i = 0; i < len; i++) {
				if(reverse) {
					if(!(i <= lastIndex && !(isCurrentLine && overlay.showHit &&
							i == lastIndex + 1) &&
							viewport.contains(pts1[i * 2], pts1[i * 2 + 1]))) {
						continue;
					}
				} else {
					// A number is drawn only past lastIndex and inside the viewport. It is also
					// skipped at i = lastIndex + 1 on the current line while the overlay's dashed
					// hint is showing. The reverse branch uses i <= lastIndex instead.
					if(!(i > lastIndex && !(isCurrentLine && overlay.showHit &&
							i == lastIndex + 1) &&
							viewport.contains(pts1[i * 2], pts1[i * 2 + 1]))) {
						continue;
					}
				}
				if(Consts.TEST && data.tooCloseSet.contains(i)) {
					canvas.drawText(String.valueOf(i + 1), pts1[i * 2], pts1[i * 2 + 1], errorPaint);
				} else {
					String text = String.valueOf(i + 1);
					// Each number is drawn twice: first as an outline in the background color,
					// then filled in the line color on top.
					canvas.drawText(text, pts1[i * 2], pts1[i * 2 + 1], bgTextPaint);
					canvas.drawText(String.valueOf(i + 1), pts1[i * 2], pts1[i * 2 + 1], textPaint);
				}
			}
		}
	}

	/**
	 * Must be called before setData. It hands the overlay a copy of the number paint and its base
	 * size, and links the overview back to this view for drawing.
	 */
	public void bindOverlayViewAndOverviewView(Overlay overlay, OverviewView overviewView,
											   View overviewContainer) {
		this.overlay = overlay;
		this.overlay.textPaint = new Paint(this.textPaint);
		this.overlay.textPaintInitSize = biasTextSize;
		this.overviewView = overviewView;
		this.overviewContainer = overviewContainer;
		overviewView.bindConnectDotView(this);
	}

	public void setListener(DotToDotListener listener) {
		this.listener = listener;
	}

	interface Callback {
		void onConnectDot();
		void onTapVeryFirstDot();
		void onComplete();
		void onMove();
	}

	static int getMatrixKey(int lineIndex, int index) {
		return lineIndex * 1000000 + index;
	}

	/**
	 * Miniature of the whole 2048-unit content, scaled to this view's width and drawn with
	 * thickened strokes. A rectangle marks the part that is visible in the main view.
	 */
	public static class OverviewView extends View {
		private ConnectDotView connectDotView;
		private RectF viewBounds = new RectF();
		private Matrix matrix = new Matrix();
		private Paint paint;
		/**
		 * Size of the main view, not of this view; updateViewport maps it through the main view's
		 * inverse matrix.
		 */
		private int w, h;

		public OverviewView(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 8);
			Utils.fixHardwareAccel(this, paint, paint);
		}

		public void bindConnectDotView(ConnectDotView connectDotView) {
			this.connectDotView = connectDotView;
		}

		public void setViewportSize(int w, int h) {
			this.w = w;
			this.h = h;
		}

		@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			float factor = w / GRADIENT_DISTANCE;
			matrix.setScale(factor, factor);
		}

		public void updateViewport(Matrix inv) {
			viewBounds.set(0, 0, this.w, this.h);
			inv.mapRect(viewBounds);
			invalidate();
		}

		@Override protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.concat(matrix);
			connectDotView.drawStatic(canvas, true);
			canvas.drawRect(viewBounds, paint);
		}
	}

	/**
	 * Screen-space layer above the puzzle; updatePoints supplies one position per line plus the
	 * current line's next dot. Without the hint it marks each line's position with a point. With
	 * the hint it draws a crawling dashed line from the next dot to the current line's dot. Below
	 * zoom 3 it adds a pin tag with the number. valueAnimator loops for the ripple and the label
	 * pulse, and tagValueAnimator pops the tag in.
	 */
	public static class Overlay extends View implements ValueAnimator.AnimatorUpdateListener {
		private float[] pts, textPts;
		private Path path = new Path();
		private int lineIndex = 0;
		private Paint pathPaint;
		private ValueAnimator valueAnimator;
		private float[] pathInterval;
		private float phase;
		private static final float THRESHOLD = 1f;
		// 触碰距离的三分之一，用作虚线间隔的基准
		private static final float BIAS_WIDTH = (float)
				Math.sqrt(MAX_TOUCH_DISTANCE_SQ2) / 3f;
		private int[] nums = new int[2];
		private Paint textPaint;
		private int textBgColor = Color.WHITE;
		private int[] colors;
		private boolean showHit;
		private float scale;
		private ValueAnimator tagValueAnimator;
		private boolean pause;
		private float waterFraction = 0f;
		private float tagFraction = 0f;
		private Matrix matrix = new Matrix();
		private Bitmap bitmapWhite = BitmapFactory.decodeResource(
				getResources(), R.drawable.point_white);
		private Bitmap bitmapBlue = BitmapFactory.decodeResource(
				getResources(), R.drawable.point_blue);
		private Paint circlePaint = new Paint();
		private float textPaintInitSize;
		private Paint circleStrokePaint;
		private Paint pointPaint;

		public Overlay(Context context, AttributeSet attrs) {
			super(context, attrs);
			circlePaint.setAntiAlias(true);
			circleStrokePaint = new Paint();
			circleStrokePaint.setAntiAlias(true);
			circleStrokePaint.setStyle(Paint.Style.STROKE);
			circleStrokePaint.setColor(Color.parseColor("#4e89ff"));
			circleStrokePaint.setStrokeWidth(5);

			pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			pointPaint.setStyle(Paint.Style.FILL);
			pointPaint.setStrokeCap(Paint.Cap.ROUND);
			pointPaint.setColor(Color.BLACK);
			Utils.fixHardwareAccel(this, null, pointPaint);

			pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			pathPaint.setStyle(Paint.Style.STROKE);
			pathPaint.setStrokeCap(Paint.Cap.ROUND);
			pathPaint.setStrokeWidth(6);

			circlePaint.setAntiAlias(true);
			circlePaint.setColor(Color.parseColor("#4e89ff"));
			// Dashes and gaps are each twice BIAS_WIDTH, about 17.1 screen pixels.
			pathInterval = new float[]{BIAS_WIDTH * 2, BIAS_WIDTH * 2};
		}

		/**
		 * The looping animation and the overlay's visibility follow the window's visibility.
		 */
		@Override protected void onWindowVisibilityChanged(int visibility) {
			super.onWindowVisibilityChanged(visibility);
			if(visibility == View.VISIBLE) {
				resume();
			} else {
				pause();
			}
		}

		/**
		 * Both animators are created on the first focus gain. tagValueAnimator plays once straight
		 * away. valueAnimator only starts from setShowHit(true), so setShowHit needs focus to have
		 * been gained first.
		 */
		@Override public void onWindowFocusChanged(boolean hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
			if(hasWindowFocus && (valueAnimator == null || tagValueAnimator == null)) {
				valueAnimator = ValueAnimator.ofFloat(0, 1);
				valueAnimator.setInterpolator(new DecelerateInterpolator());
				valueAnimator.setDuration(1800);
				valueAnimator.setRepeatCount(-1);
				valueAnimator.setRepeatMode(ValueAnimator.RESTART);
				valueAnimator.addUpdateListener(this);

				tagValueAnimator = ValueAnimator.ofFloat(0, 1);
				tagValueAnimator.setInterpolator(new OvershootInterpolator());
				tagValueAnimator.setDuration(580);
				tagValueAnimator.addUpdateListener(new OnAnimatorUpdateListener());
				tagValueAnimator.start();
			}
		}

		private class OnAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				tagFraction = animation.getAnimatedFraction();
				ViewCompat.postInvalidateOnAnimation(Overlay.this);
			}
		}

		public void updatePoints(float[] points, float[] tagPoints, int[] nums,
								 int[] colors, float scale, int lineIndex) {
			// The pop-in replays when the first slot's label changes and the previous pop has
			// finished.
			if(this.nums[0] != nums[0]
					&& tagValueAnimator != null
					&& !tagValueAnimator.isRunning()) {
				tagValueAnimator.start();
			}
			this.pts = points;
			this.scale = scale;
			this.textPts = tagPoints;
			// The arrays are kept by reference, and colors is brightened in place, so the caller's
			// array changes too.
			this.nums = nums;
			this.colors = colors;

			StringBuffer buffer = new StringBuffer();
			for(int i = 0; i < nums.length; i++) {
				buffer.append(nums[i]);
				buffer.append(" ");
			}
			float[] s = new float[3];
			// Each color's HSV value is doubled and capped at 1.
			for(int i = 0; i < colors.length; i++) {
				Color.colorToHSV(colors[i], s);
				s[2] = Math.min(1f, s[2] * 2);
				this.colors[i] = Color.HSVToColor(s);
			}
			// The hint path runs from the last slot (the next dot) to the current line's slot.
			path.reset();
			path.moveTo(points[points.length - 2], points[points.length - 1]);
			path.lineTo(points[lineIndex * 2], points[lineIndex * 2 + 1]);
			this.lineIndex = lineIndex;

			// While paused or cancelled, visibility is left alone; otherwise the overlay shows
			// only above the zoom threshold.
			if(!pause) {
				setVisibility(scale > SCALE_THRESHOLD ? VISIBLE : INVISIBLE);
			}
			invalidate();
		}

		/**
		 * Each toggle resets the dash phase, and the looping animator runs only while the hint is
		 * shown.
		 */
		public void setShowHit(boolean showHit) {
			this.showHit = showHit;
			this.phase = 0;
			if(showHit) {
				valueAnimator.start();
			} else {
				valueAnimator.cancel();
			}
		}

		public void pause() {
			this.pause = true;
			setVisibility(INVISIBLE);
			// ValueAnimator pause and resume exist from API 19, so on older devices the animator
			// keeps running.
			if(valueAnimator != null && Build.VERSION.SDK_INT >= 19) {
				valueAnimator.pause();
			}
		}

		public void resume() {
			this.pause = false;
			setVisibility(VISIBLE);
			if(valueAnimator != null && Build.VERSION.SDK_INT >= 19) {
				valueAnimator.resume();
			}
		}

		/**
		 * Marks the overlay paused, so later updatePoints calls do not make it visible again, and
		 * stops the loop.
		 */
		public void cancel() {
			this.pause = true;
			if(valueAnimator != null) {
				valueAnimator.cancel();
			}
		}

		public void setColor(int color) {
			this.pathPaint.setColor(color);
		}

		@Override protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if(pts != null) {
				if(!showHit) {
					// colors.length - 1 skips the last slot, so each line's position is marked and
					// the next dot is not.
					for(int i = 0; i < colors.length - 1; i++) {
						pointPaint.setColor(colors[i]);
						canvas.drawPoints(pts, i * 2, 2, pointPaint);
					}
				} else {
					// The phase grows by 1 per frame, which makes the dashes crawl along the path.
					pathPaint.setPathEffect(new DashPathEffect(pathInterval, phase++));
					canvas.drawPath(path, pathPaint);
				}
				// Tags appear only below zoom 3. While the hint is shown, the blue tag with
				// ripples marks the next dot; otherwise the white tag marks the current line's
				// dot.
				if(scale < 3) {
					if (showHit) {
						drawFindTag(canvas, bitmapBlue, nums[nums.length - 1],
								pts[pts.length - 2], pts[pts.length - 1], true);
					} else {
						drawFindTag(canvas, bitmapWhite, nums[lineIndex], pts[lineIndex * 2], pts[lineIndex * 2 + 1], false);
					}
				}
			}
		}

		/**
		 * Draws a pin bitmap whose bottom center sits on the target. The pin is scaled with zoom,
		 * shrunk and tilted near the view edges, and clamped onto the view when the target lies
		 * outside. It then draws the label circle and the number; the number is skipped for
		 * off-screen targets.
		 */
		private void drawFindTag(Canvas canvas, Bitmap bitmap, int num, float x, float y, boolean find) {
			float bmWidth = bitmap.getWidth(), bmHeight = bitmap.getHeight();
			// Tag scale is 0.4 times the zoom, kept between 0.1 and 0.5: zoom 1.2 gives 0.48, and
			// zoom 2 gives 0.5.
			final float factor =
					Math.min(Math.max(scale * 0.4f, 0.1f), 0.5f);
			float a = getWeight(x, y, getWidth() / 2f, getHeight() / 2f,
					bmWidth * factor);
			// Near an edge the size falls to as little as half, and tagFraction lets the tag grow
			// in with overshoot.
			final float ratio = factor * (Math.max(1f - a, 0.5f) * tagFraction);
			float degree;
			degree = getAngle(x, y, getWidth() / 2f, getHeight() / 2f);
			boolean out = false;
			if(x < 0) {
				out = true;
				x = 0;
			} else if(x > getWidth()) {
				out = true;
				x = getWidth();
			}
			if(y < 0) {
				out = true;
				y = 0;
			} else if(y > getHeight()) {
				out = true;
				y = getHeight();
			}
			// On screen, the tilt is scaled by the edge weight, so the pin stands upright in the
			// middle and leans more near the edges. Clamped off-screen targets keep the full tilt.
			if(!out) {
				degree *= a;
			}
			if(find) {
				float radius = bmWidth / 2f * ratio;
				float water = waterFraction * radius;
				// Two ripple rings are drawn, at the animated radius and at 1.2 times it. Alpha
				// falls from 255 to 0 as a ring reaches the full radius.
				for(int i = 0; i < 2; i++) {
					float d = water + i * 0.2f * water;
					int alpha = (int) ((1 - d / radius) * 255);
					if(alpha < 0) {
						alpha = 0;
					}
					circleStrokePaint.setAlpha(alpha);
					canvas.drawCircle(x, y, d, circleStrokePaint);
				}
			}
			// Scale and rotation pivot on the bitmap's bottom center, and the translation puts
			// that point at (x, y).
			matrix.setScale(ratio, ratio, bmWidth / 2f, bmHeight);
			matrix.postRotate((float) degree, bmWidth / 2f, bmHeight);
			matrix.postTranslate(x - bmWidth / 2f, y - bmHeight);

			canvas.drawBitmap(bitmap, matrix, null);

			float radius = bmWidth / 2f * ratio * 0.6f;
			radius -= 0.4f * radius * a;
			double rad = degree * Math.PI / 180f;
			float sinV = (float) Math.sin(rad);
			float cosV = (float) Math.cos(rad);

			// The circle center is moved along the tilt by half the scaled bitmap height.
			float h = bmHeight / 2f * ratio;
			x += sinV * h;
			y -= cosV * h;
			if(!find) {
				canvas.drawCircle(x, y, radius, circlePaint);
			}
			textPaint.setColor(Color.WHITE);
			// Larger numbers get a smaller share of the circle: 0.6 of its diameter below 100, 0.5
			// below 1000, and 0.4 otherwise.
			if (num < 100) {
				textPaint.setTextSize(radius * 2 * 0.6f);
			} else if (num < 1000) {
				textPaint.setTextSize(radius * 2 * 0.5f);
			} else {
				textPaint.setTextSize(radius * 2 * 0.4f);
			}
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			if(!out) {
				float top = fontMetrics.top;
				float bottom = fontMetrics.bottom;
				textPaint.setTextAlign(Paint.Align.CENTER);
				// Subtracting the mean of the font's top and bottom puts the text's vertical
				// middle on y.
				canvas.drawText(String.valueOf(num), x, (int) (y - top / 2 - bottom / 2), textPaint);
			}
		}

		/**
		 * Angle in degrees, measured from vertical, by which the pin at (x1, y1) tilts relative to
		 * (x2, y2). A point left of the center at the same height gives 90, and equal points give
		 * 0.
		 */
		private float getAngle(float x1, float y1, float x2, float y2) {
			if(x2 == x1 && y2 == y1) {
				return 0;
			}
			float realDegree;
			// 180 / (PI / atan(t)) is atan(t) in degrees, so degree is 90 minus the angle from
			// horizontal. A zero horizontal distance divides to infinity and gives 0.
			float degree = (float) (90 - 180 / (Math.PI / Math.atan(Math.abs(y2 - y1) / Math.abs(x2 - x1))));
			if(x1 < x2) {
				if(y1 < y2) {
					realDegree = 180 - degree;
				} else {
					realDegree = degree;
				}
			} else {
				if(y1 < y2) {
					realDegree = degree - 180;
				} else {
					realDegree = -degree;
				}
			}
			return realDegree;
		}

		/**
		 * How deep the point lies in the edge band of the given width, from 0 to 1. It measures
		 * depth from the nearer horizontal and vertical edges and keeps the larger. With band 50,
		 * y = 20 and x mid-view, the result is 30 / 50 = 0.6; y = -10 gives 1.
		 */
		private float getWeight(float x, float y, float px, float py, float actualTagWidth) {// 0到1
			float up = y < py ? actualTagWidth - y : y - (getHeight() - actualTagWidth);
			float left = x < px ? actualTagWidth - x : x - (getWidth() - actualTagWidth);
			up = up < 0 ? 0 : up;
			left = left < 0 ? 0 : left;
			return Math.min(Math.max(up, left) / actualTagWidth, 1);
		}

		public void setTextBgColor(int color) {
			this.textBgColor = color;
		}

		/**
		 * Each frame of the loop stores the ripple fraction and pulses the label text size between
		 * 1 and 1.2 times its zoomed base. This happens only while positions exist and the zoom is
		 * above the threshold.
		 */
		@Override public void onAnimationUpdate(ValueAnimator animation) {
			if(pts != null && scale > SCALE_THRESHOLD) {
				waterFraction = animation.getAnimatedFraction();
				final float v = waterFraction * 0.2f + 1f;
				textPaint.setTextSize(textPaintInitSize * v * scale * 1.2f);
				ViewCompat.postInvalidateOnAnimation(Overlay.this);
			}
		}
	}
}
