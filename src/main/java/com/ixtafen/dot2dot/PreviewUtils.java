/*
 * Renders a square preview bitmap of polylines parsed from an SVG file whose coordinates span 2048
 * units. The right half shows each polyline's halfPoints as round dots, the left half shows the
 * full polylines as lines, and the result is written as a PNG to fnOut and returned. Failures of
 * any kind are rethrown as RuntimeException.
 */
package com.ixtafen.dot2dot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PreviewUtils {
    private Context context;

    public PreviewUtils(Context context) {
        this.context = context;
    }

    private static final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);
        // Stroke widths scale with the system display density, so lines are 2 dp and dots 8 dp
        // wide.
        linePaint.setStrokeWidth(Resources.getSystem().getDisplayMetrics().density * 2);
    }

    private static final Paint pointPaint;
    static {
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setColor(Color.BLACK);
        // A round cap makes each point drawn by drawPoints come out as a filled circle of the
        // stroke width.
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setTextAlign(Paint.Align.CENTER);
        pointPaint.setStrokeWidth(Resources.getSystem().getDisplayMetrics().density * 8);

    }

    public Bitmap getBitmap(String fn, String fnOut, int width, int height) {
        FileOutputStream o = null;
        Bitmap b;
        try {
            List<SimpleSVGParser.PolylineData> data = SimpleSVGParser.parse(context, Uri.fromFile(new File(fn)));
            b = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            Matrix m = new Matrix();
            // Scales the 2048-unit content to the bitmap width; a width of 512 gives 0.25.
            float s = width/2048f;
            m.postScale(s, s);
            Rect r = new Rect(1024, 0, 2048, 2048);
            // The scale is applied before save, so restore removes only the right-half clip and
            // keeps the scale for the line pass.
            canvas.concat(m);
            canvas.save();
            canvas.clipRect(r);
            for(int i=0;i<data.size();i++) {
                SimpleSVGParser.PolylineData polylineData = data.get(i);
                canvas.drawPoints(polylineData.halfPoints, pointPaint);
            }
            canvas.restore();

            Path[] paths = new Path[data.size()];
            for(int i=0;i<data.size();i++) {
                SimpleSVGParser.PolylineData polylineData = data.get(i);
                float[] ps = polylineData.points;
                paths[i] = new Path();
                // Vertex j is at ps[2j], ps[2j+1]. An empty points array fails here and, like any
                // other error, is rethrown as RuntimeException.
                paths[i].moveTo(ps[0], ps[1]);
                int l = polylineData.count();
                for(int j=1;j<l;j++) {
                    paths[i].lineTo(ps[j*2], ps[j*2+1]);
                }
            }

            // Moves the clip to x 0 to 1024, so the full polylines appear only in the left half.
            r.offset(-1024, 0);
            canvas.clipRect(r);

            for(int i=0;i<paths.length;i++) {
                canvas.drawPath(paths[i], linePaint);
            }

            o = new FileOutputStream(fnOut);
            // PNG is lossless, so the quality argument of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);

            return b;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // Runs whether compress succeeded or threw, so the output stream is passed to
            // closeQuietly on both paths.
            Utils.closeQuietly(o);
        }
    }



}
