/*
 * Wraps an inflated layout holding a ConnectDotView for interactive play and an AnimateConnectView
 * for the finished result, and forwards most queries to the ConnectDotView. onInitData passes the
 * data to ConnectDotView; when it reports the data already complete, complete() hides the
 * interactive view and starts the animated one in NORMAL style. save writes the current indexes
 * back into that same data object, so onInitData must run first. setListener routes finishing
 * through complete() before the caller is told.
 */
package com.ixtafen.dot2dot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

public class Dot2DotViewImp extends FrameLayout {
  private AnimateConnectView animateConnectView;
  private ConnectDotView connectDotView;

  private static final int SVG_STROKE_WIDTH = 4;


  public Dot2DotViewImp(Context context) {
    super(context);
    init(context);
  }

  public Dot2DotViewImp(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    inflate(context, R.layout.dot2dot, this);
    connectDotView = findViewById(R.id.dotView);
    final ConnectDotView.Overlay overlay = findViewById(R.id.overlay);
    animateConnectView = findViewById(R.id.animateConnect);
    final ConnectDotView.OverviewView overviewView = findViewById(R.id.overview);
    final View overviewContainer = findViewById(R.id.overview_container);
    // The overlay and overview views are handed to ConnectDotView rather than kept here, so it
    // drives them itself.
    connectDotView.bindOverlayViewAndOverviewView(overlay, overviewView, overviewContainer);
  }

  public void find() {
    connectDotView.centerNextPoint();
  }

  public void setOverviewShow(boolean isShow) {
    connectDotView.setOverviewShow(isShow);
  }

  private Dot2DotData data;

  public boolean onInitData(Dot2DotData data) {
    final boolean b = connectDotView.setData(data);
    this.data = data;
    if (b) {
      complete();
      return true;
    } else {
      // For unfinished data the method returns false and centres the current point 500 ms later,
      // run on the UI thread through the view's handler.
      postDelayed(() ->
        connectDotView.centerCurrentPoint(), 500);
      return false;
    }
  }

  private void complete() {
    // Both views are set to NORMAL style before the data is handed to the animation.
    connectDotView.lineStyle = LineAndBgStyle.NORMAL;
    connectDotView.setVisibility(GONE);
    animateConnectView.setStyle(LineAndBgStyle.NORMAL);
    animateConnectView.setData(data, true, false);
  }

  public Dot2DotData save() {
    // Mutates and returns the object given to onInitData; before that call data is null and this
    // throws NullPointerException.
    data.lastIndexes = connectDotView.getLastIndexes();
    return data;
  }

  public Bitmap getPreviewBitmap(int size, int imgSize, boolean isFinish) {
    // The result is always a size-by-size ARGB bitmap.
    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    if (isFinish) {
      try {
        final Context context = getContext();
        SVG svg = SVG.getFromString(SimpleSVGParser.svgMinStrokeWidth(context,
          data.uri, SVG_STROKE_WIDTH, false, true));

        svg.renderToCanvas(canvas);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A default Paint is opaque black, and SRC_ATOP draws only where pixels already exist, so
        // the rendered SVG becomes a black silhouette. If reading or parsing fails, the error is
        // printed and the code falls through to drawStatic on the unscaled canvas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawPaint(paint);
        return bitmap;
      } catch (IOException | SVGParseException e) {
        e.printStackTrace();
      }
    } else {
      // Unfinished previews scale the canvas so that a 2048-unit square fills the bitmap; for
      // example, size 512 gives a 0.25 scale.
      final float sx = size / 2048f;
      Matrix matrix = new Matrix();
      matrix.postScale(sx, sx);
      canvas.concat(matrix);
    }
    connectDotView.drawStatic(canvas, false, true);
    return bitmap;
  }

  public int onGetResCount() {
    return connectDotView.totalDots();
  }

  public float onGetProgress() {
    return connectDotView.progress();
  }

  public Rect onGetGameRect() {
    return connectDotView.contentBounds();
  }

  public void setListener(final DotToDotListener listener) {
    // Wraps the caller's listener so that onFinish first switches to the animated view; the other
    // callbacks pass straight through.
    connectDotView.setListener(new DotToDotListener() {
      @Override
      public void onProgressChange(float progress) {
        listener.onProgressChange(progress);
      }

      @Override
      public void onPlayFinish() {
        listener.onPlayFinish();
      }

      @Override
      public void onFinish() {
        complete();
        listener.onFinish();
      }

      @Override
      public void onCompleteOne() {
        listener.onCompleteOne();
      }
    });
    // The animated view gets the caller's listener directly, so its callbacks do not go through
    // complete().
    animateConnectView.setListener(listener);
  }

  public boolean isModify() {
    return connectDotView.isModify();
  }
}
