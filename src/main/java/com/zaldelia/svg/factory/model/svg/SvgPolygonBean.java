/*
 * Builds a polygon's drawing data from a flat array of x,y pairs: a closed Path, a center point, a
 * float array of edges and a list of PointLine edges. Each create method reads only the array
 * passed in, not svgParserPoints.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.model.PointLine;
import com.zaldelia.utils.CalculationUtils;

import java.util.ArrayList;
import java.util.List;

public class SvgPolygonBean extends SvgBaseBean {

    private float[] linePoints;//线点
    private List<PointLine> lineList; //线集合

    public void setSvgPoints(float[] svgParserPoints) {
        this.svgParserPoints = svgParserPoints;
    }

    public void createPath(float[] svgPoints) {
        path = new Path();
        for (int i = 0; i < svgPoints.length; i += 2) {
            if (path.isEmpty()) {
                path.moveTo(svgPoints[i], svgPoints[i + 1]);
            } else {
                path.lineTo(svgPoints[i], svgPoints[i + 1]);
            }
        }
        // close() adds the edge from the last vertex back to the first, matching the wrap-around
        // edge that createPointLine and createReactLine add.
        path.close();
    }

    public void createGCenterPoint(float[] svgPoints) {
        List<PointF> list = new ArrayList<>(svgPoints.length >> 1);
        for (int i = 0; i < svgPoints.length; i += 2) {
            list.add(new PointF(svgPoints[i], svgPoints[i + 1]));
        }
        createGCenterPoint(CalculationUtils.getCenterOfGravityPoint(list));
    }

    public void createPointLine(float[] svgPoints) {
        linePoints = new float[svgPoints.length << 1];
        for (int i = 0, j = 0; i < svgPoints.length; i += 2, j++) {
            // The last vertex pairs with index 0, so n vertices give n edges and 4n floats; a
            // triangle (0,0), (2,0), (0,2) ends with 0,2,0,0.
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
            int nextIndex = (i == svgPoints.length - 2) ? 0 : (i + 2);
            PointLine line = new PointLine();
            line.setPoints(
                    new PointF(svgPoints[i], svgPoints[i + 1]),
                    new PointF(svgPoints[nextIndex], svgPoints[++nextIndex]));
            lineList.add(line);
        }
    }

    public List<PointLine> getLineList() {
        return lineList;
    }

    public float[] getLinePoints() {
        return linePoints;
    }

}
