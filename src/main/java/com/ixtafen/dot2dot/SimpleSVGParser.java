package com.ixtafen.dot2dot;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a dot-to-dot picture: an SVG whose every {@code <polyline>} is one numbered line, its
 * vertices the dots in order, coloured by its stroke. Coordinates are mapped from the SVG's
 * viewBox (else its width and height) onto the 2048 x 2048 content space, fitted and centred the
 * way AndroidSVG renders the file into a square (xMidYMid meet), so the dots lie on the rendering.
 * The other shapes of the file (path, circle, ...) are the picture's details, shown only by the
 * rendered SVG.
 */
public class SimpleSVGParser {
    static final float CONTENT_SIZE = 2048f;
    private static final String DEFAULT_COLOR = "#000000";
    private static final Set<String> DETAIL_TAGS = new HashSet<>(Arrays.asList(
            "path", "rect", "circle", "ellipse", "line", "polygon", "text", "image", "use"));
    private static final Pattern NUMBER =
            Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
    private static final Pattern RGB =
            Pattern.compile("rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");

    /**
     * One line per polyline with at least two dots, in document order; a polyline with fewer than
     * two dots is skipped.
     *
     * @throws IOException the uri cannot be read, the file is no SVG, a number is malformed, a
     *                     polyline has an odd number of coordinates, or the file holds no line
     */
    public static List<PolylineData> parse(Context context, Uri uri) throws IOException {
        XmlPullParser parser = newParser(read(context, uri));
        List<PolylineData> result = new ArrayList<>();
        // The stroke in effect for each open element, inherited from its parent when it has none.
        List<String> strokes = new ArrayList<>();
        float[] fit = null;
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (event == XmlPullParser.END_TAG) {
                    strokes.remove(strokes.size() - 1);
                    continue;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = localName(parser.getName());
                if (fit == null) {
                    if (!"svg".equals(name)) {
                        throw new IOException("not an svg document: " + uri);
                    }
                    fit = contentFit(parser);
                }
                String stroke = property(parser, "stroke");
                if (stroke == null && !strokes.isEmpty()) {
                    stroke = strokes.get(strokes.size() - 1);
                }
                strokes.add(stroke);
                if ("polyline".equals(name)) {
                    float[] points = points(parser.getAttributeValue(null, "points"), fit);
                    if (points.length >= 4) {
                        result.add(new PolylineData(points, parseColor(stroke)));
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("bad svg: " + uri, e);
        }
        if (result.isEmpty()) {
            throw new IOException("no polyline in " + uri);
        }
        return result;
    }

    public static String svgMinStrokeWidth(Context context, Uri uri, int minStrokeWidth,
                                           boolean hideLines, boolean showDetails)
            throws IOException {
        return svgMinStrokeWidth(context, uri, minStrokeWidth, hideLines, showDetails, false);
    }

    public static String svgMinStrokeWidth(Context context, Uri uri, int minStrokeWidth,
                                           boolean hideLines, boolean showDetails,
                                           boolean singleColor) throws IOException {
        return svgMinStrokeWidth(context, uri, minStrokeWidth, hideLines, showDetails,
                singleColor, DEFAULT_COLOR);
    }

    /**
     * Returns the SVG text for AndroidSVG, sized to fill the canvas it is rendered to (the root's
     * width and height become 100%), where every stroke width below minStrokeWidth (user units) is
     * raised to it, and a shape with no width of its own or inherited gets it. hideLines drops the
     * polylines, !showDetails drops the other shapes. singleColor strokes everything in color. A
     * polyline with no stroke is stroked in black (or color), as parse reads it.
     */
    public static String svgMinStrokeWidth(Context context, Uri uri, int minStrokeWidth,
                                           boolean hideLines, boolean showDetails,
                                           boolean singleColor, String color) throws IOException {
        XmlPullParser parser = newParser(read(context, uri));
        StringBuilder out = new StringBuilder();
        // Per open element: {a stroke width is in effect, a stroke is in effect}.
        List<boolean[]> states = new ArrayList<>();
        int skip = 0;
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (skip > 0) {
                    if (event == XmlPullParser.START_TAG) {
                        skip++;
                    } else if (event == XmlPullParser.END_TAG) {
                        skip--;
                    }
                    continue;
                }
                if (event == XmlPullParser.TEXT) {
                    escape(out, parser.getText(), false);
                } else if (event == XmlPullParser.END_TAG) {
                    states.remove(states.size() - 1);
                    out.append("</").append(parser.getName()).append('>');
                } else if (event == XmlPullParser.START_TAG) {
                    String name = localName(parser.getName());
                    boolean line = "polyline".equals(name);
                    boolean detail = DETAIL_TAGS.contains(name);
                    if ((line && hideLines) || (detail && !showDetails)) {
                        skip = 1;
                        continue;
                    }
                    boolean root = states.isEmpty();
                    boolean[] parent = root ? new boolean[2] : states.get(states.size() - 1);
                    boolean[] state = {parent[0], parent[1]};
                    out.append('<').append(parser.getName());
                    if (root) {
                        // The views render into bitmaps of any size: the picture fills the
                        // canvas, its viewBox (else its width and height) fitted as parse maps it.
                        if (parser.getAttributeValue(null, "viewBox") == null) {
                            appendAttribute(out, "viewBox", "0 0 "
                                    + length(parser.getAttributeValue(null, "width")) + " "
                                    + length(parser.getAttributeValue(null, "height")));
                        }
                        appendAttribute(out, "width", "100%");
                        appendAttribute(out, "height", "100%");
                    }
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attr = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        if (root && ("width".equals(attr) || "height".equals(attr))) {
                            continue;
                        } else if ("stroke-width".equals(attr)) {
                            state[0] = true;
                            value = minWidth(value, minStrokeWidth);
                        } else if ("stroke".equals(attr)) {
                            state[1] = true;
                            value = strokeColor(value, singleColor, color);
                        } else if ("style".equals(attr)) {
                            StringBuilder style = new StringBuilder();
                            for (String declaration : value.split(";")) {
                                int colon = declaration.indexOf(':');
                                String key = colon > 0 ?
                                        declaration.substring(0, colon).trim() : "";
                                String v = colon > 0 ? declaration.substring(colon + 1).trim() : "";
                                if ("stroke-width".equals(key)) {
                                    state[0] = true;
                                    declaration = key + ":" + minWidth(v, minStrokeWidth);
                                } else if ("stroke".equals(key)) {
                                    state[1] = true;
                                    declaration = key + ":" + strokeColor(v, singleColor, color);
                                }
                                if (style.length() > 0) {
                                    style.append(';');
                                }
                                style.append(declaration);
                            }
                            value = style.toString();
                        }
                        appendAttribute(out, attr, value);
                    }
                    if ((line || detail) && !state[0] && minStrokeWidth > 1) {
                        appendAttribute(out, "stroke-width", String.valueOf(minStrokeWidth));
                    }
                    if (line && !state[1]) {
                        appendAttribute(out, "stroke", singleColor ? color : DEFAULT_COLOR);
                    }
                    out.append('>');
                    states.add(state);
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("bad svg: " + uri, e);
        }
        return out.toString();
    }

    /**
     * file (or no scheme), content and asset uris; an asset uri names the path under assets/,
     * e.g. asset:///dot2dot/dot2dot_1.svg.
     */
    static String read(Context context, Uri uri) throws IOException {
        InputStream in = open(context, uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            Utils.closeQuietly(in);
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || Consts.SCHEMA_FILE.equals(scheme)) {
            return new FileInputStream(uri.getPath());
        } else if (Consts.SCHEMA_CONTENT.equals(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return in;
        } else if (Consts.SCHEMA_ASSET.equals(scheme) && uri.getPath() != null) {
            String path = (uri.getAuthority() == null ? "" : uri.getAuthority()) + uri.getPath();
            return context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
        }
        throw new IOException("unsupported uri: " + uri);
    }

    private static XmlPullParser newParser(String text) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Names and xmlns attributes stay as written, so the SVG can be written back as is.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(text));
            return parser;
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private static String localName(String name) {
        return name.substring(name.indexOf(':') + 1);
    }

    /**
     * {scale, dx, dy} mapping SVG user units onto the content square.
     */
    private static float[] contentFit(XmlPullParser parser) throws IOException {
        float x = 0, y = 0, w, h;
        String viewBox = parser.getAttributeValue(null, "viewBox");
        if (viewBox != null) {
            float[] box = numbers(viewBox);
            if (box.length != 4 || box[2] <= 0 || box[3] <= 0) {
                throw new IOException("bad viewBox: " + viewBox);
            }
            x = box[0];
            y = box[1];
            w = box[2];
            h = box[3];
        } else {
            w = length(parser.getAttributeValue(null, "width"));
            h = length(parser.getAttributeValue(null, "height"));
        }
        float scale = Math.min(CONTENT_SIZE / w, CONTENT_SIZE / h);
        return new float[]{scale,
                (CONTENT_SIZE - w * scale) / 2 - x * scale,
                (CONTENT_SIZE - h * scale) / 2 - y * scale};
    }

    /**
     * A width or height in user units ("512" or "512px"); missing, relative or zero gives the
     * content size.
     */
    private static float length(String value) {
        if (value != null) {
            Matcher m = NUMBER.matcher(value.trim());
            if (m.lookingAt() && value.trim().substring(m.end()).matches("(px)?")) {
                float v = Float.parseFloat(m.group());
                if (v > 0) {
                    return v;
                }
            }
        }
        return CONTENT_SIZE;
    }

    private static float[] points(String value, float[] fit) throws IOException {
        if (value == null) {
            return new float[0];
        }
        float[] pts = numbers(value);
        if (pts.length % 2 != 0) {
            // AndroidSVG refuses the whole file for it.
            throw new IOException("odd number of coordinates: " + value);
        }
        for (int i = 0; i < pts.length; i += 2) {
            pts[i] = pts[i] * fit[0] + fit[1];
            pts[i + 1] = pts[i + 1] * fit[0] + fit[2];
        }
        return pts;
    }

    /**
     * Numbers separated by white space and/or commas (or by nothing where a sign or point starts
     * the next one, as SVG allows).
     */
    static float[] numbers(String text) throws IOException {
        Matcher m = NUMBER.matcher(text);
        float[] out = new float[16];
        int n = 0;
        int pos = 0;
        while (m.find()) {
            if (!separators(text, pos, m.start())) {
                throw new IOException("bad number list: " + text);
            }
            if (n == out.length) {
                out = Arrays.copyOf(out, n * 2);
            }
            out[n++] = Float.parseFloat(m.group());
            pos = m.end();
        }
        if (!separators(text, pos, text.length())) {
            throw new IOException("bad number list: " + text);
        }
        return Arrays.copyOf(out, n);
    }

    private static boolean separators(String text, int from, int to) {
        for (int i = from; i < to; i++) {
            char c = text.charAt(i);
            if (c != ',' && !Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The value of a presentation property: a declaration in style wins over the attribute;
     * "inherit" counts as unset.
     */
    private static String property(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        String style = parser.getAttributeValue(null, "style");
        if (style != null) {
            for (String declaration : style.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0 && declaration.substring(0, colon).trim().equals(name)) {
                    value = declaration.substring(colon + 1).trim();
                }
            }
        }
        return "inherit".equals(value) ? null : value;
    }

    /**
     * #rgb, #rrggbb, rgb(r,g,b) and colour names; anything else (none, a gradient, missing) is
     * black.
     */
    static int parseColor(String value) {
        if (value != null) {
            value = value.trim().toLowerCase(Locale.ROOT);
            Matcher m = RGB.matcher(value);
            if (m.matches()) {
                return Color.rgb(channel(m.group(1)), channel(m.group(2)), channel(m.group(3)));
            }
            if (value.matches("#[0-9a-f]{3}")) {
                value = new String(new char[]{'#', value.charAt(1), value.charAt(1),
                        value.charAt(2), value.charAt(2), value.charAt(3), value.charAt(3)});
            }
            try {
                return Color.parseColor(value);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return Color.BLACK;
    }

    private static int channel(String value) {
        return Math.min(255, Integer.parseInt(value));
    }

    /**
     * A width in user units or px below min becomes min; other units are kept.
     */
    private static String minWidth(String value, int min) {
        Matcher m = NUMBER.matcher(value.trim());
        if (m.lookingAt() && value.trim().substring(m.end()).matches("(px)?")
                && Float.parseFloat(m.group()) < min) {
            return String.valueOf(min);
        }
        return value;
    }

    private static String strokeColor(String value, boolean singleColor, String color) {
        return singleColor && !"none".equals(value.trim()) ? color : value;
    }

    private static void appendAttribute(StringBuilder out, String name, String value) {
        out.append(' ').append(name).append("=\"");
        escape(out, value, true);
        out.append('"');
    }

    private static void escape(StringBuilder out, String text, boolean attribute) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append(attribute ? "&quot;" : "\"");
                    break;
                default:
                    out.append(c);
            }
        }
    }

    /**
     * One numbered line: its dots in content units, and what the views derive from them.
     */
    public static class PolylineData {
        /** x,y of each dot. */
        public float[] points;
        /** Every second dot (0, 2, 4, ...), for the small overview and snapshots. */
        public float[] halfPoints;
        /** 4 floats per segment; see calcLinePts. */
        public float[] linePts;
        /** x,y of each dot's number label; see calcTextPositions. */
        public float[] textPositions;
        public PointF[] numberPositions;
        public int color;
        public boolean isCurrent;
        /** Dots whose label found no free side (filled only in Consts.TEST). */
        public Set<Integer> tooCloseSet = new HashSet<>();

        PolylineData(float[] points, int color) {
            this.points = points;
            this.color = color;
            int half = (count() + 1) / 2;
            halfPoints = new float[half * 2];
            for (int i = 0; i < half; i++) {
                halfPoints[i * 2] = points[i * 4];
                halfPoints[i * 2 + 1] = points[i * 4 + 1];
            }
        }

        public int count() {
            return points.length / 2;
        }

        /**
         * The dot at index, clamped to the line (the views ask for the dot after a finished
         * line's last one), as a new array that the caller may map in place.
         */
        public float[] getPoint(int index) {
            int i = MathUtils.clamp(index, 0, count() - 1);
            return new float[]{points[i * 2], points[i * 2 + 1]};
        }

        public float[] getTextPoint(int index) {
            if (textPositions == null) {
                return getPoint(index);
            }
            int i = MathUtils.clamp(index, 0, count() - 1);
            return new float[]{textPositions[i * 2], textPositions[i * 2 + 1]};
        }

        public float[] getLinePts() {
            if (linePts == null) {
                calcLinePts();
            }
            return linePts;
        }

        /**
         * Segment i joins dot i to dot i+1. The views draw lastIndex segments of a line in play and
         * count() segments of a finished one, so a last, zero-length segment at the final dot
         * completes the array.
         */
        public void calcLinePts() {
            int count = count();
            float[] lines = new float[count * 4];
            for (int i = 0; i < count; i++) {
                int next = Math.min(i + 1, count - 1);
                lines[i * 4] = points[i * 2];
                lines[i * 4 + 1] = points[i * 2 + 1];
                lines[i * 4 + 2] = points[next * 2];
                lines[i * 4 + 3] = points[next * 2 + 1];
            }
            linePts = lines;
        }

        /**
         * Places each dot's number beside it, on the side that least overlaps its neighbours,
         * for labels drawn with paint around dots of the given radius.
         */
        public void calcTextPositions(Paint paint, float pointRadius) {
            new TextPositionCalculator().process(this, paint, pointRadius);
            float[] positions = new float[count() * 2];
            for (int i = 0; i < count(); i++) {
                PointF p = numberPositions[i];
                positions[i * 2] = p == null ? points[i * 2] : p.x;
                positions[i * 2 + 1] = p == null ? points[i * 2 + 1] : p.y;
            }
            textPositions = positions;
        }
    }
}
