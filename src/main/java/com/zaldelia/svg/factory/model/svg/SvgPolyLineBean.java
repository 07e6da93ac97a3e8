/*
 * Builds a polyline's drawing data from a flat array of x,y pairs: an open Path with a point list,
 * a center point, a float array of segments and a list of PointLine segments. Each create method
 * reads only the array passed in, not svgParserPoints. The segment builders include a segment from
 * the last vertex back to the first even though the Path stays open.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.model.PointLine;
import com.zaldelia.utils.CalculationUtils;

import java.util.ArrayList;
import java.util.List;

public class SvgPolyLineBean extends SvgBaseBean {

    private float[] linePoints; //线点
    private List<PointLine> lineList; //线集合

    public List<PointF> getPointFList() {
        return pointFList;
    }

    private List<PointF> pointFList;

    public void setSvgPoints(float[] svgParserPoints){
        this.svgParserPoints = svgParserPoints;
    }

    public void createPath(float[] svgPoints){
        path = new Path();
        pointFList = new ArrayList<>();
        // Expects an even length, since each step reads i and i + 1; the first pair, met while the
        // path is empty, moves there and later pairs draw lines.
        for (int i = 0;i<svgPoints.length;i+=2){
            pointFList.add(new PointF(svgPoints[i],svgPoints[i+1]));
            if (path.isEmpty()){
                path.moveTo(svgPoints[i],svgPoints[i+1]);
            }else {
                path.lineTo(svgPoints[i],svgPoints[i+1]);
            }
        }
    }
    
    public void createGCenterPoint(float[] svgPoints) {
        float x = 0;
        float y = 0;
        List<PointF> list = new ArrayList<>(svgPoints.length >> 1);
        for (int i = 0; i < svgPoints.length; i += 2) {
            x = svgPoints[i];
            y = svgPoints[i + 1];
            list.add(new PointF(x, y));
        }
        // The vertex list goes to CalculationUtils and the point it returns is stored through the
        // base class setter.
        createGCenterPoint(CalculationUtils.getCenterOfGravityPoint(list));
    }

    public void createPointLine(float[] svgPoints) {
        // Each vertex yields four floats for the segment to the next, the last wrapping to index
        // 0; (0,0), (1,0), (1,1) gives 0,0,1,0, 1,0,1,1, 1,1,0,0.
        linePoints = new float[svgPoints.length << 1];
        for (int i = 0, j = 0; i < svgPoints.length; i += 2, j++) {
            int nextIndex = (i == svgPoints.length - 2) ? 0 : (i + 2);
            linePoints[4 * j] = svgPoints[i];
            linePoints[4 * j + 1] = svgPoints[i + 1];
            linePoints[4 * j + 2] = svgPoints[nextIndex];
            linePoints[4 * j + 3] = svgPoints[nextIndex + 1];
        }
    }

    public void createReactLine(float[] svgPoints) {
        lineList = new ArrayList<>(svgPoints.length >> 1);
        for (int i = 0; i < svgPoints.length; i += 2) {
            int nextIndex = (i == svgPoints.length - 2) ? 0 : ((i + 2));
            PointLine pointLine = new PointLine();
            pointLine.setPoints(
                    new PointF(svgPoints[i], svgPoints[i + 1]),
                    new PointF(svgPoints[nextIndex], svgPoints[++nextIndex]));
            lineList.add(pointLine);
        }
    }

    public List<PointLine> getLineList() {
        return lineList;
    }

    public float[] getLinePoints() {
        return linePoints;
    }
}
