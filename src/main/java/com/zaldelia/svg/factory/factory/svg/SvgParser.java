/*
 * Reads SVG markup through an Android XmlPullParser and turns polygon, polyline, line, path,
 * circle, ellipse and rect elements into SvgBaseBean objects. Each element's color or gradient
 * comes from an inline style sheet, gradient definitions, or its own stroke or fill attributes.
 * The parse entry points run the same event loop but differ in three ways: whether a document
 * matrix fitted to a target size is applied, which element kinds reach the result list, and
 * whether a label center is found for each shape by drawing it into a scratch bitmap. Lookups
 * happen as elements are met, so a style element and any gradient it names must come before the
 * shapes that use them. In the fitting entry points, the svg element also sets the matrix before
 * later shapes are mapped. Helpers parse path data, point lists and transform lists, and place
 * number labels beside dots so that the labels avoid other dots and earlier labels.
 */
package com.zaldelia.svg.factory.factory.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Xml;

import com.zaldelia.svg.factory.constant.GameConstants;
import com.zaldelia.svg.factory.model.SvgStyle;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.gradient.GradientStopBean;
import com.zaldelia.svg.factory.model.gradient.LinearColor;
import com.zaldelia.svg.factory.model.gradient.RadialColor;
import com.zaldelia.svg.factory.model.svg.PathBean;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.model.svg.SvgCircleBean;
import com.zaldelia.svg.factory.model.svg.SvgEllipseBean;
import com.zaldelia.svg.factory.model.svg.SvgLineBean;
import com.zaldelia.svg.factory.model.svg.SvgPathBean;
import com.zaldelia.svg.factory.model.svg.SvgPolyLineBean;
import com.zaldelia.svg.factory.model.svg.SvgPolygonBean;
import com.zaldelia.svg.factory.model.svg.SvgRectBean;
import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All members are static and the only static fields are constants, so no state is shared between
 * calls; each parse call builds its own style map, gradient map and matrix.
 */
public class SvgParser {

    /**
     * Command letters are tested by isPathFlag and parserPath ignoring case, so lowercase relative
     * commands also split the data. Each PathBean keeps the letter exactly as written.
     */
    public static final String SVG_PATH_M = "M";
    public static final String SVG_PATH_C = "C";
    public static final String SVG_PATH_H = "H";
    public static final String SVG_PATH_Q = "Q";
    public static final String SVG_PATH_S = "S";
    public static final String SVG_PATH_V = "V";
    public static final String SVG_PATH_T = "T";
    public static final String SVG_PATH_L = "L";
    public static final String SVG_PATH_A = "A";
    public static final String SVG_PATH_Z = "Z";

    /**
     * Fallback color string that getGradient uses when neither a class rule nor a usable stroke or
     * fill attribute supplies a color.
     */
    public static final String COLOR_BLACK = "#000000";

    /**
     * Smallest label square side, in the shape's own coordinates, that calPolyTextCenter accepts.
     * A shape whose largest inner square is narrower gets no label center, and parserSvg then
     * leaves it out of the result.
     */
    public static final float TEXT_MIN_SIZE = 2f;

    /**
     * Element names are compared against the lowercased tag name, so lowercase constants such as
     * svg, path and rect match any case. Attribute names such as viewBox are read with
     * getAttributeValue and must match the markup exactly.
     */
    public static final String XML_SVG = "svg";
    public static final String XML_D = "d";
    public static final String XML_PATH = "path";
    public static final String XML_VIEW_WIDTH = "width";
    public static final String XML_VIEW_HEIGHT = "height";
    public static final String XML_VIEW_BOX = "viewBox";
    public static final String XML_POLYGON = "polygon";
    public static final String XML_RECT = "rect";
    public static final String XML_LINEAR_GRADIENT = "linearGradient";
    public static final String XML_RADIAL_GRADIENT = "radialGradient";
    public static final String XML_ELLIPSE = "ellipse";
    public static final String XML_CIRCLE = "circle";
    public static final String XML_POLYLINE = "polyline";
    public static final String XML_LINE = "line";
    public static final String XML_ID = "id";
    public static final String XML_POINTS = "points";
    public static final String XML_STYLE = "style";
    public static final String XML_IXTAFEN_TEXT_X = "ewtx";
    public static final String XML_IXTAFEN_TEXT_Y = "ewty";
    public static final String XML_IXTAFEN_TEXT_W = "ewtw";

    public static final String LINE_X1 = "x1";
    public static final String LINE_X2 = "x2";
    public static final String LINE_Y1 = "y1";
    public static final String LINE_Y2 = "y2";

    /**
     * Rect position attributes. The parse loops treat a missing x or y as 0, while width and
     * height are required.
     */
    public static final String RECT_CX = "x";
    public static final String RECT_CY = "y";
    public static final String RECT_WIDTH = "width";
    public static final String RECT_HEIGHT = "height";

    /**
     * Circle attributes. A circle whose r is exactly the text "0" is skipped by the parse loops,
     * but "0.0" passes that test.
     */
    public static final String CIRCLE_CX = "cx";
    public static final String CIRCLE_CY = "cy";
    public static final String CIRCLE_R = "r";

    public static final String ELLIPSE_CX = "cx";
    public static final String ELLIPSE_CY = "cy";
    public static final String ELLIPSE_RX = "rx";
    public static final String ELLIPSE_RY = "ry";

    /**
     * Per-element transform attribute. getMatrix parses it, and for rect and ellipse elements it
     * is applied before the document matrix.
     */
    public static final String TRANSFORM = "transform";

    /**
     * Radial gradient attributes. cx, cy and r are required. fx and fy are optional, and the focal
     * point is set only when both are present.
     */
    public static final String RADIAL_CX = "cx";
    public static final String RADIAL_CY = "cy";
    public static final String RADIAL_R = "r";
    public static final String RADIAL_FX = "fx";
    public static final String RADIAL_FY = "fy";

    /**
     * Paint attribute fallbacks for getGradient: stroke is read first, and fill is read only when
     * stroke is empty.
     */
    private static final String XML_FILL = "fill";
    private static final String XML_STROKE = "stroke";
    private static final String XML_GRADIENT_TRANSFORM = "gradientTransform";

    /**
     * The class attribute is the key into the parsed style sheet. It must equal one rule key
     * exactly, so a value listing several classes, such as "a b", finds no rule.
     */
    private static final String XML_CLASS = "class";
    /**
     * Function names that getMatrix accepts in a transform list. Matching is case-sensitive, and
     * any other name is passed over without changing the matrix.
     */
    private static final String XML_GRADIENT_TRANSFORM_MATRIX = "matrix";
    private static final String XML_GRADIENT_TRANSFORM_TRANSLATE = "translate";
    private static final String XML_GRADIENT_TRANSFORM_SCALE = "scale";
    private static final String XML_GRADIENT_TRANSFORM_ROTATE = "rotate";
    private static final String XML_GRADIENT_TRANSFORM_SKEWX = "skewX";
    private static final String XML_GRADIENT_TRANSFORM_SKEWY = "skewY";
    private static final String LINEAR_GRADIENT_X1 = "x1";
    private static final String LINEAR_GRADIENT_Y1 = "y1";
    private static final String LINEAR_GRADIENT_X2 = "x2";
    private static final String LINEAR_GRADIENT_Y2 = "y2";
    /**
     * Gradient child element and its attributes as read by getGradientColor. The style attribute
     * is searched for a color before stop-color is tried.
     */
    private static final String LINEAR_GRADIENT_STOP = "stop";
    private static final String LINEAR_GRADIENT_STOP_COLOR = "stop-color";
    private static final String LINEAR_GRADIENT_STYLE = "style";
    private static final String LINEAR_GRADIENT_OFFSET = "offset";
    /**
     * getGradient treats a fill of this value like an absent fill, so such elements fall back to
     * black unless a stroke is given.
     */
    private static final String COLOR_NONE = "none";

    /**
     * Passes Float.MIN_VALUE for both target sizes. The three-argument form treats that as no
     * target, so the matrix stays the identity and points keep their document coordinates.
     */
    public static List<SvgBaseBean> parserSvg_A(final InputStream inputStream) throws Exception {
        return parserSvg_A(inputStream, Float.MIN_VALUE, Float.MIN_VALUE);
    }

    //Adapter Data
    public static List<SvgBaseBean> parserSvg_A(final InputStream inputStream, float targetWidth, float targetHeight) throws Exception {
        // Only polygon elements are kept. Each becomes a bare polygon bean holding a solid color
        // looked up by class, built by createSvgPoint_A without a position or gradient.
        List<SvgBaseBean> svgParserData = new ArrayList<>();
        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();

            // Stays null until a style element is read, so polygons that appear before any style
            // element are skipped.
            Map<String, Integer> colorData = null;
            // This matrix is the identity until the svg element is met with both target sizes
            // given. Points are mapped through it as they are parsed, so only polygons after that
            // element are fitted.
            Matrix matrix = new Matrix();
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (XML_STYLE.equals(parser.getName().toLowerCase())) {
                        // The style body must be the text event right after the start tag. If any
                        // other event comes first, the color map keeps its previous value.
                        if (parser.next() == XmlPullParser.TEXT) {
                            colorData = parserColor_A(parser.getText());
                        }
                    } else if (XML_POLYGON.equals(parser.getName().toLowerCase())) {
                        if (colorData == null) {
                            continue;
                        }
                        float[] points = parserPoint(matrix, parser.getAttributeValue(null, XML_POINTS));
                        if (points == null) {
                            continue;
                        }
                        String classValue = parser.getAttributeValue(null, XML_CLASS);
                        int color = Color.BLACK;
                        // A missing class, or one with no entry in the color map, keeps the
                        // default black.
                        if (!TextUtils.isEmpty(classValue) && colorData.get(classValue) != null) {
                            color = colorData.get(classValue);
                        }
                        svgParserData.add(createSvgPoint_A(color, points));
                    } else if (targetWidth != Float.MIN_VALUE && targetHeight != Float.MIN_VALUE && XML_SVG.equals(parser.getName().toLowerCase())) {
                        float[] boxSize = parserSvgBoxSize(parser);
                        if (boxSize != null) {
                            MatrixUtils.setAdapterMatrix(matrix, boxSize, targetWidth, targetHeight);
                        }
                    }
                }
            }

        } finally {
            // The caller's stream is closed here on success and on failure alike, so it cannot be
            // read again afterwards.
            inputStream.close();
        }
        return svgParserData;
    }

    /**
     * Goes through the three-argument parserSvg, which calls the four-argument form with a null
     * error log. As a result, shapes that get no label center are dropped without a record.
     */
    public static List<SvgBaseBean> parserSvg(final InputStream inputStream) throws Exception {
        return parserSvg(inputStream, Float.MIN_VALUE, Float.MIN_VALUE);
    }

    //Parser All Data
    public static List<SvgBaseBean> parserAllSvg(final InputStream inputStream, float targetWidth, float targetHeight) throws Exception {
        // Keeps every supported element kind and fits each one through the document matrix, but
        // computes no label centers. Fitting uses the target sizes exactly as passed whenever the
        // svg element yields a box size.
        List<SvgBaseBean> svgParserData = new ArrayList<>();
        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            // Null until a style element is read. Until then getGradient falls back to each
            // element's own stroke or fill.
            Map<String, SvgStyle> styleData = null;
            // Gradients are stored by id as they appear. A shape whose class rule names a gradient
            // that has not been read yet gets a null gradient.
            Map<String, BaseGradient> gradientData = new Hashtable<>();
            // Position for the next bean. It advances only when a bean is added, so stored
            // positions run 0, 1, 2 without gaps even when elements are skipped.
            int index = 0;
            Matrix matrix = new Matrix();
            // Each START_TAG is dispatched on its lowercased name. End tags, and text outside a
            // style element, are passed over.
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (XML_STYLE.equals(parser.getName().toLowerCase())) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            String text = parser.getText();
                            // An empty style body gives an empty map instead of null, which
                            // getGradient handles the same way: no rule is found.
                            styleData = TextUtils.isEmpty(text) ? new Hashtable<String, SvgStyle>() : parserStyleText(text);
                        }
                    } else if (XML_POLYGON.equals(parser.getName().toLowerCase())) {
                        // parserPoint maps each x,y pair through the document matrix as it reads
                        // them, so the polygon bean is built from fitted points.
                        float[] points = parserPoint(matrix, parser.getAttributeValue(null, XML_POINTS));
                        if (points == null) {
                            continue;
                        }
                        // getGradient reads the class and paint attributes of the current tag, so
                        // it has to run while the parser is still positioned on this element.
                        svgParserData.add(createSvgPolygonBean(index, getGradient(styleData, gradientData, parser), points));
                        index++;
                    } else if (XML_POLYLINE.equals(parser.getName().toLowerCase())) {
                        float[] points = parserPoint(matrix, parser.getAttributeValue(null, XML_POINTS));
                        if (points == null) {
                            continue;
                        }
                        svgParserData.add(createSvgPolyLineBean(index, getGradient(styleData, gradientData, parser), points));
                        index++;
                    } else if (XML_LINE.equals(parser.getName().toLowerCase())) {
                        String x1Value = parser.getAttributeValue(null, LINE_X1);
                        String y1Value = parser.getAttributeValue(null, LINE_Y1);
                        String x2Value = parser.getAttributeValue(null, LINE_X2);
                        String y2Value = parser.getAttributeValue(null, LINE_Y2);
                        if (TextUtils.isEmpty(x1Value) || TextUtils.isEmpty(y1Value) || TextUtils.isEmpty(x2Value) || TextUtils.isEmpty(y2Value)) {
                            continue;
                        }
                        BaseGradient baseGradient = getGradient(styleData, gradientData, parser);
                        float[] dataStart = new float[2];
                        float[] dataEnd = new float[2];
                        // The endpoints are parsed, mapped through the document matrix, then
                        // turned back into strings because createSvgLineBean takes strings.
                        // Float's string form parses back to the same float value.
                        dataStart[0] = Float.valueOf(x1Value);
                        dataStart[1] = Float.valueOf(y1Value);
                        dataEnd[0] = Float.valueOf(x2Value);
                        dataEnd[1] = Float.valueOf(y2Value);
                        matrix.mapPoints(dataStart);
                        matrix.mapPoints(dataEnd);
                        svgParserData.add(createSvgLineBean(index, String.valueOf(dataStart[0]), String.valueOf(dataStart[1]), String.valueOf(dataEnd[0]), String.valueOf(dataEnd[1]), baseGradient));
                        index++;
                    } else if (XML_PATH.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String pathData = parser.getAttributeValue(null, XML_D);
                        if (TextUtils.isEmpty(pathData)) {
                            continue;
                        }
                        // parserPath splits the d attribute into command segments. The bean's Path
                        // is built in document coordinates and is then transformed in place by the
                        // document matrix.
                        List<PathBean> pathBeans = parserPath(pathData);
                        BaseGradient baseGradient = getGradient(styleData, gradientData, parser);
                        SvgPathBean pathBean = createPath(index, baseGradient, pathBeans);
                        pathBean.getPath().transform(matrix);
                        svgParserData.add(pathBean);
                        index++;
                    } else if (XML_CIRCLE.equals(parser.getName().toLowerCase())) {
                        String circleCx = parser.getAttributeValue(null, CIRCLE_CX);
                        String circleCy = parser.getAttributeValue(null, CIRCLE_CY);
                        String circleR = parser.getAttributeValue(null, CIRCLE_R);
                        // A blank attribute, or a radius that is exactly "0", skips the element
                        // without using up an index.
                        if (TextUtils.isEmpty(circleCx) || TextUtils.isEmpty(circleCy) || TextUtils.isEmpty(circleR) || circleR.equals("0")) {
                            continue;
                        }
                        BaseGradient baseGradient = getGradient(styleData, gradientData, parser);
                        SvgCircleBean svgCircleBean = createCircle(index, circleCx, circleCy, circleR, baseGradient);
                        // createCircle builds the circle path in document coordinates, and the
                        // fitting is applied to that path afterwards.
                        svgCircleBean.getPath().transform(matrix);

                        svgParserData.add(svgCircleBean);
                        index++;
                    } else if (XML_ELLIPSE.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String cxValue = parser.getAttributeValue(null, ELLIPSE_CX);
                        String cyValue = parser.getAttributeValue(null, ELLIPSE_CY);
                        String rxValue = parser.getAttributeValue(null, ELLIPSE_RX);
                        String ryValue = parser.getAttributeValue(null, ELLIPSE_RY);
                        if (TextUtils.isEmpty(cxValue) || TextUtils.isEmpty(cyValue) || TextUtils.isEmpty(rxValue) || TextUtils.isEmpty(ryValue)) {
                            continue;
                        }
                        BaseGradient baseGradient = getGradient(styleData, gradientData, parser);
                        SvgEllipseBean svgEllipseBean = createEllipseBean(index, cxValue, cyValue, rxValue, ryValue, baseGradient);
                        // Starts as the ellipse bean and is replaced below by a path bean when a
                        // transform attribute is present.
                        SvgBaseBean svgCircleBean = svgEllipseBean;
                        //transform
                        String transform = parser.getAttributeValue(null, TRANSFORM);
                        // This tests for null rather than empty, so even transform="" takes the
                        // path route. getMatrix then returns the identity, and the path still
                        // traces the plain ellipse.
                        if (transform != null) {
                            // ellipseToPath bakes the element's own transform into four cubic
                            // curves. The next line then applies the document matrix on top of
                            // that transform.
                            svgCircleBean = createPath(index, baseGradient, ellipseToPath(getMatrix(transform), svgEllipseBean));
                        }
                        svgCircleBean.getPath().transform(matrix);

                        svgParserData.add(svgCircleBean);
                        index++;
                    } else if (XML_RECT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String cxValue = parser.getAttributeValue(null, RECT_CX);
                        String cyValue = parser.getAttributeValue(null, RECT_CY);
                        String widthValue = parser.getAttributeValue(null, RECT_WIDTH);
                        String heightValue = parser.getAttributeValue(null, RECT_HEIGHT);
                        // Width and height are required; a rect missing either one is skipped.
                        if (TextUtils.isEmpty(widthValue) || TextUtils.isEmpty(heightValue)) {
                            continue;
                        }
                        // A missing x or y is taken as 0, so a rect with only width and height
                        // starts at the origin.
                        cxValue = TextUtils.isEmpty(cxValue) ? "0" : cxValue;
                        cyValue = TextUtils.isEmpty(cyValue) ? "0" : cyValue;
                        float x = Float.valueOf(cxValue);
                        float y = Float.valueOf(cyValue);
                        float width = Float.valueOf(widthValue);
                        float height = Float.valueOf(heightValue);
                        // Corners run top-left, top-right, bottom-right, bottom-left. For x=10,
                        // y=20, width=30, height=40 this gives (10,20), (40,20), (40,60), (10,60).
                        float[] points = new float[]{x, y, x + width, y, x + width, y + height, x, y + height};
                        BaseGradient baseGradient = getGradient(styleData, gradientData, parser);
                        String transform = parser.getAttributeValue(null, TRANSFORM);
                        // The rect's own transform moves the corners first and the document matrix
                        // comes afterwards, so the element transform acts inside the fitted
                        // viewport.
                        if (!TextUtils.isEmpty(transform)) {
                            Matrix pointsMatrix = getMatrix(transform);
                            pointsMatrix.mapPoints(points);
                        }
                        // The rect is stored as a four-point polygon bean, and the bean's path is
                        // then mapped through the document matrix.
                        SvgPolygonBean svgRectBean = createSvgPolygonBean(index, baseGradient, points);
                        svgRectBean.getPath().transform(matrix);
                        svgParserData.add(svgRectBean);
                        index++;
                    } else if (XML_LINEAR_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        // Only gradients with an id are stored, because getGradient can reach a
                        // gradient only through an id taken from a style rule.
                        // createLinearGradient consumes the stop children, so this loop resumes
                        // after the gradient's end tag.
                        String id = parser.getAttributeValue(null, XML_ID);
                        if (!TextUtils.isEmpty(id)) {
                            gradientData.put(id, createLinearGradient(parser, matrix));
                        }
                    } else if (XML_RADIAL_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String id = parser.getAttributeValue(null, XML_ID);
                        if (!TextUtils.isEmpty(id)) {
                            gradientData.put(id, createRadialGradient(parser, matrix));
                        }
                    } else if ("svg".equals(parser.getName().toLowerCase())) {
                        float[] boxSize = parserSvgBoxSize(parser);
                        if (boxSize != null) {
                            MatrixUtils.setAdapterMatrix(matrix, boxSize, targetWidth, targetHeight);
                        }
                    }
                }
            }
        } finally {
            inputStream.close();
        }
        return svgParserData;
    }

    public static List<SvgBaseBean> parserAllSvg(final InputStream inputStream) throws Exception {
        // Handles elements the same way as the fitting form but has no document matrix. Every
        // point, path and gradient keeps document coordinates, and a fresh identity Matrix is
        // passed wherever a helper requires one.
        List<SvgBaseBean> svgParserData = new ArrayList<>();
        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            Map<String, SvgStyle> styleData = null;
            Map<String, BaseGradient> gradientData = new Hashtable<>();
            int index = 0;
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (XML_STYLE.equals(parser.getName().toLowerCase())) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            String text = parser.getText();
                            styleData = TextUtils.isEmpty(text) ? new Hashtable<String, SvgStyle>() : parserStyleText(text);
                        }
                    } else if (XML_POLYGON.equals(parser.getName().toLowerCase())) {
                        float[] points = parserPoint(new Matrix(), parser.getAttributeValue(null, XML_POINTS));
                        if (points == null) {
                            continue;
                        }
                        svgParserData.add(createSvgPolygonBean(index, getGradient(styleData, gradientData, parser), points));
                        index++;
                    } else if (XML_POLYLINE.equals(parser.getName().toLowerCase())) {
                        float[] points = parserPoint(new Matrix(), parser.getAttributeValue(null, XML_POINTS));
                        if (points == null) {
                            continue;
                        }
                        svgParserData.add(createSvgPolyLineBean(index, getGradient(styleData, gradientData, parser), points));
                        index++;
                    } else if (XML_LINE.equals(parser.getName().toLowerCase())) {
                        String x1Value = parser.getAttributeValue(null, LINE_X1);
                        String y1Value = parser.getAttributeValue(null, LINE_Y1);
                        String x2Value = parser.getAttributeValue(null, LINE_X2);
                        String y2Value = parser.getAttributeValue(null, LINE_Y2);
                        if (TextUtils.isEmpty(x1Value) || TextUtils.isEmpty(y1Value) || TextUtils.isEmpty(x2Value) || TextUtils.isEmpty(y2Value)) {
                            continue;
                        }
                        // The attribute strings are handed over unmapped, since nothing is fitted
                        // in this form.
                        svgParserData.add(createSvgLineBean(index, x1Value, y1Value, x2Value, y2Value, getGradient(styleData, gradientData, parser)));
                        index++;
                    } else if (XML_PATH.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String pathData = parser.getAttributeValue(null, XML_D);
                        if (TextUtils.isEmpty(pathData)) {
                            continue;
                        }
                        List<PathBean> pathBeans = parserPath(pathData);
                        svgParserData.add(createPath(index, getGradient(styleData, gradientData, parser), pathBeans));
                        index++;
                    } else if (XML_CIRCLE.equals(parser.getName().toLowerCase())) {
                        String circleCx = parser.getAttributeValue(null, CIRCLE_CX);
                        String circleCy = parser.getAttributeValue(null, CIRCLE_CY);
                        String circleR = parser.getAttributeValue(null, CIRCLE_R);
                        if (TextUtils.isEmpty(circleCx) || TextUtils.isEmpty(circleCy) || TextUtils.isEmpty(circleR) || circleR.equals("0")) {
                            continue;
                        }
                        svgParserData.add(createCircle(index, circleCx, circleCy, circleR, getGradient(styleData, gradientData, parser)));
                        index++;
                    } else if (XML_ELLIPSE.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String cxValue = parser.getAttributeValue(null, ELLIPSE_CX);
                        String cyValue = parser.getAttributeValue(null, ELLIPSE_CY);
                        String rxValue = parser.getAttributeValue(null, ELLIPSE_RX);
                        String ryValue = parser.getAttributeValue(null, ELLIPSE_RY);
                        if (TextUtils.isEmpty(cxValue) || TextUtils.isEmpty(cyValue) || TextUtils.isEmpty(rxValue) || TextUtils.isEmpty(ryValue)) {
                            continue;
                        }
                        BaseGradient baseGradient = getGradient(styleData, gradientData, parser);
                        SvgEllipseBean svgEllipseBean = createEllipseBean(index, cxValue, cyValue, rxValue, ryValue, baseGradient);
                        SvgBaseBean svgCircleBean = svgEllipseBean;
                        //transform
                        String transform = parser.getAttributeValue(null, TRANSFORM);
                        // No document matrix follows here. A transformed ellipse therefore ends up
                        // as a path in document coordinates, and an untransformed one stays an
                        // ellipse bean.
                        if (transform != null) {
                            svgCircleBean = createPath(index, baseGradient, ellipseToPath(getMatrix(transform), svgEllipseBean));
                        }
                        svgParserData.add(svgCircleBean);
                        index++;
                    } else if (XML_RECT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String cxValue = parser.getAttributeValue(null, RECT_CX);
                        String cyValue = parser.getAttributeValue(null, RECT_CY);
                        String widthValue = parser.getAttributeValue(null, RECT_WIDTH);
                        String heightValue = parser.getAttributeValue(null, RECT_HEIGHT);
                        if (TextUtils.isEmpty(widthValue) || TextUtils.isEmpty(heightValue)) {
                            continue;
                        }
                        cxValue = TextUtils.isEmpty(cxValue) ? "0" : cxValue;
                        cyValue = TextUtils.isEmpty(cyValue) ? "0" : cyValue;
                        float x = Float.valueOf(cxValue);
                        float y = Float.valueOf(cyValue);
                        float width = Float.valueOf(widthValue);
                        float height = Float.valueOf(heightValue);
                        float[] points = new float[]{x, y, x + width, y, x + width, y + height, x, y + height};
                        BaseGradient baseGradient = getGradient(styleData, gradientData, parser);
                        String transform = parser.getAttributeValue(null, TRANSFORM);
                        if (!TextUtils.isEmpty(transform)) {
                            Matrix pointsMatrix = getMatrix(transform);
                            pointsMatrix.mapPoints(points);
                        }
                        SvgPolygonBean svgRectBean = createSvgPolygonBean(index, baseGradient, points);
                        svgParserData.add(svgRectBean);
                        index++;
                    } else if (XML_LINEAR_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String id = parser.getAttributeValue(null, XML_ID);
                        if (!TextUtils.isEmpty(id)) {
                            // Gradient endpoints also stay in document coordinates because the
                            // matrix passed is the identity.
                            gradientData.put(id, createLinearGradient(parser, new Matrix()));
                        }
                    } else if (XML_RADIAL_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String id = parser.getAttributeValue(null, XML_ID);
                        if (!TextUtils.isEmpty(id)) {
                            gradientData.put(id, createRadialGradient(parser, new Matrix()));
                        }
                    } else if ("svg".equals(parser.getName().toLowerCase())) {
                        //empty
                    }
                }
            }
        } finally {
            inputStream.close();
        }
        return svgParserData;
    }

    /**
     * Builds beans the way parserAllSvg does, without fitting or label search. The matrix created
     * below is never changed, so it acts as the identity for points and gradients.
     */
    public static List<SvgBaseBean> parserDotSvg(
            final InputStream inputStream,
            final float screenW,
            final float screenH,
            List<String> errorLog
    ) throws Exception {
        List<SvgBaseBean> svgParserData = new ArrayList<>();
        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            Map<String, SvgStyle> styleData = null;
            Map<String, BaseGradient> gradientData = new Hashtable<>();
            int index = 0;
            // Stays the identity because the svg branch below does nothing. It is still passed to
            // parserPoint and to the gradient builders.
            Matrix matrix = new Matrix();
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (XML_STYLE.equals(parser.getName().toLowerCase())) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            String text = parser.getText();
                            styleData = TextUtils.isEmpty(text) ? new Hashtable<String, SvgStyle>() : parserStyleText(text);
                        }
                    } else if (XML_POLYGON.equals(parser.getName().toLowerCase())) {
                        float[] points = parserPoint(matrix, parser.getAttributeValue(null, XML_POINTS));
                        if (points == null) {
                            continue;
                        }
                        svgParserData.add(createSvgPolygonBean(index, getGradient(styleData, gradientData, parser), points));
                        index++;
                    } else if (XML_POLYLINE.equals(parser.getName().toLowerCase())) {
                        float[] points = parserPoint(matrix, parser.getAttributeValue(null, XML_POINTS));
                        if (points == null) {
                            continue;
                        }
                        svgParserData.add(createSvgPolyLineBean(index, getGradient(styleData, gradientData, parser), points));
                        index++;
                    } else if (XML_LINE.equals(parser.getName().toLowerCase())) {
                        String x1Value = parser.getAttributeValue(null, LINE_X1);
                        String y1Value = parser.getAttributeValue(null, LINE_Y1);
                        String x2Value = parser.getAttributeValue(null, LINE_X2);
                        String y2Value = parser.getAttributeValue(null, LINE_Y2);
                        if (TextUtils.isEmpty(x1Value) || TextUtils.isEmpty(y1Value) || TextUtils.isEmpty(x2Value) || TextUtils.isEmpty(y2Value)) {
                            continue;
                        }
                        svgParserData.add(createSvgLineBean(index, x1Value, y1Value, x2Value, y2Value, getGradient(styleData, gradientData, parser)));
                        index++;
                    } else if (XML_PATH.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String pathData = parser.getAttributeValue(null, XML_D);
                        if (TextUtils.isEmpty(pathData)) {
                            continue;
                        }
                        List<PathBean> pathBeans = parserPath(pathData);
                        svgParserData.add(createPath(index, getGradient(styleData, gradientData, parser), pathBeans));
                        index++;
                    } else if (XML_CIRCLE.equals(parser.getName().toLowerCase())) {
                        String circleCx = parser.getAttributeValue(null, CIRCLE_CX);
                        String circleCy = parser.getAttributeValue(null, CIRCLE_CY);
                        String circleR = parser.getAttributeValue(null, CIRCLE_R);
                        if (TextUtils.isEmpty(circleCx) || TextUtils.isEmpty(circleCy) || TextUtils.isEmpty(circleR) || circleR.equals("0")) {
                            continue;
                        }
                        svgParserData.add(createCircle(index, circleCx, circleCy, circleR, getGradient(styleData, gradientData, parser)));
                        index++;
                    } else if (XML_ELLIPSE.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String cxValue = parser.getAttributeValue(null, ELLIPSE_CX);
                        String cyValue = parser.getAttributeValue(null, ELLIPSE_CY);
                        String rxValue = parser.getAttributeValue(null, ELLIPSE_RX);
                        String ryValue = parser.getAttributeValue(null, ELLIPSE_RY);
                        if (TextUtils.isEmpty(cxValue) || TextUtils.isEmpty(cyValue) || TextUtils.isEmpty(rxValue) || TextUtils.isEmpty(ryValue)) {
                            continue;
                        }
                        BaseGradient baseGradient = getGradient(styleData, gradientData, parser);
                        SvgEllipseBean svgEllipseBean = createEllipseBean(index, cxValue, cyValue, rxValue, ryValue, baseGradient);
                        SvgBaseBean svgCircleBean = svgEllipseBean;
                        //transform
                        String transform = parser.getAttributeValue(null, TRANSFORM);
                        if (transform != null) {
                            svgCircleBean = createPath(index, baseGradient, ellipseToPath(getMatrix(transform), svgEllipseBean));
                        }
                        svgParserData.add(svgCircleBean);
                        index++;
                    } else if (XML_RECT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String cxValue = parser.getAttributeValue(null, RECT_CX);
                        String cyValue = parser.getAttributeValue(null, RECT_CY);
                        String widthValue = parser.getAttributeValue(null, RECT_WIDTH);
                        String heightValue = parser.getAttributeValue(null, RECT_HEIGHT);
                        if (TextUtils.isEmpty(widthValue) || TextUtils.isEmpty(heightValue)) {
                            continue;
                        }
                        cxValue = TextUtils.isEmpty(cxValue) ? "0" : cxValue;
                        cyValue = TextUtils.isEmpty(cyValue) ? "0" : cyValue;
                        float x = Float.valueOf(cxValue);
                        float y = Float.valueOf(cyValue);
                        float width = Float.valueOf(widthValue);
                        float height = Float.valueOf(heightValue);
                        float[] points = new float[]{x, y, x + width, y, x + width, y + height, x, y + height};
                        BaseGradient baseGradient = getGradient(styleData, gradientData, parser);
                        String transform = parser.getAttributeValue(null, TRANSFORM);
                        if (!TextUtils.isEmpty(transform)) {
                            Matrix pointsMatrix = getMatrix(transform);
                            pointsMatrix.mapPoints(points);
                        }
                        SvgPolygonBean svgRectBean = createSvgPolygonBean(index, baseGradient, points);
                        svgParserData.add(svgRectBean);
                        index++;
                    } else if (XML_LINEAR_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String id = parser.getAttributeValue(null, XML_ID);
                        if (!TextUtils.isEmpty(id)) {
                            gradientData.put(id, createLinearGradient(parser, matrix));
                        }
                    } else if (XML_RADIAL_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String id = parser.getAttributeValue(null, XML_ID);
                        if (!TextUtils.isEmpty(id)) {
                            gradientData.put(id, createRadialGradient(parser, matrix));
                        }
                    } else if ("svg".equals(parser.getName().toLowerCase())) {
                        //empty
                    }
                }
            }
        } finally {
            inputStream.close();
        }
        return svgParserData;
    }

    /**
     * Parses and fits the supported shapes, then keeps only those for which a label center can be
     * found in the scratch bitmap. Each rejected shape is reported through addErrorMessage, which
     * writes only when errorLog is not null.
     */
    public static List<SvgBaseBean> parserSvg(
            final InputStream inputStream,
            final float targetWidth,
            final float targetHeight,
            List<String> errorLog
    ) throws Exception {
        List<SvgBaseBean> svgParserData = new ArrayList<>();
        XmlPullParser parser;
        // Scratch raster created at the svg element and shared by every shape's label search. The
        // svg element must give a box size before any polygon, path, circle, ellipse or rect,
        // because those branches draw into this canvas.
        Canvas canvas;
        Bitmap bitmap;
        try {
            parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            Map<String, SvgStyle> styleData = null;
            Map<String, BaseGradient> gradientData = new Hashtable<>();
            int index = 0;
            Matrix matrix = new Matrix();
            canvas = null;
            bitmap = null;
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (XML_STYLE.equals(parser.getName().toLowerCase())) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            String text = parser.getText();
                            styleData = TextUtils.isEmpty(text) ? new Hashtable<String, SvgStyle>() : parserStyleText(text);
                        }
                    } else if (XML_POLYGON.equals(parser.getName().toLowerCase())) {
                        float[] points = parserPoint(matrix, parser.getAttributeValue(null, XML_POINTS));
                        if (points == null) {
                            continue;
                        }
                        SvgPolygonBean svgPolygonBean = createSvgPolygonBean(index, getGradient(styleData, gradientData, parser), points);
                        // The bean is kept only when a label center was found. On failure the
                        // index does not advance, so the next kept bean takes the same position.
                        if (setPolyTextValue(svgPolygonBean, canvas, bitmap)) {
                            svgParserData.add(svgPolygonBean);
                            index++;
                        } else {
                            // Records the class name, element kind and points of the rejected
                            // polygon; nothing is added to the result.
                            addErrorMessage("polygon", parser.getAttributeValue(null, XML_CLASS), svgPolygonBean, errorLog);
                        }
                    } else if (XML_POLYLINE.equals(parser.getName().toLowerCase())) {
                        float[] points = parserPoint(matrix, parser.getAttributeValue(null, XML_POINTS));
                        if (points == null) {
                            continue;
                        }
                        SvgPolyLineBean svgPolyLineBean = createSvgPolyLineBean(index, getGradient(styleData, gradientData, parser), points);
                    } else if (XML_LINE.equals(parser.getName().toLowerCase())) {
                        String x1Value = parser.getAttributeValue(null, LINE_X1);
                        String y1Value = parser.getAttributeValue(null, LINE_Y1);
                        String x2Value = parser.getAttributeValue(null, LINE_X2);
                        String y2Value = parser.getAttributeValue(null, LINE_Y2);
                        if (TextUtils.isEmpty(x1Value) || TextUtils.isEmpty(y1Value) || TextUtils.isEmpty(x2Value) || TextUtils.isEmpty(y2Value)) {
                            continue;
                        }
                        SvgLineBean svgLineBean = createSvgLineBean(index, x1Value, y1Value, x2Value, y2Value, getGradient(styleData, gradientData, parser));
                    } else if (XML_PATH.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String pathData = parser.getAttributeValue(null, XML_D);
                        if (TextUtils.isEmpty(pathData)) {
                            continue;
                        }
                        List<PathBean> pathBeans = parserPath(pathData);
                        SvgPathBean svgPathBean = createPath(index, getGradient(styleData, gradientData, parser), pathBeans);
                        // The path is fitted before the label search, so the stored center and
                        // width are in fitted coordinates.
                        svgPathBean.getPath().transform(matrix);
                        if (setPolyTextValue(svgPathBean, canvas, bitmap)) {
                            svgParserData.add(svgPathBean);
                            index++;
                        } else {
                            addErrorMessage("path", parser.getAttributeValue(null, XML_CLASS), svgPathBean, errorLog);
                        }
                    } else if (XML_CIRCLE.equals(parser.getName().toLowerCase())) {
                        String circleCx = parser.getAttributeValue(null, CIRCLE_CX);
                        String circleCy = parser.getAttributeValue(null, CIRCLE_CY);
                        String circleR = parser.getAttributeValue(null, CIRCLE_R);
                        if (TextUtils.isEmpty(circleCx) || TextUtils.isEmpty(circleCy) || TextUtils.isEmpty(circleR) || circleR.equals("0")) {
                            continue;
                        }
                        SvgCircleBean svgCircleBean = createCircle(index, circleCx, circleCy, circleR, getGradient(styleData, gradientData, parser));
                        svgCircleBean.getPath().transform(matrix);
                        if (setPolyTextValue(svgCircleBean, canvas, bitmap)) {
                            svgParserData.add(svgCircleBean);
                            index++;
                        } else {
                            addErrorMessage("circle", parser.getAttributeValue(null, XML_CLASS), svgCircleBean, errorLog);
                        }
                    } else if (XML_ELLIPSE.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String cxValue = parser.getAttributeValue(null, ELLIPSE_CX);
                        String cyValue = parser.getAttributeValue(null, ELLIPSE_CY);
                        String rxValue = parser.getAttributeValue(null, ELLIPSE_RX);
                        String ryValue = parser.getAttributeValue(null, ELLIPSE_RY);
                        if (TextUtils.isEmpty(cxValue) || TextUtils.isEmpty(cyValue) || TextUtils.isEmpty(rxValue) || TextUtils.isEmpty(ryValue)) {
                            continue;
                        }
                        BaseGradient baseGradient = getGradient(styleData, gradientData, parser);
                        SvgEllipseBean svgEllipseBean = createEllipseBean(index, cxValue, cyValue, rxValue, ryValue, baseGradient);
                        SvgBaseBean svgCircleBean = svgEllipseBean;
                        //transform
                        String transform = parser.getAttributeValue(null, TRANSFORM);
                        if (transform != null) {
                            svgCircleBean = createPath(index, baseGradient, ellipseToPath(getMatrix(transform), svgEllipseBean));
                        }
                        svgCircleBean.getPath().transform(matrix);

                        if (setPolyTextValue(svgCircleBean, canvas, bitmap)) {
                            svgParserData.add(svgCircleBean);
                            index++;
                        } else {
                            addErrorMessage("ellipse", parser.getAttributeValue(null, XML_CLASS), svgCircleBean, errorLog);
                        }
                    } else if (XML_RECT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String cxValue = parser.getAttributeValue(null, RECT_CX);
                        String cyValue = parser.getAttributeValue(null, RECT_CY);
                        String widthValue = parser.getAttributeValue(null, RECT_WIDTH);
                        String heightValue = parser.getAttributeValue(null, RECT_HEIGHT);
                        if (TextUtils.isEmpty(widthValue) || TextUtils.isEmpty(heightValue)) {
                            continue;
                        }
                        cxValue = TextUtils.isEmpty(cxValue) ? "0" : cxValue;
                        cyValue = TextUtils.isEmpty(cyValue) ? "0" : cyValue;
                        float x = Float.valueOf(cxValue);
                        float y = Float.valueOf(cyValue);
                        float width = Float.valueOf(widthValue);
                        float height = Float.valueOf(heightValue);
                        float[] points = new float[]{x, y, x + width, y, x + width, y + height, x, y + height};
                        BaseGradient baseGradient = getGradient(styleData, gradientData, parser);
                        String transform = parser.getAttributeValue(null, TRANSFORM);
                        if (!TextUtils.isEmpty(transform)) {
                            Matrix pointsMatrix = getMatrix(transform);
                            pointsMatrix.mapPoints(points);
                        }
                        // Here the corners themselves are fitted before the polygon is built, so
                        // the bean's points and its path both match the other fitted shapes.
                        matrix.mapPoints(points);
                        SvgPolygonBean svgRectBean = createSvgPolygonBean(index, baseGradient, points);
                        if (setPolyTextValue(svgRectBean, canvas, bitmap)) {
                            svgParserData.add(svgRectBean);
                            index++;
                        } else {
                            addErrorMessage("rect", parser.getAttributeValue(null, XML_CLASS), svgRectBean, errorLog);
                        }
                    } else if (XML_LINEAR_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String id = parser.getAttributeValue(null, XML_ID);
                        if (!TextUtils.isEmpty(id)) {
                            gradientData.put(id, createLinearGradient(parser, matrix));
                        }
                    } else if (XML_RADIAL_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String id = parser.getAttributeValue(null, XML_ID);
                        if (!TextUtils.isEmpty(id)) {
                            gradientData.put(id, createRadialGradient(parser, matrix));
                        }
                    } else if ("svg".equals(parser.getName().toLowerCase())) {
                        float[] boxSize = parserSvgBoxSize(parser);
                        if (boxSize != null) {
                            // The bitmap takes the box size truncated to int. Its absolute size
                            // matters little, because calPolyTextCenter rescales each shape to
                            // half of it. RGB_565 has no alpha channel, and the label search
                            // compares pixels against the red fill only.
                            bitmap = Bitmap.createBitmap((int) boxSize[0], (int) boxSize[1], Bitmap.Config.RGB_565);
                            canvas = new Canvas(bitmap);
                            // Fitting is skipped when either target size is the Float.MIN_VALUE
                            // sentinel. The bitmap is still created, so label centers can be found
                            // in document coordinates.
                            if (targetWidth != Float.MIN_VALUE && targetHeight != Float.MIN_VALUE) {
                                MatrixUtils.setAdapterMatrix(matrix, boxSize, targetWidth, targetHeight);
                            }
                        }
                    }
                }
            }
            // The scratch bitmap is released once all elements have been read, since only
            // coordinates taken from it are stored on the beans.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } finally {
            inputStream.close();
        }
        return svgParserData;
    }

    /**
     * Fits shapes as parserSvg does but skips the label search. No bitmap is needed, and every
     * polygon, path, circle, ellipse and rect that parses is added.
     */
    public static List<SvgBaseBean> parserSvgNoText(
            final InputStream inputStream,
            final float targetWidth,
            final float targetHeight,
            List<String> errorLog
    ) throws Exception {
        List<SvgBaseBean> svgParserData = new ArrayList<>();
        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            Map<String, SvgStyle> styleData = null;
            Map<String, BaseGradient> gradientData = new Hashtable<>();
            int index = 0;
            Matrix matrix = new Matrix();
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (XML_STYLE.equals(parser.getName().toLowerCase())) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            String text = parser.getText();
                            styleData = TextUtils.isEmpty(text) ? new Hashtable<String, SvgStyle>() : parserStyleText(text);
                        }
                    } else if (XML_POLYGON.equals(parser.getName().toLowerCase())) {
                        float[] points = parserPoint(matrix, parser.getAttributeValue(null, XML_POINTS));
                        if (points == null) {
                            continue;
                        }
                        SvgPolygonBean svgPolygonBean = createSvgPolygonBean(index, getGradient(styleData, gradientData, parser), points);
                        svgParserData.add(svgPolygonBean);
                        index++;

                    } else if (XML_POLYLINE.equals(parser.getName().toLowerCase())) {
                        float[] points = parserPoint(matrix, parser.getAttributeValue(null, XML_POINTS));
                        if (points == null) {
                            continue;
                        }
                        SvgPolyLineBean svgPolyLineBean = createSvgPolyLineBean(index, getGradient(styleData, gradientData, parser), points);
                    } else if (XML_LINE.equals(parser.getName().toLowerCase())) {
                        String x1Value = parser.getAttributeValue(null, LINE_X1);
                        String y1Value = parser.getAttributeValue(null, LINE_Y1);
                        String x2Value = parser.getAttributeValue(null, LINE_X2);
                        String y2Value = parser.getAttributeValue(null, LINE_Y2);
                        if (TextUtils.isEmpty(x1Value) || TextUtils.isEmpty(y1Value) || TextUtils.isEmpty(x2Value) || TextUtils.isEmpty(y2Value)) {
                            continue;
                        }
                        SvgLineBean svgLineBean = createSvgLineBean(index, x1Value, y1Value, x2Value, y2Value, getGradient(styleData, gradientData, parser));
                    } else if (XML_PATH.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String pathData = parser.getAttributeValue(null, XML_D);
                        if (TextUtils.isEmpty(pathData)) {
                            continue;
                        }
                        List<PathBean> pathBeans = parserPath(pathData);
                        SvgPathBean svgPathBean = createPath(index, getGradient(styleData, gradientData, parser), pathBeans);
                        svgPathBean.getPath().transform(matrix);
                        svgParserData.add(svgPathBean);
                        index++;
                    } else if (XML_CIRCLE.equals(parser.getName().toLowerCase())) {
                        String circleCx = parser.getAttributeValue(null, CIRCLE_CX);
                        String circleCy = parser.getAttributeValue(null, CIRCLE_CY);
                        String circleR = parser.getAttributeValue(null, CIRCLE_R);
                        if (TextUtils.isEmpty(circleCx) || TextUtils.isEmpty(circleCy) || TextUtils.isEmpty(circleR) || circleR.equals("0")) {
                            continue;
                        }
                        SvgCircleBean svgCircleBean = createCircle(index, circleCx, circleCy, circleR, getGradient(styleData, gradientData, parser));
                        svgCircleBean.getPath().transform(matrix);
                        svgParserData.add(svgCircleBean);
                        index++;
                    } else if (XML_ELLIPSE.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String cxValue = parser.getAttributeValue(null, ELLIPSE_CX);
                        String cyValue = parser.getAttributeValue(null, ELLIPSE_CY);
                        String rxValue = parser.getAttributeValue(null, ELLIPSE_RX);
                        String ryValue = parser.getAttributeValue(null, ELLIPSE_RY);
                        if (TextUtils.isEmpty(cxValue) || TextUtils.isEmpty(cyValue) || TextUtils.isEmpty(rxValue) || TextUtils.isEmpty(ryValue)) {
                            continue;
                        }
                        BaseGradient baseGradient = getGradient(styleData, gradientData, parser);
                        SvgEllipseBean svgEllipseBean = createEllipseBean(index, cxValue, cyValue, rxValue, ryValue, baseGradient);
                        SvgBaseBean svgCircleBean = svgEllipseBean;
                        //transform
                        String transform = parser.getAttributeValue(null, TRANSFORM);
                        if (transform != null) {
                            svgCircleBean = createPath(index, baseGradient, ellipseToPath(getMatrix(transform), svgEllipseBean));
                        }
                        svgCircleBean.getPath().transform(matrix);
                        svgParserData.add(svgCircleBean);
                        index++;
                    } else if (XML_RECT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String cxValue = parser.getAttributeValue(null, RECT_CX);
                        String cyValue = parser.getAttributeValue(null, RECT_CY);
                        String widthValue = parser.getAttributeValue(null, RECT_WIDTH);
                        String heightValue = parser.getAttributeValue(null, RECT_HEIGHT);
                        if (TextUtils.isEmpty(widthValue) || TextUtils.isEmpty(heightValue)) {
                            continue;
                        }
                        cxValue = TextUtils.isEmpty(cxValue) ? "0" : cxValue;
                        cyValue = TextUtils.isEmpty(cyValue) ? "0" : cyValue;
                        float x = Float.valueOf(cxValue);
                        float y = Float.valueOf(cyValue);
                        float width = Float.valueOf(widthValue);
                        float height = Float.valueOf(heightValue);
                        float[] points = new float[]{x, y, x + width, y, x + width, y + height, x, y + height};
                        BaseGradient baseGradient = getGradient(styleData, gradientData, parser);
                        String transform = parser.getAttributeValue(null, TRANSFORM);
                        if (!TextUtils.isEmpty(transform)) {
                            Matrix pointsMatrix = getMatrix(transform);
                            pointsMatrix.mapPoints(points);
                        }
                        // The corners are fitted before the bean is built, as in parserSvg, so the
                        // points and the path agree.
                        matrix.mapPoints(points);
                        SvgPolygonBean svgRectBean = createSvgPolygonBean(index, baseGradient, points);
                        svgParserData.add(svgRectBean);
                        index++;

                    } else if (XML_LINEAR_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String id = parser.getAttributeValue(null, XML_ID);
                        if (!TextUtils.isEmpty(id)) {
                            gradientData.put(id, createLinearGradient(parser, matrix));
                        }
                    } else if (XML_RADIAL_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                        String id = parser.getAttributeValue(null, XML_ID);
                        if (!TextUtils.isEmpty(id)) {
                            gradientData.put(id, createRadialGradient(parser, matrix));
                        }
                    } else if ("svg".equals(parser.getName().toLowerCase())) {
                        float[] boxSize = parserSvgBoxSize(parser);
                        if (boxSize != null) {
                            if (targetWidth != Float.MIN_VALUE && targetHeight != Float.MIN_VALUE) {
                                MatrixUtils.setAdapterMatrix(matrix, boxSize, targetWidth, targetHeight);
                            }
                        }
                    }
                }
            }

        } finally {
            inputStream.close();
        }
        return svgParserData;
    }

    /**
     * Passes a null error log, so shapes without a label center are dropped without a record.
     */
    public static List<SvgBaseBean> parserSvg(
            final InputStream inputStream,
            final float targetWidth,
            final float targetHeight
    ) throws Exception {
        return parserSvg(inputStream, targetWidth, targetHeight, null);
    }

    /**
     * Each entry holds the class, the element kind and the bean's parser points, separated by two
     * spaces, for example "st3  polygon  [1.0, 2.0, ...]  ". A missing class prints as null.
     * Nothing happens when errorLog is null.
     */
    private static void addErrorMessage(
            String svgType,
            String className,
            SvgBaseBean svgBaseBean,
            List<String> errorLog
    ) {
        if (errorLog != null) {
            errorLog.add(className +
                            "  " + svgType +
                            "  " + Arrays.toString(svgBaseBean.getSvgParserPoints()) +
                            "  "
            );
        }
    }

    /**
     * 0.5522848 is the usual factor for drawing a quarter ellipse with one cubic Bézier curve:
     * each control point sits that fraction of the radius away from its end point, along the
     * tangent. Every coordinate is passed through the given matrix before it is stored.
     */
    public static List<PathBean> ellipseToPath(Matrix matrix, SvgEllipseBean svgEllipseBean) {
        float magic_length = 0.5522848f;
        float cx = svgEllipseBean.getCPointF().x;
        float cy = svgEllipseBean.getCPointF().y;
        float rx = svgEllipseBean.getRPointF().x;
        float ry = svgEllipseBean.getRPointF().y;
        float startX = cx - rx;
        float startY = cy - ry;
        float endX = cx + rx;
        float endY = cy + ry;
        float controlOffsetX = magic_length * rx;
        float controlOffsetY = magic_length * ry;
        List<PathBean> pathBeans = new LinkedList<>();

        // The path starts at the top point, and four curves run clockwise in screen coordinates
        // through right, bottom and left back to the top. For cx=0, cy=0, rx=10, ry=5, the first
        // curve goes from (0,-5) with controls (5.52,-5) and (10,-2.76) to (10,0).
        pathBeans.add(getPathBean(matrix, "M", cx, startY));
        pathBeans.add(getPathBean(matrix, "C", cx + controlOffsetX, startY, endX, cy - controlOffsetY, endX, cy));
        pathBeans.add(getPathBean(matrix, "C", endX, cy + controlOffsetY, cx + controlOffsetX, endY, cx, endY));
        pathBeans.add(getPathBean(matrix, "C", cx - controlOffsetX, endY, startX, cy + controlOffsetY, startX, cy));
        pathBeans.add(getPathBean(matrix, "C", startX, cy - controlOffsetY, cx - controlOffsetX, startY, cx, startY));
        // The closing segment has no coordinates, so getPathBean returns it with an empty point
        // list.
        pathBeans.add(getPathBean(matrix, "Z"));
        return pathBeans;
    }

    /**
     * Maps the coordinate array in place through the matrix, then pairs the values into PointFs.
     * The varargs array is created fresh for each call, so no caller's data changes. An odd
     * trailing value would be dropped by the length >> 1 bound.
     */
    private static PathBean getPathBean(Matrix matrix, String sv, float... srcArray) {
        PathBean pathBean = new PathBean();
        List<PointF> pointFS = new LinkedList<>();
        pathBean.flag = sv;
        pathBean.pointFs = pointFS;
        matrix.mapPoints(srcArray);
        for (int i = 0; i < srcArray.length >> 1; i++) {
            PointF pointF = new PointF();
            pointF.x = srcArray[i * 2];
            pointF.y = srcArray[i * 2 + 1];
            pointFS.add(pointF);
        }
        return pathBean;
    }


    /**
     * Each string must be a plain decimal number because Float.valueOf throws on anything else.
     * The parse loops skip empty values before calling this.
     */
    public static SvgLineBean createSvgLineBean(int index, String x1Value, String y1Value, String x2Value, String y2Value, BaseGradient gradient) {
        SvgLineBean svgLineBean = new SvgLineBean();
        svgLineBean.setSvgType("xl");
        svgLineBean.setLineValue(Float.valueOf(x1Value), Float.valueOf(y1Value), Float.valueOf(x2Value), Float.valueOf(y2Value));
        svgLineBean.setBaseGradient(gradient);
        svgLineBean.setPosition(index);
        return svgLineBean;
    }

    /**
     * Parses all four strings with Float.valueOf, so each must be a plain number; x and y are not
     * defaulted here.
     */
    public static SvgRectBean createRectBean(int index, String cxValue, String cyValue, String widthValue, String heightValue, BaseGradient gradient) {
        SvgRectBean svgRectBean = new SvgRectBean();
        svgRectBean.setSvgType("xr");
        svgRectBean.setRectValue(Float.valueOf(cxValue), Float.valueOf(cyValue), Float.valueOf(widthValue), Float.valueOf(heightValue));
        svgRectBean.setBaseGradient(gradient);
        svgRectBean.setPosition(index);
        return svgRectBean;
    }

    public static SvgEllipseBean createEllipseBean(int index, String cxValue, String cyValue, String rxValue, String ryValue, BaseGradient gradient) {
        SvgEllipseBean svgEllipseBean = new SvgEllipseBean();
        svgEllipseBean.setSvgType("xe");
        svgEllipseBean.setEllipseValue(Float.valueOf(cxValue), Float.valueOf(cyValue), Float.valueOf(rxValue), Float.valueOf(ryValue));
        svgEllipseBean.setBaseGradient(gradient);
        svgEllipseBean.setPosition(index);
        return svgEllipseBean;
    }

    /**
     * Stores the flat x,y array, then calls the bean's builders in this order, each on the same
     * array. The array must therefore already be in the coordinates the bean should use.
     */
    public static SvgPolygonBean createSvgPolygonBean(int index, BaseGradient gradient, float[] points) {
        SvgPolygonBean svgPolygonBean = new SvgPolygonBean();
        svgPolygonBean.setSvgType("xpg");
        svgPolygonBean.setBaseGradient(gradient);
        svgPolygonBean.setSvgPoints(points);
        svgPolygonBean.createReactLine(points);
        svgPolygonBean.setPosition(index);
        svgPolygonBean.createPath(points);
        svgPolygonBean.createPointLine(points);
        return svgPolygonBean;
    }

    /**
     * Matches createSvgPolygonBean call for call, differing only in the bean class and its type
     * string.
     */
    public static SvgPolyLineBean createSvgPolyLineBean(int index, BaseGradient gradient, float[] points) {
        SvgPolyLineBean svgPolygonBean = new SvgPolyLineBean();
        svgPolygonBean.setSvgType("xpl");
        svgPolygonBean.setBaseGradient(gradient);
        svgPolygonBean.setSvgPoints(points);
        svgPolygonBean.createReactLine(points);
        svgPolygonBean.setPosition(index);
        svgPolygonBean.createPath(points);
        svgPolygonBean.createPointLine(points);
        return svgPolygonBean;
    }

    /**
     * Reads the endpoint attributes and gradientTransform from the current start tag, then
     * advances the shared parser through the stop children up to the matching end tag. The
     * caller's loop therefore continues after the gradient. x1, y1, x2 and y2 must be present
     * plain numbers, since Float.valueOf throws on null or on values such as "50%".
     */
    public static BaseGradient createLinearGradient(XmlPullParser parser, Matrix matrix) throws IOException, XmlPullParserException {
        String x1Value = parser.getAttributeValue(null, LINEAR_GRADIENT_X1);
        String x2Value = parser.getAttributeValue(null, LINEAR_GRADIENT_X2);
        String y1Value = parser.getAttributeValue(null, LINEAR_GRADIENT_Y1);
        String y2Value = parser.getAttributeValue(null, LINEAR_GRADIENT_Y2);
        Matrix transform = getMatrix(parser.getAttributeValue(null, XML_GRADIENT_TRANSFORM));

        List<Float> offsets = new LinkedList<>();
        List<Integer> colors = new LinkedList<>();
        // nextTag skips whitespace but throws on other text, so the gradient body may contain only
        // elements. Every child start tag adds one offset and one color.
        int type = parser.nextTag();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                // A child that is not a stop element still adds an entry, holding
                // GradientStopBean's field defaults.
                GradientStopBean bean = getGradientColor(parser);
                offsets.add(bean.offset);
                colors.add(bean.color);
            }
            if (type == XmlPullParser.END_TAG) {
                if (XML_LINEAR_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                    break;
                }
            }
            type = parser.nextTag();
        }
        float[] start = new float[]{Float.valueOf(x1Value), Float.valueOf(y1Value)};
        float[] end = new float[]{Float.valueOf(x2Value), Float.valueOf(y2Value)};
        // Endpoints go through gradientTransform first and the document matrix second. For x2=100
        // with gradientTransform translate(10) and a document scale of 2, the end x maps 100 → 110
        // → 220.
        transform.mapPoints(start);
        transform.mapPoints(end);
        matrix.mapPoints(start);
        matrix.mapPoints(end);
        // Offsets and colors are copied in document order. The two arrays have equal length
        // because each child adds to both lists.
        float[] offsetArray = new float[offsets.size()];
        int[] colorsArray = new int[colors.size()];
        for (int i = 0; i < offsets.size(); i++) {
            offsetArray[i] = offsets.get(i);
            colorsArray[i] = colors.get(i);
        }
        return new LinearColor(new PointF(start[0], start[1]), new PointF(end[0], end[1]), offsetArray, colorsArray);
    }

    /**
     * Walks the stop children the same way as createLinearGradient, ending at the radialGradient
     * end tag. cx, cy and r must be present plain numbers.
     */
    public static BaseGradient createRadialGradient(XmlPullParser parser, Matrix matrix) throws IOException, XmlPullParserException {
        String cxValue = parser.getAttributeValue(null, RADIAL_CX);
        String cyValue = parser.getAttributeValue(null, RADIAL_CY);
        String fxValue = parser.getAttributeValue(null, RADIAL_FX);
        String fyValue = parser.getAttributeValue(null, RADIAL_FY);
        String rValue = parser.getAttributeValue(null, RADIAL_R);
        Matrix transform = getMatrix(parser.getAttributeValue(null, XML_GRADIENT_TRANSFORM));

        List<Float> offsets = new LinkedList<>();
        List<Integer> colors = new LinkedList<>();
        int type = parser.nextTag();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                GradientStopBean bean = getGradientColor(parser);
                offsets.add(bean.offset);
                colors.add(bean.color);
            }
            if (type == XmlPullParser.END_TAG) {
                if (XML_RADIAL_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                    break;
                }
            }
            type = parser.nextTag();
        }

        float[] center = new float[]{Float.valueOf(cxValue), Float.valueOf(cyValue)};
        transform.mapPoints(center);
        matrix.mapPoints(center);
        // The focal point stays null unless both fx and fy are given; either one alone is ignored.
        PointF focal = null;
        if (!TextUtils.isEmpty(fxValue) && !TextUtils.isEmpty(fyValue)) {
            float[] focalFloat = new float[]{Float.valueOf(fxValue), Float.valueOf(fyValue)};
            transform.mapPoints(focalFloat);
            matrix.mapPoints(focalFloat);
            focal = new PointF(focalFloat[0], focalFloat[1]);
        }

        float[] offsetArray = new float[offsets.size()];
        int[] colorsArray = new int[colors.size()];
        for (int i = 0; i < offsets.size(); i++) {
            offsetArray[i] = offsets.get(i);
            colorsArray[i] = colors.get(i);
        }

        return new RadialColor(new PointF(center[0], center[1]), focal, Float.valueOf(rValue), offsetArray, colorsArray);
    }

    /**
     * Builds one matrix from an SVG transform list; null or empty input gives the identity. Each
     * entry is pre-concatenated, so later entries act on points first, as in SVG. For
     * "translate(10 0) scale(2)", the point (1,1) is first scaled to (2,2) and then moved to
     * (12,2).
     */
    public static Matrix getMatrix(final String transformData) {
        Matrix matrix = new Matrix();
        if (!TextUtils.isEmpty(transformData)) {
            // The list is split on ")" and the ")" is added back to each piece, so the indexOf
            // calls below always find both brackets. The name before "(", trimmed of the spaces
            // that separate the list's entries, must equal a case label, and unknown names are
            // ignored. Parameters are split on single spaces only,
            // so each one must be a bare number once trimmed.
            String[] transform = transformData.split("\\)");
            if (transform.length > 0) {
                for (String item : transform) {
                    if (TextUtils.isEmpty(item.trim())) {
                        continue;
                    }
                    item = item + ")";
                    String fuc = item.substring(0, item.indexOf("(")).trim();
                    if (TextUtils.isEmpty(fuc)) {
                        continue;
                    }
                    String para = item.substring(item.indexOf("(") + 1, item.indexOf(")"));
                    if (TextUtils.isEmpty(para)) {
                        continue;
                    }
                    String[] paras = para.split(" ");
                    if (paras.length > 0) {
                        switch (fuc) {
                            // setValues replaces everything built so far, so a matrix() entry
                            // keeps only the entries written after it.
                            case XML_GRADIENT_TRANSFORM_MATRIX:
                                setMatrixValue(matrix, paras);
                                break;
                            // Each of these cases writes an error-level log line through LogUtils
                            // every time before applying its step.
                            case XML_GRADIENT_TRANSFORM_SKEWX:
                                LogUtils.err(XML_GRADIENT_TRANSFORM_SKEWX, "需要验证");
                                setSkewXValue(matrix, paras);
                                break;
                            case XML_GRADIENT_TRANSFORM_SKEWY:
                                LogUtils.err(XML_GRADIENT_TRANSFORM_SKEWY, "需要验证");
                                setSkewYValue(matrix, paras);
                                break;
                            case XML_GRADIENT_TRANSFORM_SCALE:
                                LogUtils.err(XML_GRADIENT_TRANSFORM_SCALE, "需要验证");
                                setScaleValue(matrix, paras);
                                break;
                            case XML_GRADIENT_TRANSFORM_ROTATE:
                                LogUtils.err(XML_GRADIENT_TRANSFORM_ROTATE, "需要验证");
                                setRotateValue(matrix, paras);
                                break;
                            case XML_GRADIENT_TRANSFORM_TRANSLATE:
                                LogUtils.err(XML_GRADIENT_TRANSFORM_TRANSLATE, "需要验证");
                                setTranslateValue(matrix, paras);
                                break;
                        }
                    }
                }

            }
        }
        return matrix;
    }


    /**
     * SVG skew angles are in degrees, and their tangent becomes the shear factor. skewY(45) gives
     * tan 45° = 1 and maps (x, y) to (x, y + x).
     */
    private static void setSkewYValue(Matrix matrix, String[] data) {
        float tan = (float) Math.tan(Math.toRadians(Float.valueOf(data[0].trim())));
        matrix.preSkew(0, tan);
    }

    /**
     * skewX(45) gives a factor of 1 and maps (x, y) to (x + y, y).
     */
    private static void setSkewXValue(Matrix matrix, String[] data) {
        float tan = (float) Math.tan(Math.toRadians(Float.valueOf(data[0].trim())));
        matrix.preSkew(tan, 0);
    }

    /**
     * One value rotates about the origin; three values rotate about (cx, cy). For example,
     * rotate(90 50 50) moves (60,50) to (50,60).
     */
    private static void setRotateValue(Matrix matrix, String[] data) {
        if (data.length == 1) {
            matrix.preRotate(Float.valueOf(data[0].trim()));
        } else {
            if (data.length == 2) {
                LogUtils.err("Invalid transform list: ", Arrays.toString(data));
            }
            matrix.preRotate(Float.valueOf(data[0].trim()), Float.valueOf(data[1].trim()), Float.valueOf(data[2].trim()));
        }
    }

    /* 补完矩阵  左上右上 左下右下 默认最后一排
     [ a c e ]
     [ b d f ]
     [ 0 0 1 ]
     */
    private static void setMatrixValue(Matrix matrix, String[] paras) {
        // SVG lists matrix(a b c d e f) column by column, while Android's setValues takes rows, so
        // the values are reordered into a c e / b d f / 0 0 1. matrix(1 0 0 1 30 40) becomes a
        // pure translation by (30,40). Fewer than six values leave the matrix untouched.
        if (paras.length > 5) {
            matrix.setValues(new float[]{
                    Float.valueOf(paras[0].trim()),
                    Float.valueOf(paras[2].trim()),
                    Float.valueOf(paras[4].trim()),
                    Float.valueOf(paras[1].trim()),
                    Float.valueOf(paras[3].trim()),
                    Float.valueOf(paras[5].trim()),
                    0,
                    0,
                    1
            });
        }
    }

    /**
     * A single value is the x offset, with y left at 0 as SVG specifies.
     */
    private static void setTranslateValue(Matrix matrix, String[] paras) {
        if (paras.length == 1) {
            matrix.preTranslate(Float.valueOf(paras[0].trim()), 0);
        } else {
            matrix.preTranslate(Float.valueOf(paras[0].trim()), Float.valueOf(paras[1].trim()));
        }
    }

    /**
     * A single value scales both axes equally, so scale(2) doubles x and y.
     */
    private static void setScaleValue(Matrix matrix, String[] paras) {
        if (paras.length == 1) {
            matrix.preScale(Float.valueOf(paras[0].trim()), Float.valueOf(paras[0].trim()));
        } else {
            matrix.preScale(Float.valueOf(paras[0].trim()), Float.valueOf(paras[1].trim()));
        }
    }

    /**
     * Only a stop element fills the bean. Its offset must be a plain number, since "50%" or a
     * missing value makes Float.valueOf throw.
     */
    private static GradientStopBean getGradientColor(XmlPullParser pullParser) {
        GradientStopBean stopBean = new GradientStopBean();
        if (LINEAR_GRADIENT_STOP.equalsIgnoreCase(pullParser.getName().toLowerCase())) {
            stopBean.offset = Float.valueOf(pullParser.getAttributeValue(null, LINEAR_GRADIENT_OFFSET));
            String colorValue = pullParser.getAttributeValue(null, LINEAR_GRADIENT_STYLE);
            if (TextUtils.isEmpty(colorValue)) {
                colorValue = pullParser.getAttributeValue(null, LINEAR_GRADIENT_STOP_COLOR);
            }
            if (!TextUtils.isEmpty(colorValue)) {
                // The first # followed by 3 to 8 hex digits is taken, so
                // "stop-color:#FF8800;stop-opacity:1" gives #FF8800. A 3-digit match is expanded
                // first. Color.parseColor otherwise accepts only 6 or 8 digits, reading 8 as alpha
                // first, and throws IllegalArgumentException for 4, 5 or 7 digits.
                Pattern pattern = Pattern.compile("#[0-9a-fA-F]{3,8}");
                Matcher matcher = pattern.matcher(colorValue);
                if (matcher.find()) {
                    String group = matcher.group(0).trim();
                    if (group.length() == 4) {
                        group = BaseGradient.expandShortColor(group);
                    }
                    stopBean.color = Color.parseColor(group);
                }
            }
        }
        return stopBean;
    }

    /**
     * Chooses the element's paint in this order: a gradient named by its class rule, the rule's
     * solid color, the element's stroke, its fill, then black. Only the fill value is screened for
     * none or empty; a stroke value is passed on as written. Returns null when the rule names a
     * gradient id that is not yet in gradientData.
     */
    public static BaseGradient getGradient(Map<String, SvgStyle> styleData, Map<String, BaseGradient> gradientData, XmlPullParser parser) {
        BaseGradient baseGradient = null;
        String classId = parser.getAttributeValue(null, XML_CLASS);
        // A null styleData, meaning no style element has been seen, behaves the same as a missing
        // rule.
        SvgStyle svgStyle = styleData != null ? styleData.get(classId) : null;
        String color = COLOR_BLACK;

        // For class="st1" with the rule ".st1{fill:#00FF00}", the else branch yields
        // BaseGradient("#00FF00"). For an element with no class, no stroke and fill="none", black
        // is used.
        if (TextUtils.isEmpty(classId) || svgStyle == null) {
            color = parser.getAttributeValue(null, XML_STROKE);
            if (TextUtils.isEmpty(color)) {
                color = parser.getAttributeValue(null, XML_FILL);
                if (TextUtils.isEmpty(color) || COLOR_NONE.equalsIgnoreCase(color)) {
                    color = COLOR_BLACK;
                }
            }
            baseGradient = new BaseGradient(color);
        } else {
            if (!TextUtils.isEmpty(svgStyle.id)) {
                baseGradient = gradientData.get(svgStyle.id);
            } else {
                if (!TextUtils.isEmpty(svgStyle.color)) {
                    color = svgStyle.color;
                } else {
                    color = parser.getAttributeValue(null, XML_STROKE);
                    if (TextUtils.isEmpty(color)) {
                        color = parser.getAttributeValue(null, XML_FILL);
                        if (TextUtils.isEmpty(color) || COLOR_NONE.equalsIgnoreCase(color)) {
                            color = COLOR_BLACK;
                        }
                    }
                }
                baseGradient = new BaseGradient(color);
            }
        }
        return baseGradient;
    }

    /**
     * Runs the raster search and, on success, stores the center point and the usable label width
     * on the bean. Returning false leaves the bean unchanged.
     */
    private static boolean setPolyTextValue(SvgBaseBean baseBean, Canvas canvas, Bitmap bitmap) {
        float[] polyTextCenter = getPolyTextCenter(canvas, bitmap, baseBean);
        if (polyTextCenter != null) {
            baseBean.createGCenterPoint(new PointF(polyTextCenter[0], polyTextCenter[1]));
            baseBean.setTextMaxWidth(polyTextCenter[2]);
            return true;
        }
        return false;
    }
    /**
     * Square search like getTextCenter, but on integer rects that grow by 2 pixels per step, so
     * every side is even. Each center starts 2 wider than the best square found so far. Returns
     * {centerX, centerY, side}, or null when no square is found.
     */
    private static int[] getPaintTextCenter(Path path, Bitmap map, int color) {
        RectF pathProperty = new RectF();
        path.computeBounds(pathProperty, false);
        // The scan window is the path's bounds clamped to the bitmap, so the outer loops never
        // sample pixels outside the bitmap.
        int left = (int) pathProperty.left < 0 ? 0 : (int) pathProperty.left;
        int top = (int) pathProperty.top < 0 ? 0 : (int) pathProperty.top;
        int right = (int) pathProperty.right > map.getWidth() ? (int) map.getWidth() : (int) pathProperty.right;
        int bottom = (int) pathProperty.bottom > map.getHeight() ? (int) map.getHeight() : (int) pathProperty.bottom;
        Rect bestRect = new Rect();
        Rect temRect = new Rect();
        int moveX = 0;
        int moveY = 0;

        for (int i = left; i < right; i++) {
            for (int j = top; j < bottom; j++) {
                if (inside(map, i, j, color)) {
                    int topSpreadSize = bestRect.width() + 2;
                    while (topSpreadSize / 2 <= i && topSpreadSize / 2 <= j && topSpreadSize / 2 + i <= map.getWidth() && topSpreadSize / 2 + j < map.getHeight()) {
                        temRect.set(i - topSpreadSize / 2, j - topSpreadSize / 2, i + topSpreadSize / 2, j + topSpreadSize / 2);
                        boolean isInside = true;
                        for (int p = temRect.left; p < temRect.right; p++) {
                            isInside = inside(map, p, temRect.top, color);
                            if (isInside) {
                                isInside = inside(map, p, temRect.bottom, color);
                            }
                            if (!isInside) {
                                break;
                            }
                        }
                        if (isInside) {
                            for (int p = temRect.top; p < temRect.bottom; p++) {
                                isInside = inside(map, temRect.left, p, color);
                                if (isInside) {
                                    isInside = inside(map, temRect.right, p, color);
                                }
                                if (!isInside) {
                                    break;
                                }
                            }
                        }

                        if (isInside && secondaryCheckPaint(map, color, temRect)) {
                            bestRect.set(temRect);
                            moveX = i;
                            moveY = j;
                        } else {
                            break;
                        }
                        topSpreadSize += 2;
                    }
                }
            }
        }

        // Uses the same no-result rule as getTextCenter: a zero coordinate or a zero-width best
        // square yields null.
        if (moveX == 0 || moveY == 0 || bestRect.width() == 0) {
            return null;
        }
        return new int[]{moveX, moveY, bestRect.width()};
    }

    /**
     * Draws the shape scaled into the middle of the scratch bitmap, finds the widest square of
     * solid red there, and maps that square's center and side back into the shape's own
     * coordinates.
     */
    private static float[] calPolyTextCenter(Canvas canvas, Bitmap bitmap, SvgBaseBean baseBean) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        Matrix matrix = new Matrix();

        RectF pathRect = new RectF();
        Path cacheMax = new Path();

        float bitmapCenterX = bitmap.getWidth() / 2f;
        float bitmapCenterY = bitmap.getHeight() / 2f;
        baseBean.getPath().computeBounds(pathRect, false);
        // The shape is fitted to half the bitmap. For an 800×600 bitmap and path bounds of 100×50
        // centered at (300,200), scaleLevel = 0.5 × min(8, 12) = 4. The path is moved so its
        // center sits at (400,300), then scaled by 4 about that point, so it fills 400×200 pixels.
        float scaleLevel = Math.min(bitmap.getWidth() / pathRect.width(), bitmap.getHeight() / pathRect.height());
        scaleLevel *= 0.5F;
        matrix.setTranslate(-pathRect.centerX() + bitmapCenterX, -pathRect.centerY() + bitmapCenterY);
        matrix.postScale(scaleLevel, scaleLevel, bitmapCenterX, bitmapCenterY);
        baseBean.getPath().transform(matrix, cacheMax);
        // CLEAR wipes the previous shape, because one bitmap is reused for every element. Only
        // pixels that read back exactly as Color.RED count as inside, so blended anti-aliased edge
        // pixels are excluded.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawPath(cacheMax, paint);
        float[] floats = getTextCenter(cacheMax, bitmap, Color.RED);
        if (floats == null) {
            return null;
        }
        // This is the inverse of the drawing transform: undo the scale about the bitmap center,
        // then shift back. With the numbers above, a square centered at (400,300) maps back to
        // (300,200).
        float scaleL = 1 / scaleLevel;
        matrix.setScale(scaleL, scaleL, bitmapCenterX, bitmapCenterY);
        matrix.postTranslate(pathRect.centerX() - bitmapCenterX, pathRect.centerY() - bitmapCenterY);

        float[] dsf = new float[2];
        matrix.mapPoints(dsf, new float[]{floats[0], floats[1]});
        // The side shrinks by the same factor the drawing enlarged it, so 80 pixels becomes 20
        // units.
        floats[2] /= scaleLevel;
        // The mapped center must still test inside the original path, as decided by
        // CalculationUtils.pointInPath.
        if (!CalculationUtils.pointInPath(baseBean.getPath(), dsf[0], dsf[1])) {
            return null;
        } else {
            // A side below TEXT_MIN_SIZE counts as no room for a label.
            if (floats[2] < TEXT_MIN_SIZE) {
                return null;
            } else {
                return new float[]{(float) dsf[0], (float) dsf[1], floats[2]};
            }
        }
    }

    /**
     * Takes the same steps as calPolyTextCenter, except that it accepts any side of at least 1
     * instead of TEXT_MIN_SIZE.
     */
    public static float[] getPaintTextCenter(Canvas canvas, Bitmap bitmap, SvgBaseBean baseBean) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        Matrix matrix = new Matrix();

        RectF pathRect = new RectF();
        Path cacheMax = new Path();

        float bitmapCenterX = bitmap.getWidth() / 2f;
        float bitmapCenterY = bitmap.getHeight() / 2f;
        baseBean.getPath().computeBounds(pathRect, false);
        float scaleLevel = Math.min(bitmap.getWidth() / pathRect.width(), bitmap.getHeight() / pathRect.height());
        scaleLevel *= 0.5F;
        matrix.setTranslate(-pathRect.centerX() + bitmapCenterX, -pathRect.centerY() + bitmapCenterY);
        matrix.postScale(scaleLevel, scaleLevel, bitmapCenterX, bitmapCenterY);
        baseBean.getPath().transform(matrix, cacheMax);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawPath(cacheMax, paint);
        float[] floats = getTextCenter(cacheMax, bitmap, Color.RED);
        if (floats == null) {
            return null;
        }
        float scaleL = 1 / scaleLevel;
        matrix.setScale(scaleL, scaleL, bitmapCenterX, bitmapCenterY);
        matrix.postTranslate(pathRect.centerX() - bitmapCenterX, pathRect.centerY() - bitmapCenterY);

        float[] dsf = new float[2];
        matrix.mapPoints(dsf, new float[]{floats[0], floats[1]});
        floats[2] /= scaleLevel;
        if (!CalculationUtils.pointInPath(baseBean.getPath(), dsf[0], dsf[1])) {
            return null;
        } else {
            if (floats[2] < 1) {
                return null;
            } else {
                return new float[]{(float) dsf[0], (float) dsf[1], floats[2]};
            }
        }
    }

    /**
     * Entry point used by setPolyTextValue; it delegates to calPolyTextCenter.
     */
    public static float[] getPolyTextCenter(Canvas canvas, Bitmap bitmap, SvgBaseBean baseBean) {
        return calPolyTextCenter(canvas, bitmap, baseBean);
    }

    /**
     * @param svgSize SVG基础图大小
     * @param polygon SVG 多边形数据
     */
    public static List<PointF> getDotTextPointF(float[] svgSize, List<SvgBaseBean> polygon, boolean mustRightPlace) {
        // Flattens the parser points of every bean that has more than two coordinates and whose
        // default color matches neither GameConstants color, then pairs them into dots numbered in
        // that order. The returned labels line up index for index with those dots.
        List<Float> points = new ArrayList<>();
        for (SvgBaseBean baseBeans : polygon) {
            if (baseBeans.getSvgParserPoints().length > 2 &&
                    baseBeans.getBaseGradient().getDefaultColor() != GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR() &&
                    baseBeans.getBaseGradient().getDefaultColor() != GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR_2()
            ) {
                final float[] svgParserPoints = baseBeans.getSvgParserPoints().clone();
                for (float svgParserPoint : svgParserPoints) {
                    points.add(svgParserPoint);
                }
            }
        }

        List<PointF> pointFS = new ArrayList<>();
        for (int i = 0; i < points.size(); i += 2) {
            pointFS.add(new PointF(points.get(i), points.get(i + 1)));
        }
        List<PointF> textPointF = getDotTextPosition(svgSize, pointFS, mustRightPlace);
        // When mustRightPlace is false and any dot found no spot, the list is shorter than the dot
        // list, and null is returned instead of a misaligned list.
        if (textPointF.size() != pointFS.size() && !mustRightPlace) {
            LogUtils.err("getDotTextPointF : textPointF and pointFS size diff", textPointF.size(), pointFS.size());
            textPointF = null;
        }
        return textPointF;
    }

    private static List<PointF> getDotTextPosition(
            float[] svgDataSize,
            List<PointF> pointFS,
            boolean mustRightPlace
    ) {
        float point;
        float textSize;
        // Layout happens in screen pixels. Dots are fitted into a square as wide as the shorter
        // screen side, then scaled about its center by the count-dependent factor from
        // GameConstants.getSvgScale.
        float panelMinWith = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        Matrix matrix = new Matrix();
        MatrixUtils.setAdapterMatrix(
                matrix,
                svgDataSize,
                panelMinWith,
                panelMinWith
        );
        // svgScale is read as value 0 of the fitted matrix before the padding scale is posted, so
        // it reflects only the fit.
        float svgScale = MatrixUtils.getMatrixValue(matrix, 0);
        float svgPadding = GameConstants.INSTANCE.getSvgScale(pointFS.size());
        matrix.postScale(
                svgPadding,
                svgPadding,
                panelMinWith / 2,
                panelMinWith / 2
        );
        // Text and dot sizes shrink by 0.75 per step of GameConstants.getSizeScale, then follow
        // the screen scale. With a size step of 2, svgScale 1.5 and padding 0.9, the text is 40 ×
        // 0.5625 × 1.35 ≈ 30.4 pixels and the dot is 24 × 0.5625 × 1.35 ≈ 18.2 pixels.
        textSize = (float) (40 * Math.pow(0.75, GameConstants.INSTANCE.getSizeScale(pointFS.size())));
        textSize = textSize * svgScale * svgPadding;
        point = (float) (24 * Math.pow(0.75, GameConstants.INSTANCE.getSizeScale(pointFS.size())));
        point = point * svgScale * svgPadding;

        float[] datas = new float[pointFS.size() * 2];
        for (int i = 0; i < pointFS.size(); i++) {
            datas[i * 2] = pointFS.get(i).x;
            datas[i * 2 + 1] = pointFS.get(i).y;
        }
        // The dots are now in panel pixels, the same space in which the text and dot sizes were
        // worked out.
        matrix.mapPoints(datas);
        List<PointF> realPointF = new ArrayList<>();
        for (int i = 0; i < pointFS.size(); i++) {
            realPointF.add(new PointF(datas[i * 2], datas[i * 2 + 1]));
        }
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        RectF pointRectF = new RectF();
        RectF textRectF = new RectF();
        Rect textRect = new Rect();
        // isRule carries each side's outcome into the guard of the next side, and it is reset to
        // true once a dot is finished.
        boolean isRule = true;

        //缓存后自位置
        List<PointF> saveTextPointF = new ArrayList<>();

        // saveTextPointF gets one entry per dot that found a spot, plus a sentinel for each failed
        // dot when mustRightPlace is set. Each entry holds the label's center x and its bottom y,
        // and checkTextAndText assumes entry j holds the text j + 1.
        for (int i = 0; i < realPointF.size(); i++) {
            pointRectF.set(
                    realPointF.get(i).x - point / 2f,
                    realPointF.get(i).y - point / 2f,
                    realPointF.get(i).x + point / 2f,
                    realPointF.get(i).y + point / 2f
            );
            // The label text is the dot's 1-based number, and its measured bounds size every
            // candidate box.
            String text = String.valueOf(i + 1);
            textPaint.getTextBounds(text, 0, text.length(), textRect);
            //右边
            float padding = 3;
            // First side tried: right of the dot, 3 pixels clear of it. The box slides down one
            // pixel at a time, from a full text height above the dot's top to just past its
            // bottom.
            float textCenterX = pointRectF.right + padding + textRect.width() / 2f;
            // tempPadding is the candidate box's top. It starts one text height plus the padding
            // above the dot's top edge.
            int tempPadding = (int) pointRectF.top - (textRect.height()) - (int) padding;
            float newShapePadding = 0;
            while (tempPadding <= pointRectF.bottom + padding) {
                textRectF.set(
                        textCenterX - (textRect.width() / 2f) - newShapePadding,
                        tempPadding - newShapePadding,
                        textCenterX + (textRect.width() / 2f) + newShapePadding,
                        tempPadding + textRect.height() + newShapePadding
                );
                // A spot must clear every other dot first, and then every label placed earlier.
                isRule = checkTextAndPoint(realPointF, textRectF, i, point, padding);
                if (isRule) {
                    isRule = checkTextAndText(saveTextPointF, textRectF, textPaint, newShapePadding);
                }
                if (isRule) {
                    // Stored as center x and bottom y, the form that checkTextAndText rebuilds
                    // boxes from.
                    saveTextPointF.add(new PointF(textCenterX, tempPadding + textRect.height()));
                    break;
                }
                tempPadding += 1;
            }

            //下边
            if (!isRule) {
                // Second side tried: below the dot. The box center slides left one pixel at a
                // time, from the right side until the box has passed the dot's left edge.
                float textTop = pointRectF.bottom + padding;
                textCenterX = (int) pointRectF.right + (textRect.width() / 2) + (int) padding;
                isRule = true;
                while (textCenterX >= pointRectF.left - (textRect.width() / 2f) - padding) {
                    textRectF.set(
                            textCenterX - (textRect.width() / 2f),
                            textTop,
                            textCenterX + (textRect.width() / 2f),
                            textTop + textRect.height()
                    );
                    isRule = checkTextAndPoint(realPointF, textRectF, i, point, padding);
                    if (isRule) {
                        isRule = checkTextAndText(saveTextPointF, textRectF, textPaint, 0);
                    }
                    if (isRule) {
                        saveTextPointF.add(new PointF(textCenterX, textTop + textRect.height()));
                        break;
                    }
                    textCenterX -= 1;
                }
            }

            //左边
            if (!isRule) {
                // Third side tried: left of the dot. The box slides up one pixel at a time, from
                // below the dot's bottom to above its top.
                textCenterX = pointRectF.left - padding - (textRect.width() / 2f);
                tempPadding = (int) pointRectF.bottom + (int) padding;
                isRule = true;
                while (tempPadding >= pointRectF.top - padding - textRect.height()) {
                    textRectF.set(
                            textCenterX - (textRect.width() / 2f),
                            tempPadding,
                            textCenterX + (textRect.width() / 2f),
                            tempPadding + textRect.height()
                    );
                    isRule = checkTextAndPoint(realPointF, textRectF, i, point, padding);
                    if (isRule) {
                        isRule = checkTextAndText(saveTextPointF, textRectF, textPaint, 0);
                    }
                    if (isRule) {
                        saveTextPointF.add(new PointF(textCenterX, tempPadding + textRect.height()));
                        break;
                    }
                    tempPadding -= 1;
                }
            }

            //上边
            if (!isRule) {
                // Last side tried: above the dot. The box center slides right one pixel at a time,
                // from the dot's left side across to its right side.
                float textTop = pointRectF.top - padding - textRect.height();
                textCenterX = (int) pointRectF.left - (textRect.width() / 2) - (int) padding;
                isRule = true;
                while (textCenterX <= pointRectF.right + (textRect.width() / 2f) + padding) {
                    textRectF.set(
                            textCenterX - (textRect.width() / 2f),
                            textTop,
                            textCenterX + (textRect.width() / 2f),
                            textTop + textRect.height()
                    );
                    isRule = checkTextAndPoint(realPointF, textRectF, i, point, padding);
                    if (isRule) {
                        isRule = checkTextAndText(saveTextPointF, textRectF, textPaint, 0);
                    }
                    if (isRule) {
                        saveTextPointF.add(new PointF(textCenterX, textTop + textRect.height()));
                        break;
                    }
                    textCenterX += 1;
                }
            }

            // no free place found around this point
            if (!isRule) {
                LogUtils.err("getDotTextPosition  NO  isRule ", realPointF.size(), i);
                // With mustRightPlace, a Float.MIN_VALUE pair keeps this dot's slot so that
                // indices stay aligned. Otherwise the dot is left out, and getDotTextPointF treats
                // the shorter list as a failure.
                if (mustRightPlace) {
                    saveTextPointF.add(new PointF(Float.MIN_VALUE, Float.MIN_VALUE));
                }
                isRule = true;
            }
        }

        float[] savePoint = new float[saveTextPointF.size() * 2];
        for (int i = 0; i < saveTextPointF.size(); i++) {
            savePoint[i * 2] = saveTextPointF.get(i).x;
            savePoint[i * 2 + 1] = saveTextPointF.get(i).y;
        }
        // Saved positions are mapped back through the inverse of the fitting matrix, so callers
        // get them in document coordinates. Sentinel entries are restored afterwards rather than
        // taking their mapped values.
        Matrix reMatrix = new Matrix();
        matrix.invert(reMatrix);
        reMatrix.mapPoints(savePoint);
        List<PointF> resultPointF = new ArrayList<>();
        for (int i = 0; i < saveTextPointF.size(); i++) {
            if (saveTextPointF.get(i).x == Float.MIN_VALUE && saveTextPointF.get(i).y == Float.MIN_VALUE && mustRightPlace) {
                resultPointF.add(new PointF(Float.MIN_VALUE, Float.MIN_VALUE));
            } else {
                resultPointF.add(new PointF(savePoint[i * 2], savePoint[i * 2 + 1]));
            }
        }
        return resultPointF;
    }

    /**
     * Rebuilds each placed label's box from its saved center x and bottom y, widened by padding on
     * every side. The candidate is rejected if it touches any of these boxes. The text for entry j
     * is taken to be j + 1.
     */
    private static boolean checkTextAndText(List<PointF> saveTextPointF, RectF textRectF, TextPaint textPaint, float padding) {
        RectF textLocalRectF = new RectF();
        for (int j = 0; j < saveTextPointF.size(); j++) {
            Rect textRect = new Rect();
            String textString = String.valueOf(j + 1);
            textPaint.getTextBounds(textString, 0, textString.length(), textRect);
            textLocalRectF.set(
                    saveTextPointF.get(j).x - (textRect.width() / 2f) - padding,
                    (saveTextPointF.get(j).y - textRect.height()) - padding,
                    saveTextPointF.get(j).x + (textRect.width() / 2f) + padding,
                    saveTextPointF.get(j).y + padding
            );
            if (isRelatedRectF(textRectF, textLocalRectF)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every dot except dot i is treated as a square of side offset + padding, centered on the dot.
     * With a dot size of 18 and padding of 3, that square is 21 pixels wide.
     */
    private static boolean checkTextAndPoint(List<PointF> realPointF, RectF textRectF, int i, float offset, float padding) {
        RectF localPointRectF = new RectF();
        float pointSize = offset + padding;
        for (int j = 0; j < realPointF.size(); j++) {
            if (i == j) {
                continue;
            }
            localPointRectF.set(
                    realPointF.get(j).x - pointSize / 2f,
                    realPointF.get(j).y - pointSize / 2f,
                    realPointF.get(j).x + pointSize / 2f,
                    realPointF.get(j).y + pointSize / 2f
            );
            if (isRelatedRectF(textRectF, localPointRectF)) {
                return false;
            }
        }
        return true;
    }

    /**
     * RectF.intersect returns true when the two rects overlap, and in that case it shrinks rectF1
     * to the overlap. Callers reset their candidate rect with set before each new check.
     */
    private static boolean isRelatedRectF(RectF rectF1, RectF rectF2) {
        return rectF1.intersect(rectF2) || rectF1.contains(rectF2) || rectF1.contains(rectF2);
    }

    /**
     * Full interior scan after the border test. It returns false at the first pixel that is not
     * the target color; the right and bottom edges are excluded.
     */
    private static boolean secondaryCheckPaint(Bitmap inMap, int color, Rect checkedRect) {
        boolean isInside = true;
        for (int checkPX = checkedRect.left; checkPX < checkedRect.right; checkPX++) {
            for (int checkPY = checkedRect.top; checkPY < checkedRect.bottom; checkPY++) {
                isInside = inside(inMap, checkPX, checkPY, color);
                if (!isInside) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Brute-force search for the largest square of the target color. Every target-color pixel
     * inside the clamped bounds is tried as a center, and the square around it grows by one pixel
     * per step while its border, and then its whole interior, stay the target color. Each center
     * starts at one more than the best width so far, so only larger squares replace the best.
     * Returns {centerX, centerY, side} in bitmap pixels.
     */
    private static float[] getTextCenter(Path path, Bitmap map, int color) {
        RectF pathProperty = new RectF();
        path.computeBounds(pathProperty, false);
        int left = (int) pathProperty.left < 0 ? 0 : (int) pathProperty.left;
        int top = (int) pathProperty.top < 0 ? 0 : (int) pathProperty.top;
        int right = (int) pathProperty.right > map.getWidth() ? (int) map.getWidth() : (int) pathProperty.right;
        int bottom = (int) pathProperty.bottom > map.getHeight() ? (int) map.getHeight() : (int) pathProperty.bottom;
        RectF bestRect = new RectF();
        RectF temRect = new RectF();
        float moveX = 0;
        float moveY = 0;

        for (int i = left; i < right; i++) {
            for (int j = top; j < bottom; j++) {
                if (inside(map, i, j, color)) {
                    float topSpreadSize = bestRect.width() + 1;
                    // The square must stay inside the bitmap: its half side may not exceed the
                    // distance to the left or top edge, nor reach past the right or bottom edge.
                    while (
                            topSpreadSize / 2f <= (float) i &&
                                    topSpreadSize / 2f <= (float) j &&
                                    (float) i + topSpreadSize / 2f <= (float) map.getWidth() &&
                                    (float) j + topSpreadSize / 2f < (float) map.getHeight()
                    ) {
                        temRect.set(i - topSpreadSize / 2f, j - topSpreadSize / 2f, i + topSpreadSize / 2f, j + topSpreadSize / 2f);
                        boolean isInside = true;
                        // The cheap border pass runs first. A failure ends growth for this center,
                        // because any larger square around the same center would cover the failing
                        // pixel too.
                        for (int p = (int) temRect.left; p < (int) temRect.right; p++) {
                            isInside = inside(map, p, (int) temRect.top, color);
                            if (isInside) {
                                isInside = inside(map, p, (int) temRect.bottom, color);
                            }
                            if (!isInside) {
                                break;
                            }
                        }
                        if (isInside) {
                            for (int p = (int) temRect.top; p < (int) temRect.bottom; p++) {
                                isInside = inside(map, (int) temRect.left, p, color);
                                if (isInside) {
                                    isInside = inside(map, (int) temRect.right, p, color);
                                }
                                if (!isInside) {
                                    break;
                                }
                            }
                        }

                        if (isInside && secondaryCheck(map, color, temRect)) {
                            bestRect.set(temRect);
                            moveX = i;
                            moveY = j;
                        } else {
                            break;
                        }
                        topSpreadSize += 1;
                    }
                }
            }
        }

        // A center at x or y equal to 0 is indistinguishable from no result here. Both callers
        // draw the shape into the middle half of the bitmap, so a real center never lies on the
        // edge.
        if (moveX == 0 || moveY == 0 || bestRect.width() == 0) {
            return null;
        }
        return new float[]{moveX, moveY, bestRect.width()};
    }

    /**
     * Float-rect version of secondaryCheckPaint. It steps one pixel at a time from the rect's left
     * and top, truncating each coordinate to int before sampling.
     */
    private static boolean secondaryCheck(Bitmap inMap, int color, RectF checkedRect) {
        boolean isInside = true;
        for (float checkPX = checkedRect.left; checkPX < checkedRect.right; checkPX += 1) {
            for (float checkPY = checkedRect.top; checkPY < checkedRect.bottom; checkPY += 1) {
                isInside = inside(inMap, (int) checkPX, (int) checkPY, color);
                if (!isInside) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Tests for exact ARGB equality with Bitmap.getPixel. The coordinates must lie inside the
     * bitmap, or getPixel throws.
     */
    private static boolean inside(Bitmap inMap, int px, int py, int targetColor) {
        return inMap.getPixel(px, py) == targetColor;
    }


    /**
     * Wraps the parsed path segments in a path bean at the given position. createSvgParserPoints
     * then derives the bean's point list from those segments.
     */
    public static SvgPathBean createPath(int index, BaseGradient gradient, List<PathBean> pathBeans) {
        SvgPathBean svgPathBean = new SvgPathBean();
        svgPathBean.setSvgType("xp");
        svgPathBean.setBaseGradient(gradient);
        svgPathBean.setPosition(index);
        svgPathBean.setPathList(pathBeans);
        //重新生成
        svgPathBean.createSvgParserPoints(pathBeans);
        return svgPathBean;
    }

    /**
     * Builds the minimal polygon bean used by parserSvg_A: a solid color and the points, with no
     * gradient, position or type string set here.
     */
    private static SvgPolygonBean createSvgPoint_A(int color, float[] points) {
        SvgPolygonBean bean = new SvgPolygonBean();
        bean.setColor(color);
        bean.setSvgPoints(points);
        bean.createReactLine(points);
        return bean;
    }

    /**
     * Single-pass scanner over path data. A command letter opens a segment; digits and dots build
     * numbers in cacheString, while commas, whitespace and minus signs end a number. When the next
     * letter, or the end of the data, arrives, the buffered numbers become x,y PointFs for the
     * open command. For "M10 20L30-40Z" the result is M (10,20), L (30,-40), and Z with no points.
     */
    public static List<PathBean> parserPath(String data) {
        int length = data.length();

        List<PathBean> pathBeans = new LinkedList<>();
        StringBuilder cacheString = new StringBuilder();
        String flag = null;
        LinkedList<PointF> pointFData = null;

        for (int i = 0; i < length; i++) {
            String item = data.substring(i, i + 1);
            if (isPathFlag(item)) {
                if (!TextUtils.isEmpty(flag)) {
                    // H and A get a trailing 0 and V gets a leading 0 so their values pair up: H50
                    // gives (50,0), V70 gives (0,70), and A's seven values become four pairs. A
                    // command other than Z or V must carry at least one number, because an empty
                    // buffer makes the last-character read throw.
                    if (SVG_PATH_H.equalsIgnoreCase(flag) || SVG_PATH_A.equalsIgnoreCase(flag)) {
                        if (!",".equals(cacheString.substring(cacheString.length() - 1, cacheString.length()))) {
                            cacheString.append(",");
                        }
                        cacheString.append("0");
                    } else if (SVG_PATH_V.equalsIgnoreCase(flag)) {
                        cacheString.insert(0, "0,");
                    }
                    addPoint(pointFData, cacheString);

                    PathBean pathBean = new PathBean();
                    pathBean.flag = flag;
                    pathBean.pointFs = pointFData;
                    pathBeans.add(pathBean);
                }
                pointFData = new LinkedList<>();
                // Z is stored at once with an empty point list and clears the open command, so any
                // numbers after it are ignored until the next letter.
                if (SVG_PATH_Z.equalsIgnoreCase(item)) {
                    PathBean pathBean = new PathBean();
                    pathBean.flag = item;
                    pathBean.pointFs = new ArrayList<>(0);
                    pathBeans.add(pathBean);
                    flag = null;
                } else {
                    flag = item;
                }
            } else {
                if (!TextUtils.isEmpty(flag)) {
                    // A minus sign both ends the previous number and starts the next, so "30-40"
                    // splits into 30 and -40. Numbers with exponents, or run-together decimals
                    // such as ".5.5", are not split correctly and fail in Float.valueOf.
                    if (",".equals(item) || "".equals(item.trim()) || "-".equals(item)) {
                        if (cacheString.toString().trim().length() > 0) {
                            if (!",".equals(cacheString.substring(cacheString.length() - 1, cacheString.length()))) {
                                cacheString.append(",");
                            }
                        }
                        if ("-".equals(item)) {
                            cacheString.append(item);
                        }
                    } else {
                        cacheString.append(item);
                    }
                    // The last character of the data flushes the open command, just as a following
                    // command letter would.
                    if (i == length - 1) {
                        if (SVG_PATH_H.equalsIgnoreCase(flag) || SVG_PATH_A.equalsIgnoreCase(flag)) {
                            if (!",".equals(cacheString.substring(cacheString.length() - 1, cacheString.length()))) {
                                cacheString.append(",");
                            }
                            cacheString.append("0");
                        } else if (SVG_PATH_V.equalsIgnoreCase(flag)) {
                            cacheString.insert(0, "0,");
                        }
                        addPoint(pointFData, cacheString);

                        PathBean pathBean = new PathBean();
                        pathBean.flag = flag;
                        pathBean.pointFs = pointFData;
                        pathBeans.add(pathBean);
                    }
                }
            }
        }
        return pathBeans;

    }

    /**
     * Drops one trailing comma, empties the buffer for the next command, and pairs up the values;
     * an odd count loses its last value.
     */
    private static void addPoint(List<PointF> pointFData, StringBuilder cacheString) {
        if (",".equals(cacheString.substring(cacheString.length() - 1, cacheString.length()))) {
            cacheString.delete(cacheString.length() - 1, cacheString.length());
        }
        String securityString = cacheString.toString().trim();
        cacheString.delete(0, cacheString.length());
        String[] split = securityString.split(",");
        for (int j = 0; j < split.length >> 1; j++) {
            PointF pointF = new PointF();
            pointF.x = Float.valueOf(split[j * 2]);
            pointF.y = Float.valueOf(split[j * 2 + 1]);
            pointFData.add(pointF);
        }
    }

    /**
     * Center and radius are parsed with Float.valueOf, and the parse loops then transform the path
     * that setCircleValue builds.
     */
    public static SvgCircleBean createCircle(int index, String circleCx, String circleCy, String circleR, BaseGradient baseGradient) {
        SvgCircleBean svgCircleBean = new SvgCircleBean();
        svgCircleBean.setSvgType("xc");
        svgCircleBean.setBaseGradient(baseGradient);
        svgCircleBean.setPosition(index);
        svgCircleBean.setCircleValue(Float.valueOf(circleCx), Float.valueOf(circleCy), Float.valueOf(circleR));
        return svgCircleBean;
    }

    /**
     * Compared ignoring case, so relative commands such as l and c are command letters too. Any
     * other character, including the e of an exponent, is treated as part of a number.
     */
    private static boolean isPathFlag(String data) {
        return SVG_PATH_M.equalsIgnoreCase(data) ||
                SVG_PATH_L.equalsIgnoreCase(data) ||
                SVG_PATH_H.equalsIgnoreCase(data) ||
                SVG_PATH_V.equalsIgnoreCase(data) ||
                SVG_PATH_C.equalsIgnoreCase(data) ||
                SVG_PATH_S.equalsIgnoreCase(data) ||
                SVG_PATH_Q.equalsIgnoreCase(data) ||
                SVG_PATH_T.equalsIgnoreCase(data) ||
                SVG_PATH_A.equalsIgnoreCase(data) ||
                SVG_PATH_Z.equalsIgnoreCase(data);
    }

    /**
     * A viewBox "x y w h" gives (w, h), so "10 10 800 600" gives [800, 600]. Only
     * single-space separators are split, and fewer than four numbers give null. Without a viewBox,
     * width and height must both be plain numbers.
     */
    public static float[] parserSvgBoxSize(XmlPullParser parser) {
        float[] data = null;
        String vbString = parser.getAttributeValue(null, XML_VIEW_BOX);
        if (!TextUtils.isEmpty(vbString)) {
            String[] ss = vbString.split(" ");
            List<Float> dataList = new ArrayList<>(ss.length);
            for (String s : ss) {
                if (!TextUtils.isEmpty(s)) {
                    // Comma separators leave a single token such as "0,0,800,600", which
                    // Float.valueOf rejects.
                    dataList.add(Float.valueOf(s.trim()));
                }
            }
            if (dataList.size() > 3) {
                //x,y,w,h
                data = new float[]{dataList.get(2), dataList.get(3)};
            }
        } else {
            String width = parser.getAttributeValue(null, XML_VIEW_WIDTH);
            String height = parser.getAttributeValue(null, XML_VIEW_HEIGHT);
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                data = new float[]{Float.valueOf(width), Float.valueOf(height)};
            }
        }
        return data;
    }

    /**
     * Splits on commas and spaces alike, maps each completed x,y pair through the matrix, and
     * returns the flat mapped array. With a scale of 2, "10,20 30,40" gives [20, 40, 60, 80]. A
     * trailing unpaired value is dropped, null or empty input returns null, and whitespace alone
     * gives an empty array.
     */
    public static float[] parserPoint(Matrix matrix, String pointString) {
        if (!TextUtils.isEmpty(pointString)) {
            List<Float> points = new ArrayList<>();
            String[] split = pointString.replace(",", " ").split(" ");
            float[] cacheFloat = new float[2];
            int nextIndex = 0;
            for (String point : split) {
                if (!TextUtils.isEmpty(point.trim())) {
                    cacheFloat[nextIndex] = Float.valueOf(point.trim());
                    if (nextIndex == 1) {
                        // cacheFloat is reused for every pair, so its mapped values are copied
                        // into the list before the next pair overwrites them.
                        matrix.mapPoints(cacheFloat);
                        points.add(cacheFloat[0]);
                        points.add(cacheFloat[1]);
                        nextIndex = 0;
                    } else {
                        nextIndex++;
                    }
                }
            }

            float[] builderArray = new float[points.size()];
            for (int i = 0; i < builderArray.length; i++) {
                builderArray[i] = points.get(i);
            }

            return builderArray;
        }
        return null;
    }


    /**
     * Splits the style text on every dot and takes the text before { as the class name, so
     * ".a{fill:#FF0000}.b{fill:#00FF00}" maps a and b. A dot inside a value, such as 0.5, also
     * splits a rule. A rule that fails to parse is logged and skipped.
     */
    @Deprecated
    private static Map<String, Integer> parserColor_A(String colorData) {
        Map<String, Integer> mColor = new HashMap<>();
        String[] datas = colorData.split("\\.");
        for (String data : datas) {
            try {
                data = data.trim();
                if (!TextUtils.isEmpty(data) && data.contains("{")) {
                    String tag = data.substring(0, data.indexOf("{"));
                    Pattern pattern = Pattern.compile("#[0-9a-fA-F]{3,8}");
                    Matcher matcher = pattern.matcher(data);
                    if (matcher.find()) {
                        mColor.put(tag, Color.parseColor(matcher.group(0).trim()));
                    }
                }
            } catch (Exception e) {
                LogUtils.err("colorStr", data, e.getMessage());
            }
        }
        return mColor;
    }

    /**
     * Expects one rule per non-blank line, in the form ".name{...}". The key is the text after the
     * first character up to {, so ".st0{fill:#FF0000}" is stored under st0, and a later line with
     * the same key replaces the earlier one. A line without { or } makes substring throw.
     */
    public static Map<String, SvgStyle> parserStyleText(String styleText) {
        Map<String, SvgStyle> styleData = new HashMap<>();
        String[] styles = styleText.split("\n");
        for (String style : styles) {
            if (!TextUtils.isEmpty(style.trim())) {
                SvgStyle svgStyle = new SvgStyle();
                String trim = style.trim();
                String key = trim.substring(1, trim.indexOf("{"));
                svgStyle.key = key;
                String value = trim.substring(trim.indexOf("{") + 1, trim.indexOf("}"));
                String[] values = value.split(";");
                for (String s : values) {
                    if (TextUtils.isEmpty(s.trim())) {
                        continue;
                    }
                    // The first fill or stroke hex color in declaration order becomes the color,
                    // so "stroke:#000000;fill:#FF0000" keeps #000000. The patterns require no
                    // space after the colon.
                    if (TextUtils.isEmpty(svgStyle.color)) {
                        Pattern compile = Pattern.compile("fill:#[0-9a-fA-F]{3,8}");
                        Matcher matcher = compile.matcher(s);
                        if (matcher.find()) {
                            Pattern compile1 = Pattern.compile("#[0-9a-fA-F]{3,8}");
                            Matcher matcher1 = compile1.matcher(s);
                            if (matcher1.find()) {
                                svgStyle.color = matcher1.group(0).trim();
                                continue;
                            }
                        } else if (Pattern.compile("stroke:#[0-9a-fA-F]{3,8}").matcher(s).find()) {
                            Pattern compile2 = Pattern.compile("#[0-9a-fA-F]{3,8}");
                            Matcher matcher2 = compile2.matcher(s);
                            if (matcher2.find()) {
                                svgStyle.color = matcher2.group(0).trim();
                                continue;
                            }
                        }
                    }

                    if (TextUtils.isEmpty(svgStyle.id)) {
                        // "fill:url(#grad1)" stores grad1 as the gradient id. A declaration with
                        // leading whitespace does not match startsWith.
                        if (s.startsWith("fill:url")) {
                            String idValue = s.substring(s.indexOf("#") + 1, s.lastIndexOf(")"));
                            svgStyle.id = idValue;
                        }
                    }
                }
                styleData.put(svgStyle.key, svgStyle);
            }
        }
        return styleData;
    }

    /**
     * Reads only as far as the first svg element that yields a size, and returns null when none
     * does. The try-with-resources block closes the asset stream.
     */
    public static float[] getSvgBoxSizeAsset(Context context, String assetPath) throws Exception {
        float[] data = null;
        try (InputStream inputStream = context.getAssets().open(assetPath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (XML_SVG.equals(parser.getName().toLowerCase())) {
                        data = SvgParser.parserSvgBoxSize(parser);
                        if (data != null) {
                            break;
                        }
                    }
                }
                eventType = parser.next();
            }
        }
        return data;
    }

    /**
     * Runs the same scan on a file path; a missing file makes FileInputStream throw before parsing
     * starts.
     */
    public static float[] getSvgBoxSize(String absolutePath) throws Exception {
        float[] data = null;
        try (InputStream inputStream = new FileInputStream(new File(absolutePath))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (XML_SVG.equals(parser.getName().toLowerCase())) {
                        data = SvgParser.parserSvgBoxSize(parser);
                        if (data != null) {
                            break;
                        }
                    }
                }
                eventType = parser.next();
            }
        }
        return data;
    }


}
