/*
 * Converts SVG files into a compact JSON format, reads that JSON back into shape beans, and
 * rewrites SVG files with per-shape text placement attributes. On the read side, a file entry
 * point reads the JSON and fits a Matrix to the "boxSize" key. It then calls parserSvg(version,
 * ...), which hands off to a per-version decoder; each bean is built by a create helper, with
 * getGradient for its fill and setTextValue for its text point, and every coordinate goes through
 * that one Matrix. On the write side, SvgParser turns an SVG into beans, and each bean's type,
 * points and colors are serialized with getColorJson, which emits the same "gm", "gc", "gp" and
 * "go" keys that getGradient reads. The reading entry points refuse to run when AssertUtil reports
 * the main thread.
 */
package com.zaldelia.svg.factory.utils.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Xml;

import com.zaldelia.svg.factory.factory.svg.SvgParser;
import com.zaldelia.svg.factory.model.SvgStyle;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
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
import com.zaldelia.utils.AssertUtil;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.ThumbnailUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Static-only helper with no fields beyond constants, so calls share no state; each conversion
 * opens and closes its own streams and bitmaps.
 */
public class SvgParserUtils {
    public static final float DISTANCE = 0.5F;
    @Deprecated
    public static final int SVG_VERSION_A = 1;
    /**
     * Marks the object-per-shape JSON layout with "ps", "cr", "st" and optional "tc" keys, read by
     * jsonToSvgBeanMap_B.
     */
    public static final int SVG_VERSION_B = 2;
    /**
     * Same value as SVG_VERSION_B, so code using this constant gets the object-per-shape layout.
     */
    public static final int SVG_INT = SVG_VERSION_B;

    /**
     * 从json文件中获取数据进行初始化
     * val boxSize : String = "[$boxWidth,$boxHeight]",
     * val version : Int,
     * val svg : String
     *
     * @param svgPath    路径
     * @throws JSONException
     */
    public static List<SvgBaseBean> parserSvgAll(String svgPath, int textWidth, int textHeight) throws JSONException {
        // Rejects the call when AssertUtil.isOnMainThread() is true, because the file read and
        // JSON parsing below run synchronously.
        if (AssertUtil.isOnMainThread())
            throw new IllegalArgumentException("You can't call this method on the main thread");
        // A null or empty path, a file without an "svg" key, or an unknown version all end in a
        // null return rather than an empty list.
        if (!TextUtils.isEmpty(svgPath)) {
            String textJson = FileUtils.readFile(svgPath);
            JSONObject jsonObject = new JSONObject(textJson);
            if (jsonObject.has("svg")) {
                // Default box of 500 by 500 used when the file has no "boxSize" key; jsonToBoxSize
                // also falls back to these numbers when the key cannot be parsed.
                float boxW = 500;
                float boxH = 500;
                float[] boxSize = new float[]{boxW, boxH};
                Matrix matrix = new Matrix();
                if (jsonObject.has("boxSize")) {
                    // 修正显示的位置
                    boxSize = jsonToBoxSize(jsonObject.getString("boxSize"), boxW, boxH);
                }
                // Configures the matrix from the source box and the target width and height; every
                // point and gradient coordinate decoded below is mapped through this one matrix,
                // so it must be set before parsing.
                MatrixUtils.setAdapterMatrix(matrix, boxSize, textWidth, textHeight);
                // The map is a LinkedHashMap keyed 0, 1, 2 in order of arrival, so the list built
                // from its values keeps the file's shape order.
                Map<Integer, SvgBaseBean> svgBeanUrlMap = parserSvg(jsonObject.getInt("version"), jsonObject.getString("svg"), matrix);
                if (svgBeanUrlMap != null) {
                    return new ArrayList<>(svgBeanUrlMap.values());
                }
            }
        }
        return null;
    }

    /**
     * 从json文件中获取数据进行初始化
     *
     * @param svgPath    路径
     * @throws JSONException
     */
    public static Map<Integer, SvgBaseBean> parserSvg(String svgPath, int textWidth, int textHeight) throws JSONException {
        // Same steps as parserSvgAll, but returns the position-keyed map itself so callers can
        // look shapes up by index.
        if (AssertUtil.isOnMainThread())
            throw new IllegalArgumentException("You can't call this method on the main thread");
        if (!TextUtils.isEmpty(svgPath)) {
            String textJson = FileUtils.readFile(svgPath);
            JSONObject jsonObject = new JSONObject(textJson);
            if (jsonObject.has("svg")) {
                float boxW = 500;
                float boxH = 500;
                float[] boxSize = new float[]{boxW, boxH};
                Matrix matrix = new Matrix();
                if (jsonObject.has("boxSize")) {
                    // 修正显示的位置
                    boxSize = jsonToBoxSize(jsonObject.getString("boxSize"), boxW, boxH);
                }
                MatrixUtils.setAdapterMatrix(matrix, boxSize, textWidth, textHeight);
                // Hands off to the version dispatcher with the fitted matrix; an unknown "version"
                // value yields null.
                return parserSvg(jsonObject.getInt("version"), jsonObject.getString("svg"), matrix);
            }
        }
        return null;
    }

    public static Map<Integer, SvgBaseBean> parserSvg(String svgPath) throws JSONException {
        // Variant without a target size: it passes an identity matrix, so all coordinates stay in
        // the file's own box units.
        if (AssertUtil.isOnMainThread())
            throw new IllegalArgumentException("You can't call this method on the main thread");
        if (!TextUtils.isEmpty(svgPath)) {
            String textJson = FileUtils.readFile(svgPath);
            JSONObject jsonObject = new JSONObject(textJson);
            if (jsonObject.has("svg")) {
                // A new Matrix is identity, so mapPoints leaves every value unchanged in the
                // decoders.
                return parserSvg(jsonObject.getInt("version"), jsonObject.getString("svg"), new Matrix());

            }
        }
        return null;
    }

    /**
     * 跟进svg 版本目录获取对应的区域
     */
    public static Map<Integer, SvgBaseBean> parserSvg(int version, String svgText, Matrix matrix) {
        // Also guarded here because this overload is public and can be called directly with JSON
        // text that is already in memory.
        if (AssertUtil.isOnMainThread())
            throw new IllegalArgumentException("You can't call this method on the main thread");
        // Picks the decoder by version number; any value other than 1 or 2 returns null.
        if (version == SVG_VERSION_A) {
            return jsonToSvgBeanMap_A(svgText, matrix);
        } else if (version == SVG_VERSION_B) {
            return jsonToSvgBeanMap_B(svgText, matrix);
        }
        return null;
    }
    /*
     *  Deprecated 类型的封装
     */

    /**
     * 该方法已经过期
     */
    @Deprecated
    private static Map<Integer, SvgBaseBean> jsonToSvgBeanMap_A(String svg, Matrix matrix) {
        // The map is created inside the try, before any parsing, so a JSONException returns the
        // shapes decoded so far instead of null.
        Map<Integer, SvgBaseBean> svgBeanMapUrl = null;
        try {
            svgBeanMapUrl = new LinkedHashMap<>();
            JSONArray svgJsonArray = new JSONArray(svg);

            for (int i = 0; i < svgJsonArray.length(); i++) {
                // Each element of the outer array is itself a JSON string holding an array whose
                // item 0 is a color int and item 1 is a string of coordinates.
                JSONArray jsonArray = new JSONArray(svgJsonArray.getString(i));
                SvgPolygonBean svgPolygonBean = new SvgPolygonBean();
                // The position equals the map key used at the put below, because both read the map
                // size before the shape is added.
                svgPolygonBean.setPosition(svgBeanMapUrl.size());
                // 设置渐变
                BaseGradient baseGradient = new BaseGradient();
                // Version 1 has only flat colors, so the gradient carries just a default color,
                // and the same int is set as the bean's color.
                baseGradient.setDefaultColor(jsonArray.getInt(0));
                svgPolygonBean.setBaseGradient(baseGradient);
                svgPolygonBean.setColor(jsonArray.getInt(0));
                // 构建一个Path，以数组的形式存在
                JSONArray pointArray = new JSONArray(jsonArray.getString(1));
                float[] svgPoints = new float[pointArray.length()];
                for (int j = 0; j < pointArray.length(); j++) {
                    // Each coordinate is read as a boxed Double and narrowed to float; the writer
                    // stores these via Arrays.toString of a float array, so every number has a
                    // decimal point.
                    svgPoints[j] = (float) ((Double) pointArray.get(j)).doubleValue();
                }
                // Maps the flat x,y pairs in place; for example, scale 2 plus translate 10 turns
                // [1, 2] into [12, 14].
                matrix.mapPoints(svgPoints);
                svgPolygonBean.setSvgPoints(svgPoints);
                // 算出真实的重点
                svgPolygonBean.createGCenterPoint(svgPoints);
                svgPolygonBean.createPath(svgPoints);
                svgPolygonBean.createPointLine(svgPoints);
                svgPolygonBean.createReactLine(svgPoints);
                // Key 0 goes to the first shape, key 1 to the second, and so on with no gaps.
                svgBeanMapUrl.put(svgBeanMapUrl.size(), svgPolygonBean);
            }
        } catch (JSONException e) {
            // Parse errors are printed and swallowed; the caller receives whatever shapes were
            // added before the failure.
            e.printStackTrace();
        }
        return svgBeanMapUrl;
    }
    /*
     *  version 2 指那个类型的封装
     */

    private static Map<Integer, SvgBaseBean> jsonToSvgBeanMap_B(String svg, Matrix matrix) {
        // Created inside the try for the same reason as in version 1: a bad element ends the loop,
        // but the earlier shapes are still returned.
        Map<Integer, SvgBaseBean> svgBeanMapUrl = null;
        try {
            svgBeanMapUrl = new LinkedHashMap<>();
            JSONArray svgJsonArray = new JSONArray(svg);
            for (int i = 0; i < svgJsonArray.length(); i++) {
                JSONObject jsonObject = svgJsonArray.getJSONObject(i);
                // Read with getString and parsed again: org.json returns a nested array's text for
                // getString, so this works both when "ps" was written as a string and when it was
                // written as a JSON array (path shapes).
                JSONArray pointJsonArray = new JSONArray(jsonObject.getString("ps"));
                // 判断是否存在文字中心点
                JSONArray tcArray = null;
                if (jsonObject.has("tc")) {
                    // "tc" is optional; when absent, tcArray stays null and setTextValue leaves
                    // the bean's text center untouched.
                    tcArray = new JSONArray(jsonObject.getString("tc"));
                }
                // "cr" is the object produced by getColorJson, read back the same
                // string-then-parse way.
                JSONObject colorJsonObject = new JSONObject(jsonObject.getString("cr"));
                // Dispatches on the "st" tag; an unrecognized tag adds nothing, and since keys
                // come from the map size, the next shape still takes the next free key with no
                // gap.
                if ("xpg".equals(jsonObject.getString("st"))) {
                    //SvgPolygonBean
                    SvgPolygonBean svgPolygonBean = createSvgBean(matrix, svgBeanMapUrl.size(), colorJsonObject, pointJsonArray, tcArray);

                    svgBeanMapUrl.put(svgBeanMapUrl.size(), svgPolygonBean);
                } else if ("xp".equals(jsonObject.getString("st"))) {
                    //SvgPathBean
                    SvgPathBean svgPolygonBean = createSvgPathBean(matrix, svgBeanMapUrl.size(), colorJsonObject, pointJsonArray, tcArray);

                    svgBeanMapUrl.put(svgBeanMapUrl.size(), svgPolygonBean);
                } else if ("xc".equals(jsonObject.getString("st"))) {
                    //  SvgCircleBean
                    SvgCircleBean svgPolygonBean = createCircleBean(matrix, svgBeanMapUrl.size(), colorJsonObject, pointJsonArray, tcArray);
                    svgBeanMapUrl.put(svgBeanMapUrl.size(), svgPolygonBean);
                } else if ("xe".equals(jsonObject.getString("st"))) {
                    // SvgEllipseBean
                    SvgEllipseBean svgPolygonBean = createEllipseBean(matrix, svgBeanMapUrl.size(), colorJsonObject, pointJsonArray, tcArray);

                    svgBeanMapUrl.put(svgBeanMapUrl.size(), svgPolygonBean);

                } else if ("xr".equals(jsonObject.getString("st"))) {
                    //SvgRectBean
                    SvgRectBean svgPolygonBean = createRectBean(matrix, svgBeanMapUrl.size(), colorJsonObject, pointJsonArray, tcArray);

                    svgBeanMapUrl.put(svgBeanMapUrl.size(), svgPolygonBean);
                } else if ("xpl".equals(jsonObject.getString("st"))) {
                    //SvgPolyLineBean
                    SvgPolyLineBean svgPolygonBean = createSvgPolyLineBean(matrix, svgBeanMapUrl.size(), colorJsonObject, pointJsonArray, tcArray);

                    svgBeanMapUrl.put(svgBeanMapUrl.size(), svgPolygonBean);
                } else if ("xl".equals(jsonObject.getString("st"))) {
                    //SvgLineBean
                    SvgLineBean svgPolygonBean = createSvgLineBean(matrix, svgBeanMapUrl.size(), colorJsonObject, pointJsonArray, tcArray);

                    svgBeanMapUrl.put(svgBeanMapUrl.size(), svgPolygonBean);
                }


            }

        } catch (JSONException e) {
            // Errors are logged, not thrown, so a malformed "svg" string can yield an empty or
            // partial map.
            LogUtils.err("JSONException", e.getMessage());
        }
        // Never null on this path, unlike the file-level entry points.
        return svgBeanMapUrl;
    }

    private static SvgPolyLineBean createSvgPolyLineBean(Matrix matrix, int pos,
                                                         JSONObject colorJsonObject,
                                                         JSONArray pointJsonArray,
                                                         JSONArray tcArray) throws JSONException {
        // Polyline beans get points and a path but no text center, because setTextValue is not
        // called here.
        SvgPolyLineBean svgLineBean = new SvgPolyLineBean();
        svgLineBean.setSvgType("xpl");
        svgLineBean.setPosition(pos);
        BaseGradient baseGradient = getGradient(matrix, colorJsonObject);

        svgLineBean.setBaseGradient(baseGradient);
        // 构建一个Path，以数组的形式存在
        float[] svgPoints = new float[pointJsonArray.length()];
        for (int j = 0; j < pointJsonArray.length(); j++) {
            // Coordinates are a flat x,y list; the array length decides how many points there are.
            svgPoints[j] = (float) pointJsonArray.getDouble(j);
        }
        // Maps all pairs in place before the path is built, so the path is in target space.
        matrix.mapPoints(svgPoints);
        svgLineBean.setSvgPoints(svgPoints);
        svgLineBean.createPath(svgPoints);

        return svgLineBean;
    }


    private static SvgLineBean createSvgLineBean(Matrix matrix, int position,
                                                 JSONObject colorJsonObject, JSONArray pointJsonArray,
                                                 JSONArray tcArray) throws JSONException {
        SvgLineBean svgLineBean = new SvgLineBean();
        svgLineBean.setSvgType("xl");
        svgLineBean.setPosition(position);
        BaseGradient baseGradient = getGradient(matrix, colorJsonObject);

        svgLineBean.setBaseGradient(baseGradient);
        // 构建一个Path，以数组的形式存在
        float[] svgPoints = new float[pointJsonArray.length()];
        for (int j = 0; j < pointJsonArray.length(); j++) {
            svgPoints[j] = (float) pointJsonArray.getDouble(j);
        }
        matrix.mapPoints(svgPoints);
        // Only the first two mapped points are used as the line's end points, so "ps" must hold at
        // least four numbers; any extra values are ignored.
        svgLineBean.setLineValue(svgPoints[0], svgPoints[1], svgPoints[2], svgPoints[3]);
        return svgLineBean;
    }

    /**
     * 封装矩形数据
     */
    private static SvgRectBean createRectBean(Matrix matrix, int position,
                                              JSONObject colorJsonObject, JSONArray pointJsonArray,
                                              JSONArray tcArray) throws JSONException {
        // "ps" for a rectangle is four numbers: a corner position followed by two extents.
        SvgRectBean svgPolygonBean = new SvgRectBean();
        svgPolygonBean.setSvgType("xr");
        svgPolygonBean.setPosition(position);
        BaseGradient baseGradient = getGradient(matrix, colorJsonObject);

        svgPolygonBean.setBaseGradient(baseGradient);
        // 构建一个Path，以数组的形式存在
        float[] svgPoints = new float[pointJsonArray.length()];
        for (int j = 0; j < pointJsonArray.length(); j++) {
            svgPoints[j] = (float) pointJsonArray.getDouble(j);
        }
        float[] ptLeft = new float[2];
        // Only the corner is mapped as a point; the extents are sizes and must not receive the
        // translation.
        matrix.mapPoints(ptLeft, new float[]{svgPoints[0], svgPoints[1]});
        // Indexes 0 and 4 of an Android Matrix are its X and Y scale terms, so the extents are
        // scaled without any rotation or skew.
        float scaleX = MatrixUtils.getMatrixValue(matrix, 0);
        float scaleY = MatrixUtils.getMatrixValue(matrix, 4);
        // Example with scale 2 and translate 10: [5, 5, 20, 10] becomes a corner at (20, 20) and
        // extents 40 by 20.
        svgPolygonBean.setRectValue(ptLeft[0], ptLeft[1], svgPoints[2] * scaleX, svgPoints[3] * scaleY);
        // 文字移动的最大宽度
        setTextValue(svgPolygonBean, matrix, tcArray);
        return svgPolygonBean;
    }

    /**
     * 封装椭圆数据
     */
    private static SvgEllipseBean createEllipseBean(Matrix matrix, int position,
                                                    JSONObject colorJsonObject, JSONArray pointJsonArray,
                                                    JSONArray tcArray) throws JSONException {
        SvgEllipseBean svgPolygonBean = new SvgEllipseBean();
        svgPolygonBean.setSvgType("xe");
        svgPolygonBean.setPosition(position);
        BaseGradient baseGradient = getGradient(matrix, colorJsonObject);

        svgPolygonBean.setBaseGradient(baseGradient);
        // 构建一个Path，以数组的形式存在
        float[] svgPoints = new float[pointJsonArray.length()];
        for (int j = 0; j < pointJsonArray.length(); j++) {
            svgPoints[j] = (float) pointJsonArray.getDouble(j);
        }
        float[] ptLeft = new float[2];
        // The first pair is mapped as a point, and the two following values are scaled by the X
        // and Y scale terms respectively, as for the rectangle.
        matrix.mapPoints(ptLeft, new float[]{svgPoints[0], svgPoints[1]});
        float scaleX = MatrixUtils.getMatrixValue(matrix, 0);
        float scaleY = MatrixUtils.getMatrixValue(matrix, 4);
        // With scale 2 and translate 10, [50, 50, 20, 10] gives (110, 110) with extents 40 and 20.
        svgPolygonBean.setEllipseValue(ptLeft[0], ptLeft[1], svgPoints[2] * scaleX, svgPoints[3] * scaleY);
        // 文字移动的最大宽度
        setTextValue(svgPolygonBean, matrix, tcArray);
        return svgPolygonBean;
    }

    /**
     * 封装圆圈数据
     */
    private static SvgCircleBean createCircleBean(Matrix matrix, int position,
                                                  JSONObject colorJsonObject, JSONArray pointJsonArray,
                                                  JSONArray tcArray) throws JSONException {
        SvgCircleBean svgPolygonBean = new SvgCircleBean();
        svgPolygonBean.setSvgType("xc");
        svgPolygonBean.setPosition(position);
        BaseGradient baseGradient = getGradient(matrix, colorJsonObject);

        svgPolygonBean.setBaseGradient(baseGradient);
        // 构建一个Path，以数组的形式存在
        float[] svgPoints = new float[pointJsonArray.length()];
        for (int j = 0; j < pointJsonArray.length(); j++) {
            svgPoints[j] = (float) pointJsonArray.getDouble(j);
        }
        // Copies the center into its own array so the mapping does not touch svgPoints, whose
        // third value is still needed unmapped.
        float[] ptLeft = new float[]{svgPoints[0], svgPoints[1]};
        matrix.mapPoints(ptLeft);
        // A circle has a single size value, so only the X scale is applied; under unequal X and Y
        // scales the radius follows X.
        float scale = MatrixUtils.getMatrixValue(matrix, 0);
        // Example with X scale 2 and translate 10: [5, 5, 3] gives center (20, 20) and size 6.
        svgPolygonBean.setCircleValue(ptLeft[0], ptLeft[1], svgPoints[2] * scale);
        // 文字移动的最大宽度
        setTextValue(svgPolygonBean, matrix, tcArray);
        return svgPolygonBean;
    }

    /**
     * 封装 SvgPathBean 数据
     */
    private static SvgPathBean createSvgPathBean(Matrix matrix, int position, JSONObject colorJsonObject, JSONArray pointJsonArray, JSONArray tcArray) throws JSONException {

        //SvgPathBean
        SvgPathBean svgPolygonBean = new SvgPathBean();
        // "ps" here is a JSON array of objects, each mapping a command letter to a string of
        // numbers, such as {"M":"[10.0, 11.0]"}; an uppercase letter means absolute coordinates
        // and a lowercase one means relative.
        svgPolygonBean.setSvgType("xp");
        svgPolygonBean.setPosition(position);
        BaseGradient baseGradient = getGradient(matrix, colorJsonObject);

        svgPolygonBean.setBaseGradient(baseGradient);
        // 构建一个Path，以数组的形式存在 , J:10,11,2,4,2,V:23,H:10,20
        List<PathBean> list = new LinkedList<>();
        /**
         * 记录X最后一次移动位置
         */
        float lastX = 0;
        /**
         * 记录Y最后一次移动位置
         */
        float lastY = 0;
        // Holds the most recently read pair in source (unmapped) units; it feeds lastX and lastY,
        // so relative offsets are added in the same units they were written in.
        float x = 0;
        float y = 0;
        // Reused output buffer for each mapped point; this is fine because a fresh PointF copies
        // its values on every add.
        float[] pxy = new float[2];
        //遍历数组拼接Path
        for (int i = 0; i < pointJsonArray.length(); i++) {
            // Each array element is one command; its keys are walked in the order the JSON object
            // yields them.
            JSONObject ptObj = pointJsonArray.getJSONObject(i);
            //记录key值
            Iterator<String> iterator = ptObj.keys();
            // One PathBean per command object, holding the points decoded for its keys.
            PathBean bean = new PathBean();
            List<PointF> pointFs = new LinkedList<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                bean.pointFs = pointFs;
                // The numbers for this command, parsed from their string form.
                JSONArray ptKeyObj = new JSONArray(ptObj.getString(key));
                // Reads whole pairs only: length >> 1 drops an odd trailing value, so five numbers
                // give two points.
                for (int j = 0; j < ptKeyObj.length() >> 1; j++) {
                    x = (float) ptKeyObj.getDouble(j * 2);
                    y = (float) ptKeyObj.getDouble(j * 2 + 1);
                    // Arc values are stored raw, without relative offset or mapping, because only
                    // some of them are coordinates; the block after the loop fixes those up.
                    if ("A".equalsIgnoreCase(key)) {
                        pointFs.add(new PointF(x, y));
                    } else {
                        // Relative commands add the last position; for example, with a last
                        // position of (10, 10), "l" [5, 5] becomes (15, 15).
                        if (Character.isLowerCase(key.charAt(0))) {
                            x += lastX;
                            y += lastY;
                        }
                        // H keeps the previous y and V keeps the previous x, so each still yields
                        // a full point even though it moves along one axis.
                        if ("H".equalsIgnoreCase(key)) {
                            y = lastY;
                        } else if ("V".equalsIgnoreCase(key)) {
                            x = lastX;
                        }
                        // Points are mapped only after the relative and H/V handling, so both
                        // steps work in source units.
                        matrix.mapPoints(pxy, new float[]{x, y});
                        pointFs.add(new PointF(pxy[0], pxy[1]));
                    }
                }
                // Arc fixup runs only when at least four pairs were read; shorter arcs keep all
                // their values unmapped.
                if ("A".equalsIgnoreCase(key) && pointFs.size() > 3) {
                    float[] pt;
                    // The end point sits in the y of pair 2 and the x of pair 3; for a lowercase
                    // arc it is made absolute by adding the last position.
                    if (Character.isLowerCase(key.charAt(0))) {
                        //相对
                        pt = new float[]{pointFs.get(2).y + lastX, pointFs.get(3).x + lastY};
                    } else {
                        pt = new float[]{pointFs.get(2).y, pointFs.get(3).x};
                    }
                    // x and y keep the unmapped end point so the next relative command is offset
                    // from it.
                    x = pt[0];
                    y = pt[1];
                    // The mapped end point is written back into the same slots it was read from.
                    matrix.mapPoints(pt);
                    pointFs.get(2).y = pt[0];
                    pointFs.get(3).x = pt[1];

                    // Pair 0 (the first two values) is scaled by the matrix X and Y scale terms,
                    // not translated, because these values are sizes rather than positions.
                    float scaleX = MatrixUtils.getMatrixValue(matrix, 0);
                    float scaleY = MatrixUtils.getMatrixValue(matrix, 4);
                    pointFs.get(0).x *= scaleX;
                    pointFs.get(0).y *= scaleY;
                }

                // Stored uppercase because every coordinate is now absolute and mapped, so
                // consumers need not tell relative from absolute.
                bean.flag = key.toUpperCase();
                list.add(bean);
                // Updated after every key; a command with no complete pair leaves x and y as they
                // were, so the last position carries over.
                lastX = x;
                lastY = y;
            }

        }
        // The command list is stored first, and createSvgParserPoints then builds the bean's path
        // data from it.
        svgPolygonBean.setPathList(list);
        svgPolygonBean.createSvgParserPoints(list);
        // 文字宽度
        setTextValue(svgPolygonBean, matrix, tcArray);

        return svgPolygonBean;
    }

    /**
     * 封装 SvgPolygonBean 数据
     */
    private static SvgPolygonBean createSvgBean(Matrix matrix, int position, JSONObject colorJsonObject, JSONArray pointJsonArray, JSONArray tcArray) throws JSONException {

        //SvgPolygonBean
        SvgPolygonBean svgPolygonBean = new SvgPolygonBean();
        // Polygon shape: "ps" is a flat x,y list closed into a path by the bean.
        svgPolygonBean.setSvgType("xpg");
        svgPolygonBean.setPosition(position);
        BaseGradient baseGradient = getGradient(matrix, colorJsonObject);

        svgPolygonBean.setBaseGradient(baseGradient);
        // 构建一个Path，以数组的形式存在
        float[] svgPoints = new float[pointJsonArray.length()];
        for (int j = 0; j < pointJsonArray.length(); j++) {
            svgPoints[j] = (float) pointJsonArray.getDouble(j);
        }
        // Mapped once in place; the same mapped array then feeds the stored points, the path and
        // both line helpers.
        matrix.mapPoints(svgPoints);
        svgPolygonBean.setSvgPoints(svgPoints);
        svgPolygonBean.createPath(svgPoints);

        svgPolygonBean.createPointLine(svgPoints);
        svgPolygonBean.createReactLine(svgPoints);
        // 文字宽度
        setTextValue(svgPolygonBean, matrix, tcArray);
        return svgPolygonBean;
    }


    private static BaseGradient getGradient(Matrix matrix, JSONObject colorJsonObject) throws JSONException {
        // "gm" selects the fill: 0 gives a flat color from the first entry of "gc", 1 a linear
        // gradient, 2 a radial gradient; any other value leaves the result null.
        int gradientMode = colorJsonObject.getInt("gm");
        // "gc" is a list of color strings; they are written by intToStringHex as #RRGGBB or
        // #AARRGGBB, both of which Color.parseColor accepts.
        String gcJsonArrayStr = colorJsonObject.getString("gc");
        JSONArray gcJsonArray = new JSONArray(gcJsonArrayStr);
        int[] colors = new int[gcJsonArray.length()];
        for (int i = 0; i < gcJsonArray.length(); i++) {
            // All colors are parsed before the mode is checked, so a flat fill still needs a
            // non-empty "gc" to have colors[0].
            colors[i] = Color.parseColor(gcJsonArray.getString(i));
        }
        BaseGradient baseGradient = null;
        if (0 == gradientMode) {
            baseGradient = new BaseGradient();
            baseGradient.setDefaultColor(colors[0]);
        } else {
            float gradientX = 0;
            float gradientY = 0;
            float gradientX1 = 0;
            float gradientY1 = 0;
            float gradientRadius = 0;
            float[] gradientPositions = null;
            // For a linear gradient, "gp" holds the start and end points as four numbers.
            if (1 == gradientMode) {//线性渐变
                String gpJsonArrayStr = colorJsonObject.getString("gp");
                JSONArray gpJsonArray = new JSONArray(gpJsonArrayStr);
                float[] gps = new float[gpJsonArray.length()];
                for (int i = 0; i < gpJsonArray.length(); i++) {
                    gps[i] = (float) gpJsonArray.getDouble(i);
                }
                // Both ends go through the shape matrix, so the gradient stays aligned with the
                // mapped geometry.
                matrix.mapPoints(gps);
                gradientX = gps[0];
                gradientY = gps[1];
                gradientX1 = gps[2];
                gradientY1 = gps[3];

                // "go" holds optional color stop offsets; when it is missing, null is passed to
                // the gradient.
                if (colorJsonObject.has("go")) {
                    String goJsonArrayStr = colorJsonObject.getString("go");
                    JSONArray goJsonArray = new JSONArray(goJsonArrayStr);
                    gradientPositions = new float[goJsonArray.length()];
                    for (int i = 0; i < goJsonArray.length(); i++) {
                        gradientPositions[i] = (float) goJsonArray.getDouble(i);
                    }
                }

                baseGradient = new LinearColor(new PointF(gradientX, gradientY), new PointF(gradientX1, gradientY1), gradientPositions, colors);
            } else if (2 == gradientMode) {//径向渐变
                String gpJsonArrayStr = colorJsonObject.getString("gp");
                JSONArray gpJsonArray = new JSONArray(gpJsonArrayStr);
                // For a radial gradient, the last value of "gp" is the radius and the rest are
                // point coordinates; three numbers give one point, five give two.
                int length = gpJsonArray.length() - 1;
                float[] gr = new float[length];
                // The radius is read apart from the point values, so only the points are passed to
                // mapPoints.
                gradientRadius = (float) gpJsonArray.getDouble(length);
                for (int i = 0; i < length; i++) {
                    gr[i] = (float) gpJsonArray.getDouble(i);
                }
                matrix.mapPoints(gr);
                gradientX = gr[0];
                gradientY = gr[1];
                if (colorJsonObject.has("go")) {
                    String goJsonArrayStr = colorJsonObject.getString("go");
                    JSONArray goJsonArray = new JSONArray(goJsonArrayStr);
                    gradientPositions = new float[goJsonArray.length()];
                    for (int i = 0; i < goJsonArray.length(); i++) {
                        gradientPositions[i] = (float) goJsonArray.getDouble(i);
                    }
                }

                // More than two point values means a second point was saved (getColorJson writes
                // the outer point first, then the inner), so the two PointF arguments come back in
                // the order they were written.
                if (length > 2) {
                    gradientX1 = gr[2];
                    gradientY1 = gr[3];
                    baseGradient = new RadialColor(new PointF(gradientX, gradientY), new PointF(gradientX1, gradientY1), gradientRadius, gradientPositions, colors);
                } else {
                    // With only one point, null is passed for the second, matching the case where
                    // getColorJson found no inner point.
                    baseGradient = new RadialColor(new PointF(gradientX, gradientY), null, gradientRadius, gradientPositions, colors);
                }
            }
        }
        // Null for an unrecognized mode; callers set it on the bean as is.
        return baseGradient;
    }

    /**
     * 设置位置
     *
     * @throws JSONException
     */
    private static void setTextValue(SvgBaseBean svgBaseBean, Matrix matrix, JSONArray tcArray) throws JSONException {
        // Beans without a "tc" entry keep whatever text center their constructor or helpers gave
        // them.
        if (tcArray == null) return;
        // 文字移动的最大宽度
        float[] textCenter = new float[tcArray.length()];
        // "tc" holds three numbers: a text point x and y, then a width, as written by
        // createAndroidPolySvgToFile_B.
        for (int j = 0; j < tcArray.length(); j++) {
            textCenter[j] = (float) tcArray.getDouble(j);
        }
        float[] gxy = new float[2];
        // Only the point is mapped; the third value is passed to setTextMaxWidth exactly as read.
        matrix.mapPoints(gxy, new float[]{textCenter[0], textCenter[1]});
        svgBaseBean.setTextMaxWidth(textCenter[2]);
        // Sets the bean's text center to the mapped point, so labels land in target space next to
        // the mapped shape.
        svgBaseBean.createGCenterPoint(new PointF(gxy[0], gxy[1]));
    }

    /**
     * 解析 boxSize, 失败时使用默认宽高
     */
    public static float[] jsonToBoxSize(String boxSize, float boxW, float boxH) {
        // Starts from the defaults, so a parse failure, or a failure after the first value, still
        // returns a usable two-element array.
        float[] size = new float[]{boxW, boxH};
        try {
            JSONArray boxJsonArray = new JSONArray(boxSize);
            // The writer stores "boxSize" through Arrays.toString of a float array, for example
            // "[500.0, 400.0]", which org.json reads as Double values.
            size[0] = (float) ((Double) boxJsonArray.get(0)).doubleValue();
            size[1] = (float) ((Double) boxJsonArray.get(1)).doubleValue();
        } catch (JSONException e) {
            // Parse errors are printed only; the method still returns the size array.
            e.printStackTrace();
        }
        return size;
    }

    public static float[] jsonToDotTextArr(String textArray) {
        // Unlike jsonToBoxSize this has no fallback: a parse failure returns null, and callers
        // must check for it.
        float[] size = null;
        try {
            // Reads a flat list such as the "dot_text" value, which is stored as x,y pairs.
            JSONArray boxJsonArray = new JSONArray(textArray);
            size = new float[boxJsonArray.length()];
            for (int i = 0; i < boxJsonArray.length(); i++) {
                size[i] = (float) ((Double) boxJsonArray.get(i)).doubleValue();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 保存的文件路径 SVG转换成android定义的json 对应 getPath 对应Path 路径
     *
     * @param filePath 当前他的格式必须是svg
     */
    public static boolean createAndroidSvgToFile(int version, String filePath, String toFile, List<String> excludeTypeList) {
        if (version == SVG_VERSION_A) {
            // Version 1 writes the array-of-strings layout and ignores the exclusion list.
            return createAndroidSvgToFile_A(version, filePath, toFile);
        } else if (version == SVG_VERSION_B) {
            // Version 2 writes one object per shape including its "tc" text point.
            return createAndroidPolySvgToFile_B(version, filePath, toFile, excludeTypeList);
        }
        // Any other version writes nothing and reports false.
        return false;
    }


    /**
     * @param filePath      svg 路径
     * @param toFile        保存到文件路径
     * @param excludeTypeList   剔除的元素
     */
    public static boolean createAndroidDotSvgToFile(int version, String filePath, String toFile, List<String> excludeTypeList, boolean isDotTextFill) {
        // Only the version 2 writer exists for the dot variant; the version number is passed
        // through and stored in the output.
        return createAndroidDotSvgToFile_B(version, filePath, toFile, excludeTypeList, isDotTextFill);
    }

    /**
     * version 1 指那个类型的封装
     */
    @Deprecated
    private static boolean createAndroidSvgToFile_A(int version, String filePath, String toFile) {
        // Opened inside the try and closed in finally, so the stream is released whether or not
        // parsing succeeds.
        InputStream inputStream = null;
        boolean isCreate = false;
        try {
            // Read from the SVG before the shapes, and stored as text in "boxSize" for
            // jsonToBoxSize to read back.
            float[] boxSize = SvgParser.getSvgBoxSize(filePath);
            inputStream = new FileInputStream(new File(filePath));
            List<SvgBaseBean> svgBeans = SvgParser.parserSvg_A(inputStream, Float.MIN_VALUE, Float.MIN_VALUE);
            JSONObject jsonObject = new JSONObject();
            JSONArray svgArray = new JSONArray();
            // The "name" value is the target file name with ".svg" removed wherever it occurs.
            String name = new File(toFile).getName();
            name = name.replace(".svg", "");
            jsonObject.accumulate("name", name);
            jsonObject.accumulate("version", version);
            // Arrays.toString gives text like "[500.0, 400.0]", which matches what jsonToBoxSize
            // expects.
            jsonObject.accumulate("boxSize", Arrays.toString(boxSize));
            JSONArray jsonArray;
            for (SvgBaseBean baseBean : svgBeans) {
                jsonArray = new JSONArray();
                // Item 0 is the color int and item 1 the points as text, the order
                // jsonToSvgBeanMap_A reads them in.
                jsonArray.put(baseBean.getColor());
                jsonArray.put(Arrays.toString(baseBean.getSvgParserPoints()));
                svgArray.put(jsonArray.toString());
            }
            // The whole list is stored as one string, which is why the reader builds a JSONArray
            // from getString.
            jsonObject.accumulate("svg", svgArray.toString());
            isCreate = FileUtils.writeToFile(true, toFile, jsonObject.toString());
        } catch (Exception e) {
            // Any failure, including a missing file or a null box size, is logged and reported as
            // false.
            LogUtils.err("createAndroidSvgToFile_A", e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isCreate;
    }

    /**
     * 过滤Svg，获取重叠点 filterOverlapSvg
     */
    public static boolean filterOverlapSvg(String filePath, String toFile) {
        // Draws every shape in one translucent color and looks for pixels where two fills blend;
        // it writes that image as a PNG next to the target and logs how many shapes take part in
        // an overlap.
        InputStream inputStream = null;
        Bitmap tmpBitmap = null;
        try {
            // A null box size is turned into an exception so the catch below reports false.
            float[] boxSize = SvgParser.getSvgBoxSize(filePath);
            if (boxSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            inputStream = new FileInputStream(new File(filePath));
            List<SvgBaseBean> svgBaseBeans = SvgParser.parserSvg(inputStream, Float.MIN_VALUE, Float.MIN_VALUE, null);
            // ARGB_8888 keeps alpha, which is what lets a pixel covered twice be told apart from
            // one covered once.
            tmpBitmap = Bitmap.createBitmap((int) boxSize[0], (int) boxSize[1], Bitmap.Config.ARGB_8888);
            Canvas canvans = new Canvas(tmpBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Every shape is filled with this one translucent color; where two shapes overlap,
            // alpha blending produces a pixel value that differs from it.
            int overlapColor = CalculationUtils.setColorAlpha(0xff0000ff, 25);
            paint.setColor(overlapColor);
            paint.setStyle(Paint.Style.FILL);
            for (SvgBaseBean bean : svgBaseBeans) {
                canvans.drawPath(bean.getPath(), paint);
            }
            // 收集相同的点
            List<List<SvgBaseBean>> pointBeanList = new ArrayList<>();
            List<PointF> pointFs = new ArrayList<>();
            // h runs along the width (x) and w along the height (y), so getPixel(h, w) reads
            // column h, row w.
            for (int h = 0; h < tmpBitmap.getWidth(); h++) {
                for (int w = 0; w < tmpBitmap.getHeight(); w++) {
                    int colorPixel = tmpBitmap.getPixel(h, w);
                    // 排除透明 & overlapColor
                    if (colorPixel != overlapColor && colorPixel != Color.TRANSPARENT) {
                        // A blended pixel counts only when isOv finds its whole neighborhood
                        // blended too, which drops one-pixel edge effects from anti-aliasing.
                        if (isOv(h, w, tmpBitmap, overlapColor, Color.TRANSPARENT)) {
                            pointFs.add(new PointF(h, w));

                            // One group per overlap pixel, listing every shape whose path contains
                            // that pixel; this is a per-pixel test against all shapes, so cost
                            // grows with image area times shape count.
                            List<SvgBaseBean> desList = new LinkedList<>();
                            pointBeanList.add(desList);
                            for (SvgBaseBean bean : svgBaseBeans) {
                                if (CalculationUtils.pointInPath(bean.getPath(), h, w)) {
                                    desList.add(bean);
                                }
                            }
                        }
                    }
                }
            }
            // The rendered image is written as a PNG to the target path with ".svg" replaced by
            // ".png".
            ThumbnailUtil.conversionFile(tmpBitmap, Bitmap.CompressFormat.PNG, 100, toFile.replace(".svg", ".png"));
            List<Integer> removeList = new ArrayList<>();
            // 遍历当前所有数据
            for (List<SvgBaseBean> list : pointBeanList) {
                // Every shape in a group except the last is added; the last one is the latest in
                // parse order, so it is drawn on top.
                for (int i = 0; i < list.size() - 1; i++) {
                    SvgBaseBean bean = list.get(i);
                    int pos = bean.getPosition();
                    // 剔除相同的点
                    if (!removeList.contains(pos)) {
                        // Positions are kept unique, so a shape in many overlap groups is listed
                        // once.
                        removeList.add(pos);
                    }
                }
            }
            LogUtils.err("removeList", removeList.size(), toFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and on failure, so the scratch bitmap is released on both paths.
            BitmapUtils.recycle(tmpBitmap);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private static boolean removeOvIndex(String filePath, String toFile, List<Integer> removeList) {
        try {
            // Copies an SVG element by element to toFile; shapes whose running index is in
            // removeList are written as bare elements with no attributes.
            InputStream inputXml = new FileInputStream(new File(filePath));
            File file = new File(toFile);
            FileOutputStream fos = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            // 创建解析者
            XmlPullParser parser = Xml.newPullParser();
            // Pull parsing reads the input as a stream, so the events can be echoed to the
            // serializer in document order.
            parser.setInput(inputXml, "utf-8");
            // 得到当前事件类型
            int eventType = parser.getEventType();
            // Counts polygon, path, circle, ellipse and rect elements in document order, matching
            // the shape positions from parsing; polyline and line do not advance it.
            int index = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // For a self-closing polyline or line, this next() moves onto its END_TAG
                        // and the loop's own next() then steps past it, so neither tag is written.
                        if ("polyline".equals(parser.getName().toLowerCase()) || "line".equals(parser.getName().toLowerCase())) {
                            parser.next();
                        } else {
                            // A newline before each start tag puts every element on its own line.
                            serializer.text("\n");
                            serializer.startTag(null, parser.getName());
                            if ("style".equals(parser.getName().toLowerCase())) {
                                addXMLAttribute(serializer, parser);
                                // Advances onto the style text so it can be copied; the loop's
                                // next() then continues from there.
                                eventType = parser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    serializer.text(parser.getText());
                                }
                            } else if ("polygon".equals(parser.getName().toLowerCase())) {
                                // An index in removeList still gets its start and end tags, but
                                // none of its attributes.
                                if (!removeList.contains(index)) {
                                    addXMLAttribute(serializer, parser);
                                }
                                index += 1;
                            } else if ("path".equalsIgnoreCase(parser.getName().toLowerCase())) {
                                if (!removeList.contains(index)) {
                                    addXMLAttribute(serializer, parser);
                                }
                                index += 1;
                            } else if ("circle".equals(parser.getName().toLowerCase())) {
                                if (!removeList.contains(index)) {
                                    addXMLAttribute(serializer, parser);
                                }
                                index += 1;
                            } else if ("ellipse".equalsIgnoreCase(parser.getName().toLowerCase())) {
                                if (!removeList.contains(index)) {
                                    addXMLAttribute(serializer, parser);
                                }
                                index += 1;
                            } else if ("rect".equalsIgnoreCase(parser.getName().toLowerCase())) {
                                if (!removeList.contains(index)) {
                                    addXMLAttribute(serializer, parser);
                                }
                                index += 1;
                            } else if ("svg".equals(parser.getName().toLowerCase())) {
                                // Namespace attributes are written here; addXMLAttribute skips the
                                // xmlns and xlink names so they are not written twice.
                                serializer.attribute(null, "xmlns", "http://www.w3.org/2000/svg");
                                serializer.attribute(null, "xlink", "http://www.w3.org/1999/xlink");
                                addXMLAttribute(serializer, parser);
                            } else {
                                addXMLAttribute(serializer, parser);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Every end tag is echoed, so each start tag written above gets closed.
                        serializer.endTag(null, parser.getName());
                        serializer.text("\n");
                        break;
                }
                eventType = parser.next();
            }
            inputXml.close();
            serializer.endDocument();
            serializer.flush();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            LogUtils.err("createIosSvgToFile", e.getMessage());
            return false;
        }
        return true;
    }

    private static boolean isOv(int x, int y, Bitmap bitmap, int... colors) {
        // The neighborhood is x-2 to x+1 and y-2 to y+1, a four-by-four block of sixteen pixels.
        int w_h = 2;
        for (float h = x - w_h; h < x + w_h; h += 1) {
            for (float w = y - w_h; w < y + w_h; w += 1) {
                // Any neighbor outside the bitmap fails the test, so pixels within two of the left
                // or top edge, or within one of the right or bottom edge, are never reported.
                if (h >= 0 && h < bitmap.getWidth() && w >= 0 && w < bitmap.getHeight()) {
                    int colorPixel = bitmap.getPixel((int) h, (int) w);
                    for (int j : colors) {
                        if (colorPixel == j) {
                            return false;
                        }
                    }
                } else {
                    // Returns false on the first neighbor that matches one of the given colors.
                    return false;
                }
            }
        }
        // True only when all sixteen neighbors are in bounds and none match any listed color.
        return true;
    }

    /**
     * 创建没有文字的svg图片
     */
    public static boolean createNoTextSvgJson(int version, String filePath, String toFile, List<String> excList) {
        // Writes the version 2 JSON with no "tc" text points; beans read back from it keep their
        // default text center.
        InputStream inputStream = null;
        try {
            // A null box size is thrown so the catch below logs it and returns false.
            float[] boxSize = SvgParser.getSvgBoxSize(filePath);
            if (boxSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            inputStream = new FileInputStream(new File(filePath));
            // The parser adds unsupported items to excList, so the caller must pass an empty,
            // non-null list; a list that already has entries makes the method return false.
            List<SvgBaseBean> svgBaseBeans = SvgParser.parserSvgNoText(inputStream, Float.MIN_VALUE, Float.MIN_VALUE, excList);
            // Any excluded element aborts the export before anything is written.
            if (excList.size() > 0) {
                return false;
            }

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            String name = new File(toFile).getName();
            // The "name" value is the target file name without ".svg".
            name = name.replace(".svg", "");
            jsonObject.accumulate("name", name);
            jsonObject.accumulate("version", version);
            jsonObject.accumulate("boxSize", Arrays.toString(boxSize));
            for (SvgBaseBean baseBean : svgBaseBeans) {
                JSONObject colorJsonObj = new JSONObject();
                // "cr" holds the getColorJson object, which getGradient reads back.
                colorJsonObj.accumulate("cr", getColorJson(baseBean.getBaseGradient()));

                colorJsonObj.accumulate("st", baseBean.getSvgType());
                // Only polygon, path, circle, ellipse and rect shapes get a "ps" key here.
                if ("xpg".equals(baseBean.getSvgType())) {
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                } else if ("xp".equals(baseBean.getSvgType())) {
                    SvgPathBean pathBean = (SvgPathBean) baseBean;
                    JSONArray array = new JSONArray();
                    JSONObject point;
                    for (PathBean bean : pathBean.getPathList()) {
                        point = new JSONObject();
                        // Each path command's points are flattened to x,y pairs, for example two
                        // points give four numbers.
                        float[] arr = new float[bean.pointFs.size() * 2];
                        int i = 0;
                        for (PointF pt : bean.pointFs) {
                            arr[i * 2] = pt.x;
                            arr[i * 2 + 1] = pt.y;
                            i++;
                        }
                        // The uppercase command letter becomes the key, so on reading the points
                        // count as absolute coordinates.
                        point.accumulate(bean.flag, Arrays.toString(arr));
                        array.put(point);
                    }
                    // For paths, "ps" is a real JSON array, unlike the string form used for the
                    // other shapes; the reader accepts both.
                    colorJsonObj.accumulate("ps", array);
                } else if ("xc".equals(baseBean.getSvgType())) {
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                } else if ("xe".equals(baseBean.getSvgType())) {
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                } else if ("xr".equals(baseBean.getSvgType())) {
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                }

                // Shapes are appended in parse order, which becomes their position key when read
                // back.
                jsonArray.put(colorJsonObj);
            }
            jsonObject.put("svg", jsonArray);

            boolean b = FileUtils.writeToFile(true, toFile, jsonObject.toString());
            return b;
        } catch (Exception e) {
            // Failures are logged and the final return reports false.
            LogUtils.err("createAndroidSvgToFile_B", e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    // version 2 指那个类型的封装
    private static boolean createAndroidDotSvgToFile_B(int version, String svgPath, String toFile, List<String> excList, boolean isDotTextFill) {
        // Builds the same per-shape JSON as the no-text export but also accepts polyline and line
        // shapes, then adds a "dot_text" list of points computed from the shapes it just wrote.
        InputStream inputStream = null;
        try {
            float[] boxSize = SvgParser.getSvgBoxSize(svgPath);
            if (boxSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            inputStream = new FileInputStream(new File(svgPath));
            // 没有文字的svg 剔除不必要的值
            List<SvgBaseBean> svgBaseBeans = SvgParser.parserDotSvg(inputStream, Float.MIN_VALUE, Float.MIN_VALUE, excList);
            // Any entry in excList after parsing aborts with false, so the list must start empty.
            if (excList.size() > 0) {
                return false;
            }
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            String name = new File(toFile).getName();
            name = name.replace(".svg", "");
            jsonObject.accumulate("name", name);
            jsonObject.accumulate("version", version);
            jsonObject.accumulate("boxSize", Arrays.toString(boxSize));
            // 原始数据
            for (SvgBaseBean baseBean : svgBaseBeans) {
                JSONObject colorJsonObj = new JSONObject();
                colorJsonObj.accumulate("cr", getColorJson(baseBean.getBaseGradient()));
                colorJsonObj.accumulate("st", baseBean.getSvgType());
                if ("xpg".equals(baseBean.getSvgType())) {
                    // Polyline and line entries keep their parsed points as a flat list, read back
                    // by createSvgPolyLineBean and createSvgLineBean.
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                } else if ("xpl".equals(baseBean.getSvgType())) {
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                } else if ("xl".equals(baseBean.getSvgType())) {
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                } else if ("xp".equals(baseBean.getSvgType())) {
                    SvgPathBean pathBean = (SvgPathBean) baseBean;
                    JSONArray pathArray = new JSONArray();
                    JSONObject pointJson;
                    for (PathBean bean : pathBean.getPathList()) {
                        pointJson = new JSONObject();
                        float[] arr = new float[bean.pointFs.size() * 2];
                        int i = 0;
                        for (PointF pt : bean.pointFs) {
                            arr[i * 2] = pt.x;
                            arr[i * 2 + 1] = pt.y;
                            i++;
                        }
                        pointJson.accumulate(bean.flag, Arrays.toString(arr));
                        pathArray.put(pointJson);
                    }
                    colorJsonObj.accumulate("ps", pathArray);
                } else if ("xc".equals(baseBean.getSvgType())) {
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                } else if ("xe".equals(baseBean.getSvgType())) {
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                } else if ("xr".equals(baseBean.getSvgType())) {
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                }
                jsonArray.put(colorJsonObj);
            }
            jsonObject.put("svg", jsonArray);
            // 获取文字区域
            Map<Integer, SvgBaseBean> svgBaseBeanMap = parserSvg(SVG_VERSION_B, jsonArray.toString(), new Matrix());
            // 获取目前最大的可用区域
            List<PointF> dotTextPointFList = SvgParser.getDotTextPointF(boxSize, new ArrayList<>(svgBaseBeanMap.values()), isDotTextFill);
            // When no point is found, nothing is written and false is returned.
            if (dotTextPointFList == null) return false;

            // Flattens the points into x,y pairs; three points become six numbers.
            float[] dotTextArr = new float[dotTextPointFList.size() * 2];
            for (int i = 0; i < dotTextPointFList.size(); i++) {
                dotTextArr[i * 2] = dotTextPointFList.get(i).x;
                dotTextArr[i * 2 + 1] = dotTextPointFList.get(i).y;
            }
            // Stored as a string such as "[1.0, 2.0]", which jsonToDotTextArr parses.
            jsonObject.accumulate("dot_text", Arrays.toString(dotTextArr));
            boolean b = FileUtils.writeToFile(true, toFile, jsonObject.toString());
            return b;
        } catch (Exception e) {
            LogUtils.err("createAndroidDotSvgToFile_B", e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * version 2 指那个类型的封装
     */
    private static boolean createAndroidPolySvgToFile_B(int version, String filePath, String toFile, List<String> excList) {
        InputStream inputStream = null;
        try {
            float[] boxSize = SvgParser.getSvgBoxSize(filePath);
            if (boxSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            inputStream = new FileInputStream(new File(filePath));

            // Uses the parser that reports unsupported elements through excList; the list is
            // checked right after.
            List<SvgBaseBean> svgBaseBeans = SvgParser.parserSvg(inputStream, Float.MIN_VALUE, Float.MIN_VALUE, excList);
            // The caller's list must start empty, or the export stops here even for a valid file.
            if (excList.size() > 0) {
                // 包含一些不支持的标签
                return false;
            }
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            String name = new File(toFile).getName();
            name = name.replace(".svg", "");
            jsonObject.accumulate("name", name);
            jsonObject.accumulate("version", version);
            jsonObject.accumulate("boxSize", Arrays.toString(boxSize));
            for (SvgBaseBean baseBean : svgBaseBeans) {
                JSONObject colorJsonObj = new JSONObject();
                colorJsonObj.accumulate("cr", getColorJson(baseBean.getBaseGradient()));
                colorJsonObj.accumulate("st", baseBean.getSvgType());

                if ("xpg".equals(baseBean.getSvgType())) {
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                } else if ("xp".equals(baseBean.getSvgType())) {
                    SvgPathBean pathBean = (SvgPathBean) baseBean;
                    JSONArray array = new JSONArray();
                    JSONObject point;
                    for (PathBean bean : pathBean.getPathList()) {
                        point = new JSONObject();
                        float[] arr = new float[bean.pointFs.size() * 2];
                        int i = 0;
                        for (PointF pt : bean.pointFs) {
                            arr[i * 2] = pt.x;
                            arr[i * 2 + 1] = pt.y;
                            i++;
                        }
                        point.accumulate(bean.flag, Arrays.toString(arr));
                        array.put(point);
                    }
                    colorJsonObj.accumulate("ps", array);
                } else if ("xc".equals(baseBean.getSvgType())) {
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                } else if ("xe".equals(baseBean.getSvgType())) {
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                } else if ("xr".equals(baseBean.getSvgType())) {
                    colorJsonObj.accumulate("ps", Arrays.toString(baseBean.getSvgParserPoints()));
                }

                // 文字中心点
                float[] gCenterPoint = {baseBean.getGCenterPoint().x, baseBean.getGCenterPoint().y, baseBean.getTextMaxWidth()};
                // Written as x, y, width, the three values setTextValue reads; a bean with no
                // center throws here, and the catch turns that into false.
                colorJsonObj.accumulate("tc", Arrays.toString(gCenterPoint));
                jsonArray.put(colorJsonObj);

            }
            jsonObject.put("svg", jsonArray);
            boolean b = FileUtils.writeToFile(true, toFile, jsonObject.toString());
            return b;
        } catch (Exception e) {
            LogUtils.err("createAndroidSvgToFile_B", e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private static String intToStringHex(int intColor) throws Exception {
        // Splits the packed ARGB int into its four bytes.
        int a = (intColor >> 24) & 0xFF;
        int r = (intColor >> 16) & 0xFF;
        int g = (intColor >> 8) & 0xFF;
        int b = (intColor) & 0xFF;
        // Output is #AARRGGBB, or #RRGGBB when alpha is 255, so fully opaque colors use the short
        // form.
        StringBuilder hexStr = new StringBuilder();
        hexStr.append("#");
        // For 0x8040E0CF the alpha is 0x80, so "80" is written first, giving "#8040e0cf"; for
        // 0xFF40E0CF the alpha is skipped and the result is "#40e0cf".
        if (a != 255) {
            String aHex = Integer.toHexString(a);
            hexStr.append(aHex.length() == 2 ? aHex : "0" + aHex);
        }
        // 小于0x10需要进行高位补0
        String rHex = Integer.toHexString(r);
        // Integer.toHexString gives lowercase digits with no padding, so byte values under 0x10
        // need a leading zero added below.
        String gHex = Integer.toHexString(g);
        String bHex = Integer.toHexString(b);
        // A red of 0x05 gives "5", which is padded to "05".
        hexStr.append(rHex.length() == 2 ? rHex : "0" + rHex);
        hexStr.append(gHex.length() == 2 ? gHex : "0" + gHex);
        hexStr.append(bHex.length() == 2 ? bHex : "0" + bHex);

        // Valid results are 7 or 9 characters long, # plus six or eight digits; any other length
        // raises an exception that carries the inputs.
        if (hexStr.length() < 7 || hexStr.length() > 9) {
            throw new Exception("color err  255  " + intColor + "  " + hexStr.toString() + "  " + a + "  " + r + "  " + g + "  " + b);
        }
        return hexStr.toString();
    }

    public static JSONObject getColorJson(BaseGradient baseGradient) throws Exception {
        JSONObject colorJsonObject = new JSONObject();
        // "gm" records the gradient mode so getGradient can choose the same branch when reading.
        colorJsonObject.accumulate("gm", baseGradient.getMode());
        JSONArray gcJsonArray = new JSONArray();
        // A flat fill stores only its default color as a one-entry list.
        if (baseGradient.getMode() == 0) {
            gcJsonArray.put(intToStringHex(baseGradient.getDefaultColor()));
        } else if (1 == baseGradient.getMode()) {//线性渐变
            // Casting depends on mode 1 being reported only by LinearColor; a different class
            // reporting mode 1 would throw here.
            LinearColor linearColor = (LinearColor) baseGradient;
            String[] textColArr = new String[linearColor.mColors.length];
            // 注意android 中的颜色包含的透明度 例如： #FF40E0CF
            for (int i = 0; i < linearColor.mColors.length; i++) {
                textColArr[i] = intToStringHex(linearColor.mColors[i]);
            }
            for (int i = 0; i < textColArr.length; i++) {
                gcJsonArray.put(textColArr[i]);
            }
            // Start then end point, four numbers, the order getGradient reads them in.
            float[] gP = new float[]{linearColor.mStartPoint.x, linearColor.mStartPoint.y,
                    linearColor.mEndPoint.x, linearColor.mEndPoint.y};
            colorJsonObject.accumulate("gp", Arrays.toString(gP));
            // "go" is written only when stop offsets exist, matching the optional read in
            // getGradient.
            if (linearColor.mPositions != null) {
                colorJsonObject.accumulate("go", Arrays.toString(linearColor.mPositions));
            }
        } else if (2 == baseGradient.getMode()) {//径向渐变
            // Mode 2 assumes a RadialColor, as mode 1 assumes a LinearColor.
            RadialColor radialColor = (RadialColor) baseGradient;
            String[] textColArr = new String[radialColor.mColors.length];
            for (int i = 0; i < radialColor.mColors.length; i++) {
                textColArr[i] = intToStringHex(radialColor.mColors[i]);
            }
            for (int i = 0; i < textColArr.length; i++) {
                gcJsonArray.put(textColArr[i]);
            }
            float[] gP;
            // With an inner point, five numbers are written (outer x, y, inner x, y, radius);
            // getGradient sees four point values and rebuilds both points.
            if (radialColor.mInPoint != null) {
                gP = new float[]{radialColor.mOutPoint.x, radialColor.mOutPoint.y,
                        radialColor.mInPoint.x, radialColor.mInPoint.y, radialColor.mRadius};
            } else {
                // Without an inner point, three numbers are written, which getGradient reads as
                // one point plus a radius.
                gP = new float[]{radialColor.mOutPoint.x, radialColor.mOutPoint.y, radialColor.mRadius};
            }
            colorJsonObject.accumulate("gp", Arrays.toString(gP));
            if (radialColor.mPositions != null) {
                colorJsonObject.accumulate("go", Arrays.toString(radialColor.mPositions));
            }
        }
        // For a mode other than 0, 1 or 2, the object has "gm" and an empty "gc" only.
        colorJsonObject.accumulate("gc", gcJsonArray);
        return colorJsonObject;
    }

    /**
     * 转化ios需要的svg
     */
    public static boolean createIosSvgToFile(int version, String filePath, String toFile) {
        // Copies an SVG to toFile, adding ewtx, ewty and ewtw attributes with a text position for
        // each shape it accepts. Each shape is rendered into a scratch bitmap through
        // SvgParser.getPolyTextCenter. Any shape that is skipped or rejected makes the result
        // false, but the file is still written.
        boolean isCreate = true;
        try {
            InputStream inputXml = new FileInputStream(new File(filePath));
            File file = new File(toFile);
            FileOutputStream fos = new FileOutputStream(file);
            // The serializer writes to fos as the parser reads, so output follows input order
            // element by element.
            XmlSerializer serializer = Xml.newSerializer();
            // 给序列化器设置参数 // 给序列化器设置输出流、编码
            serializer.setOutput(fos, "UTF-8");
            // 开始文档 // 参数1：是否独立
            serializer.startDocument("UTF-8", true);


            // 创建解析者
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputXml, "utf-8");
            // 得到当前事件类型
            int eventType = parser.getEventType();
            // 创建渐变集合
            Map<String, BaseGradient> gradientMap = new Hashtable<>();
            // Shapes accepted so far; a new shape is rejected when its text point falls inside any
            // of them, so earlier shapes take precedence.
            List<SvgBaseBean> svgBaseBeanList = new ArrayList<>();
            String id = null;
            Map<String, SvgStyle> styleMap = null;
            // Never changed after this line, so points parsed with it stay in the file's own
            // units.
            Matrix matrix = new Matrix();
            // Set when the root svg tag is read; the canvas and bitmap used for text points come
            // from it, so they are null for shapes seen before that tag.
            float[] boxSize = null;
            Bitmap tmpBitmap = null;
            // 版本 A 时丢弃的非多边形标签
            String[] path_to_poly = new String[]{"path", "circle", "ellipse", "rect"};
            // Shared by every shape's getPolyTextCenter call, so they all draw into the same
            // bitmap.
            Canvas canvas = null;

            // Each pass handles one parser event and then advances at the bottom of the loop.
            while ((eventType != XmlPullParser.END_DOCUMENT)) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Polyline and line elements are dropped; for self-closing ones the extra
                        // next() also consumes their end tag.
                        if ("polyline".equals(parser.getName().toLowerCase()) || "line".equals(parser.getName().toLowerCase())) {
                            parser.next();
                        } else {
                            // In version 1, path, circle, ellipse and rect are dropped the same
                            // way and the result becomes false.
                            if (version == SVG_VERSION_A && (Arrays.asList(path_to_poly).indexOf(parser.getName().toLowerCase()) != -1)) {
                                // 将非多边形抛弃
                                parser.next();
                                // The file still gets written without them; false only tells the
                                // caller the copy is not complete.
                                isCreate = false;
                            } else {
                                // In version 1, gradient definitions are not echoed; the matching
                                // end tags are skipped below so tags stay balanced.
                                if (version == SVG_VERSION_A && ("linearGradient".equalsIgnoreCase(parser.getName()) || "radialGradient".equalsIgnoreCase(parser.getName()))) {
                                    // 抛弃渐变
                                } else {
                                    // Every other element gets its start tag here, even one later
                                    // rejected, which then appears with no attributes.
                                    serializer.text("\n");
                                    serializer.startTag(null, parser.getName());
                                }
                                // Style text is copied through; in version 1 it is also parsed so
                                // getGradient can resolve class-based fills.
                                if ("style".equals(parser.getName().toLowerCase())) {
                                    addXMLAttribute(serializer, parser);
                                    eventType = parser.next();
                                    if (eventType == XmlPullParser.TEXT) {
                                        String textContent = parser.getText();
                                        serializer.text(textContent);
                                        // Only version 1 needs the style map, because only it
                                        // checks polygon fills for gradients.
                                        if (version == SVG_VERSION_A) {
                                            if (!TextUtils.isEmpty(textContent)) {
                                                styleMap = SvgParser.parserStyleText(textContent);
                                            } else {
                                                styleMap = new Hashtable<>();
                                            }
                                        }
                                    }
                                } else if ("polygon".equals(parser.getName().toLowerCase())) {
                                    // Reads the points attribute with the identity matrix; a null
                                    // result leaves the element without attributes.
                                    float[] points = SvgParser.parserPoint(matrix, parser.getAttributeValue(null, "points"));

                                    if (points != null) {
                                        if (version == SVG_VERSION_A) {
                                            // Looks up the polygon's fill through the style map
                                            // and the gradients collected so far, so gradient
                                            // definitions must come before the polygons that use
                                            // them.
                                            BaseGradient gradient = SvgParser.getGradient(styleMap, gradientMap, parser);
                                            // Version 1 supports only flat fills; a
                                            // gradient-filled polygon is rejected.
                                            if (gradient != null && gradient.getMode() != 0) {
                                                // 将渐变的剔除掉
                                                isCreate = false;
                                            } else {
                                                // Rejects polygons with more than twelve points,
                                                // that is more than 24 numbers.
                                                if (isMoreThanPoints(12, points)) {
                                                    // 点数超过骨格数量
                                                    isCreate = false;
                                                } else {
                                                    // Builds a throwaway polygon bean only to compute
                                                    // its text point and test it against earlier shapes.
                                                    SvgPolygonBean svgPolygonBean = SvgParser.createSvgPolygonBean(0,null, points);
                                                    // Returns x, y and width; null means no text point
                                                    // was found, and the shape is rejected.
                                                    float[] _textCenter = SvgParser.getPolyTextCenter(canvas, tmpBitmap ,svgPolygonBean);
                                                    if (_textCenter != null) {
                                                        // A text point inside an earlier accepted shape
                                                        // would put this label over that shape, so the
                                                        // polygon is rejected.
                                                        if (isOvSvg(svgBaseBeanList, _textCenter[0], _textCenter[1])) {
                                                            isCreate = false;
                                                        } else {
                                                            svgBaseBeanList.add(svgPolygonBean);
                                                            addXMLAttribute(serializer, parser);
                                                            addTextValue(serializer, _textCenter);
                                                        }
                                                    } else {
                                                        isCreate = false;
                                                    }
                                                }
                                            }
                                        } else {
                                            // Version 2 takes every polygon regardless of fill or
                                            // point count, and applies only the text-point and
                                            // overlap checks.
                                            SvgPolygonBean svgPolygonBean = SvgParser.createSvgPolygonBean(0, null, points);
                                            float[] _textCenter = SvgParser.getPolyTextCenter(canvas,tmpBitmap,svgPolygonBean);
                                            if (_textCenter != null) {
                                                if (isOvSvg(svgBaseBeanList, _textCenter[0], _textCenter[1])) {
                                                    isCreate = false;
                                                } else {
                                                    svgBaseBeanList.add(svgPolygonBean);
                                                    addXMLAttribute(serializer, parser);
                                                    addTextValue(serializer, _textCenter);
                                                }
                                            } else {
                                                isCreate = false;
                                            }
                                        }
                                    }
                                } else {
                                    // 获取当前的标签名称
                                    String tagName = parser.getName();
                                    if ("path".equalsIgnoreCase(tagName.toLowerCase())) {
                                        // A path with an empty d attribute is left as a bare
                                        // element and does not change the result.
                                        String d = parser.getAttributeValue(null, "d");
                                        if (!TextUtils.isEmpty(d)) {
                                            // 解析 Path
                                            SvgPathBean svgPathBean = SvgParser.createPath(0,null, SvgParser.parserPath(d));
                                            // Same accept or reject logic as for polygons, using
                                            // the path built from its d data.
                                            float[] _textCenter = SvgParser.getPolyTextCenter(canvas,tmpBitmap,svgPathBean);
                                            if (_textCenter != null) {
                                                if (isOvSvg(svgBaseBeanList, _textCenter[0], _textCenter[1])) {
                                                    isCreate = false;
                                                } else {
                                                    svgBaseBeanList.add(svgPathBean);
                                                    addXMLAttribute(serializer, parser);
                                                    addTextValue(serializer, _textCenter);
                                                }
                                            } else {
                                                isCreate = false;
                                            }
                                        }
                                    } else if ("circle".equals(parser.getName().toLowerCase())) {
                                        /**
                                         * Circle
                                         */
                                        String cx = parser.getAttributeValue(null, "cx");
                                        // All three of cx, cy and r must be present; otherwise the
                                        // element stays bare and the result is unaffected.
                                        String cy = parser.getAttributeValue(null, "cy");
                                        String r = parser.getAttributeValue(null, "r");
                                        if (!TextUtils.isEmpty(cx) && !TextUtils.isEmpty(cy) && !TextUtils.isEmpty(r)) {
                                            // 创建一个圆
                                            SvgCircleBean svgCircleBean = SvgParser.createCircle(0,cx, cy, r, null);
                                            // Circles are built from cx, cy and r only; a
                                            // transform attribute is not read for them.
                                            float[] _textCenter = SvgParser.getPolyTextCenter(canvas, tmpBitmap, svgCircleBean);
                                            if (_textCenter != null) {
                                                if (isOvSvg(svgBaseBeanList, _textCenter[0], _textCenter[1])) {
                                                    isCreate = false;
                                                } else {
                                                    svgBaseBeanList.add(svgCircleBean);
                                                    addXMLAttribute(serializer, parser);
                                                    addTextValue(serializer, _textCenter);
                                                }
                                            } else {
                                                isCreate = false;
                                            }
                                        }
                                    } else if ("ellipse".equalsIgnoreCase(parser.getName().toLowerCase())) {
                                        /**
                                         * Ellipse
                                         */
                                        String cx = parser.getAttributeValue(null, "cx");
                                        // All four ellipse attributes must be present for the
                                        // shape to be considered.
                                        String cy = parser.getAttributeValue(null, "cy");
                                        String rx = parser.getAttributeValue(null, "rx");
                                        String ry = parser.getAttributeValue(null, "ry");
                                        if (!TextUtils.isEmpty(cx) && !TextUtils.isEmpty(cy) && !TextUtils.isEmpty(rx) && !TextUtils.isEmpty(ry)) {
                                            SvgBaseBean svgBaseBean = SvgParser.createEllipseBean(0, cx, cy, rx, ry, null);
                                            // 判断是否存在 transform
                                            String transform = parser.getAttributeValue(null, "transform");
                                            // A transformed ellipse is converted to a path through
                                            // the transform matrix, so its text point reflects the
                                            // drawn shape; the path bean then replaces the ellipse
                                            // in the accepted list.
                                            if (transform != null) {
                                                Matrix transformMatrix = SvgParser.getMatrix(transform);
                                                SvgPathBean svgPathBean = SvgParser.createPath(0, null, SvgParser.ellipseToPath(transformMatrix, (SvgEllipseBean) svgBaseBean));
                                                svgBaseBean = svgPathBean;
                                            }
                                            float[] _textCenter = SvgParser.getPolyTextCenter(canvas, tmpBitmap, svgBaseBean);
                                            if (_textCenter != null) {
                                                if (isOvSvg(svgBaseBeanList, _textCenter[0], _textCenter[1])) {
                                                    isCreate = false;
                                                } else {
                                                    svgBaseBeanList.add(svgBaseBean);
                                                    addXMLAttribute(serializer, parser);
                                                    addTextValue(serializer, _textCenter);
                                                }
                                            } else {
                                                isCreate = false;
                                            }
                                        }
                                    } else if ("rect".equalsIgnoreCase(parser.getName().toLowerCase())) {
                                        /**
                                         * <!-- SVG 矩形
                                         *     x		左位置
                                         *     y		上位置
                                         *     width	矩形宽度
                                         *     height	矩形高度 -->
                                         */
                                        String x = parser.getAttributeValue(null, "x");
                                        String y = parser.getAttributeValue(null, "y");
                                        String w = parser.getAttributeValue(null, "width");
                                        String h = parser.getAttributeValue(null, "height");

                                        // Width and height are required; a missing x or y defaults
                                        // to 0.
                                        if (!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h)) {
                                            x = TextUtils.isEmpty(x) ? "0" : x;
                                            y = TextUtils.isEmpty(y) ? "0" : y;
                                            float _left = Float.valueOf(x);
                                            float _top = Float.valueOf(y);
                                            float _width = Float.valueOf(w);
                                            float _height = Float.valueOf(h);
                                            // Corners go clockwise from the top left; for x 10, y
                                            // 20, width 30 and height 40 they are (10,20),
                                            // (40,20), (40,60), (10,60).
                                            float[] rect = new float[]{_left, _top, (_left + _width), _top, (_left + _width), _top + _height, _left, (_top + _height)};

                                            String transform = parser.getAttributeValue(null, "transform");
                                            // A transform is applied to the corners, so rotated
                                            // rectangles are tested as the polygon they draw.
                                            if (!TextUtils.isEmpty(transform)) {
                                                Matrix transformMatrix = SvgParser.getMatrix(transform);
                                                transformMatrix.mapPoints(rect);
                                            }
                                            SvgPolygonBean svgPolygonBean = SvgParser.createSvgPolygonBean(0, null, rect);
                                            float[] _textCenter = SvgParser.getPolyTextCenter(canvas, tmpBitmap, svgPolygonBean);
                                            if (_textCenter != null) {
                                                if (isOvSvg(svgBaseBeanList, _textCenter[0], _textCenter[1])) {
                                                    isCreate = false;
                                                } else {
                                                    svgBaseBeanList.add(svgPolygonBean);
                                                    addXMLAttribute(serializer, parser);
                                                    addTextValue(serializer, _textCenter);
                                                }
                                            } else {
                                                isCreate = false;
                                            }
                                        }
                                    } else if ("linearGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                                        // In version 1, gradients are collected by id for the fill
                                        // checks and not written; in version 2, their attributes
                                        // are copied.
                                        if (version == SVG_VERSION_A) {
                                            id = parser.getAttributeValue(null, "id");
                                            if (!TextUtils.isEmpty(id)) {
                                                // A gradient without an id cannot be referenced, so
                                                // it is not stored.
                                                gradientMap.put(id, SvgParser.createLinearGradient(parser, new Matrix()));
                                            }
                                        } else {
                                            addXMLAttribute(serializer, parser);
                                        }
                                    } else if ("radialGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                                        if (version == SVG_VERSION_A) {
                                            id = parser.getAttributeValue(null, "id");
                                            if (!TextUtils.isEmpty(id)) {
                                                gradientMap.put(id, SvgParser.createRadialGradient(parser, new Matrix()));
                                            }
                                        } else {
                                            addXMLAttribute(serializer, parser);
                                        }
                                    } else if ("svg".equals(parser.getName().toLowerCase())) {
                                        // 添加命名空间属性
                                        serializer.attribute(null, "xmlns", "http://www.w3.org/2000/svg");
                                        // Namespace attributes come first; addXMLAttribute skips
                                        // the same names from the source.
                                        serializer.attribute(null, "xlink", "http://www.w3.org/1999/xlink");
                                        addXMLAttribute(serializer, parser);
                                        // 获取 width height
                                        boxSize = SvgParser.parserSvgBoxSize(parser);
                                        // Without a box size, no bitmap is created and canvas
                                        // stays null for the shape checks.
                                        if (boxSize != null) {
                                            // RGB_565 has no alpha and uses two bytes per pixel,
                                            // half of ARGB_8888.
                                            tmpBitmap = Bitmap.createBitmap((int) boxSize[0], (int) boxSize[1], Bitmap.Config.RGB_565);
                                            canvas = new Canvas(tmpBitmap);
                                        }
                                    } else {
                                        addXMLAttribute(serializer, parser);
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // 版本 A 的渐变开始标签未写出，结束标签同样不写
                        if (!(version == SVG_VERSION_A && ("linearGradient".equalsIgnoreCase(parser.getName()) || "radialGradient".equalsIgnoreCase(parser.getName())))) {
                            // Closes every element whose start tag was written; in version 1,
                            // gradient end tags are skipped to mirror their skipped start tags.
                            serializer.endTag(null, parser.getName());
                            serializer.text("\n");
                        }
                        break;
                }
                eventType = parser.next();
            }
            // The input is closed and the output finished only after the last event has been
            // copied.
            inputXml.close();
            serializer.endDocument();
            serializer.flush();
            fos.flush();
            fos.close();
            // Frees the scratch bitmap once all text points have been computed.
            if(tmpBitmap != null && !tmpBitmap.isRecycled()){
                tmpBitmap.recycle();
            }
        } catch (XmlPullParserException e) {
            // Each failure type is logged with the source path and reported as false.
            LogUtils.err("XmlPullParserException createIosSvgToFile", filePath, e.getMessage(), e.toString());
            return false;
        } catch (FileNotFoundException e) {
            LogUtils.err("FileNotFoundException createIosSvgToFile", filePath, e.getMessage(), e.toString());
            return false;
        } catch (IOException e) {
            LogUtils.err("IOException createIosSvgToFile", filePath, e.getMessage(), e.toString());
            return false;
        }
        // True only if no shape was skipped or rejected along the way.
        return isCreate;
    }

    private static boolean isOvSvg(List<SvgBaseBean> list, float x, float y) {
        // Returns on the first shape whose path contains the point; an empty list gives false.
        for (SvgBaseBean baseBean : list) {
            if (CalculationUtils.pointInPath(baseBean.getPath(), x, y)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断当前长度poly 的点数是否超过骨格指定的数量
     *
     * @param poly                int
     * @param bonePointInfo:Array<Float>
     */
    public static boolean isMoreThanPoints(int poly, float[] bonePointInfo) {
        // poly counts points, and each point takes two floats; for poly 12, an array of 25 or more
        // values is too many; null gives false.
        return bonePointInfo != null && bonePointInfo.length > poly * 2;
    }

    private static void addStyle(XmlSerializer serializer) throws IOException {
        serializer.attribute(null, "style", "fill:blue;fill-opacity:0.1;");
    }

    private static void addTextValue(XmlSerializer serializer, float[] textValue) throws IOException {
        // Writes the text point and width as float strings under the three names that
        // addXMLAttribute later skips.
        serializer.attribute(null, "ewtx", String.valueOf(textValue[0]));
        serializer.attribute(null, "ewty", String.valueOf(textValue[1]));
        serializer.attribute(null, "ewtw", String.valueOf(textValue[2]));
    }

    /**
     * 添加标签与属性
     *
     * @throws IOException
     */
    private static void addXMLAttribute(XmlSerializer serializer, XmlPullParser parser) throws IOException {
        // 填充属性   parser.getAttributeName(i)
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            // Copies the element's attributes to the output, skipping ewtx, ewty and ewtw so
            // reconverted output does not carry old text values, and skipping xmlns and xlink,
            // which the svg root branch writes itself.
            String atrName = parser.getAttributeName(i);
            if ("ewtx".equals(atrName) || "ewty".equals(atrName) || "ewtw".equals(atrName) || "xmlns".equals(atrName) || "xlink".equals(atrName)) {
                continue;
            }
            // Values are looked up by name with no namespace, so the copy relies on each attribute
            // name being unique.
            String atrValue = parser.getAttributeValue(null, atrName);
            serializer.attribute(null, atrName, atrValue);
        }
    }

}
