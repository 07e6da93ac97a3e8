/*
 * Places the number label of every point in a dot-to-dot polyline so that labels keep clear of
 * neighbouring points and of each other. process measures the digit glyphs and wraps each point in
 * a PointData whose allow set starts with all four sides. calcDirection then removes sides that
 * would overlap neighbours and gives a side to points left with none. calcTextPosition turns one
 * allowed side per point into a label position. pendingPoints and okPoints are shared across these
 * steps: every point starts pending and ends in okPoints, and calcTextPosition relies on that when
 * it looks back at earlier labels.
 */
package com.ixtafen.dot2dot;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

class TextPositionCalculator {
    private static final Direction[] DIRECTIONS = Direction.values();

    /**
     * Points that have no usable side yet; calcDirection moves each one into okPoints once it has
     * at least one allowed side.
     */
    private List<PointData> pendingPoints;
    private List<PointData> okPoints = new ArrayList<>();
    private float width;
    private float height;
    float extra;
    private float heightWithExtra;
    private float widthWithExtra;

    public void process(SimpleSVGParser.PolylineData data, Paint paintText, float pointRadius) {
        // Each digit from 0 to 9 is measured once with the given paint.
        String[] numbers = "0,1,2,3,4,5,6,7,8,9".split(",");

        Rect rect = new Rect();
        for (int i = 0; i < numbers.length; i++) {
            paintText.getTextBounds(numbers[i], 0, 1, rect);
            // Per-digit bounds are stored by digit value, so index 7 holds the box of "7".
            numberWidths[i] = rect.width();
            numberHeights[i] = rect.height();
            // width and height keep the largest single-digit box, so one label box fits any digit.
            width = Math.max(width, rect.width());
            height = Math.max(height, rect.height());
        }

        // Room for labels of up to three digits
        width *= 3;
        extra = pointRadius;
        // A label box is padded by the point radius, and horizontally by 1.5 radii, e.g. width 30
        // and radius 4 give widthWithExtra 36.
        heightWithExtra = height +  pointRadius;
        widthWithExtra = width +  pointRadius * 1.5f;

        tooCloseSet = data.tooCloseSet;
        pendingPoints = new ArrayList<>(data.count());
        for (int i = 0, size = data.count(); i < size; i++) {
            PointData pointData = new PointData();
            // points is a flat x,y array, so point i is read from slots 2i and 2i+1.
            pointData.point = new PointF(data.points[i * 2], data.points[i * 2 + 1]);
            pointData.index = i;
            pendingPoints.add(pointData);
        }

        calcDirection();

        data.numberPositions = new PointF[data.count()];
        calcTextPosition(data.numberPositions);
    }

    private void calcDirection() {
        for (int i = 0; i < pendingPoints.size(); i++) {
            PointData point = pendingPoints.get(i);
            for (int j = 0; j < pendingPoints.size(); j++) {
                if (i == j) {
                    continue;
                }
                PointData point2 = pendingPoints.get(j);
                float dx = point.point.x - point2.point.x;
                float dy = point.point.y - point2.point.y;
                float absDX = Math.abs(dx);
                float absDY = Math.abs(dy);
                // Neighbours within two label boxes limit the sides; those within one box count as
                // too close and lose the facing sides on both points.
                if (absDX < widthWithExtra * 2 && absDY < heightWithExtra * 2) {
                    if (absDX < widthWithExtra && absDY < heightWithExtra) {
                        removeTooCloseDirection(dx, dy, absDX, absDY, point, point2);
                    } else {
                        removeDirection(dx, dy, absDX, absDY, point, point2);
                    }
                }
            }
            // A point that still has a side leaves the pending list at once, so later points are
            // checked only against points still pending; i-- makes up for the shift caused by the
            // removal.
            if (!point.allow.isEmpty()) {
                okPoints.add(point);
                pendingPoints.remove(point);
                i--;
            }
        }

        int count1 = 0;
        int maxRetry = pendingPoints.size() * 2;
        // In test builds, the indices of points that lost all four sides are recorded in the
        // shared tooCloseSet.
        if (Consts.TEST) {
            if (!pendingPoints.isEmpty()) {
                for (PointData data : pendingPoints) {
                    tooCloseSet.add(data.index);
                }
            }
        }

        // Every pass removes the head point through randomDirection, so the loop ends after at
        // most as many passes as there are pending points.
        while (!pendingPoints.isEmpty()) {
            Direction direction;
            PointData point = pendingPoints.get(0);
            // While other points are pending, the area of the chosen side is projected so that
            // they cannot use the side facing it; the last point needs no projection.
            if (pendingPoints.size() > 1) {
                direction = randomDirection(point);
                removeDirection(direction, point);
            } else {
                randomDirection(point);
            }

            count1++;
            // Too many retries: give every remaining point a random direction
            if (count1 > maxRetry && !pendingPoints.isEmpty()) {
                for (PointData data : pendingPoints) {
                    data.allow.add(DIRECTIONS[random.nextInt(DIRECTIONS.length)]);
                    okPoints.add(data);
                }
                break;
            }
        }
        Logs.d("retry " + count1);
    }

    private Direction randomDirection(PointData p) {
        Direction direction;
        // If stop is null or holds all four sides, a random side is chosen; otherwise the first
        // unstopped side in L, R, T, B order is used.
        if (p.stop != null && p.stop.size() != DIRECTIONS.length) {
            direction = null;
            for (Direction direction1 : DIRECTIONS) {
                if (!p.stop.contains(direction1)) {
                    direction = direction1;
                    p.allow.add(direction);
                    okPoints.add(p);
                    pendingPoints.remove(p);
                    break;
                }
            }
        } else {
            direction = DIRECTIONS[random.nextInt(DIRECTIONS.length)];
            p.allow.add(direction);
            okPoints.add(p);
            pendingPoints.remove(p);
        }
        return direction;
    }

    private void removeDirection(Direction direction, PointData p) {
        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;

        // L and R areas are two label widths wide and span one padded height above and below; T
        // and B span one padded width each way and are two heights tall. For example, at (100,50)
        // with widthWithExtra 30 and heightWithExtra 12, L covers x 40..100 and y 38..62.
        switch (direction) {
            case L:
                x1 = p.point.x - widthWithExtra * 2;
                y1 = p.point.y - heightWithExtra;
                x2 = p.point.x;
                y2 = p.point.y + heightWithExtra;
                break;
            case R:
                x1 = p.point.x;
                y1 = p.point.y - heightWithExtra;
                x2 = p.point.x + widthWithExtra * 2;
                y2 = p.point.y + heightWithExtra;
                break;
            case B:
                x1 = p.point.x - widthWithExtra;
                y1 = p.point.y;
                x2 = p.point.x + widthWithExtra;
                y2 = p.point.y + heightWithExtra * 2;
                break;
            case T:
                x1 = p.point.x - widthWithExtra;
                y1 = p.point.y - heightWithExtra * 2;
                x2 = p.point.x + widthWithExtra;
                y2 = p.point.y;
                break;
        }

        for (int i = 0; i < pendingPoints.size(); i++) {
            if (i == p.index) {
                continue;
            }
            PointData point = pendingPoints.get(i);
            if (point.point.x > x1 && point.point.y > y1 && point.point.x < x2 && point.point.y < y2) {
                if (point.stop == null) {
                    point.stop = EnumSet.noneOf(Direction.class);
                }
                // A point inside the area is barred from the opposite side: if p takes L, a point
                // to its left cannot take R, which would face p's label.
                point.stop.add(direction.reverse());
            }
        }
    }

    private void calcTextPosition(PointF[] positions) {
        float[] wh = new float[2];

        // Sorting by index fills positions in order, so the entries for lower indices read below
        // are already set.
        Collections.sort(okPoints, new Comparator<PointData>() {
            @Override
            public int compare(PointData o1, PointData o2) {
                return o1.index - o2.index;
            }
        });
        float offsetX = 0, offsetY = 0;
        for (PointData data : okPoints) {
            PointF p = new PointF();
            positions[data.index] = p;
            textWidthAndHeight(data.index, wh);
            float w = wh[0];
            float h = wh[1];
            if (data.allow.size() > 0) {
                Direction direction = null;
                if (data.allow.size() > 1) {
                    // Prefer the direction farthest from the labels of the previous few points
                    float max = -1;
                    for (Direction d : data.allow) {
                        float min = Float.MAX_VALUE;
                        // The look-back covers up to four earlier labels.
                        int minIndex = Math.max(data.index - 4, 0);
                        switch (d) {
                            case T:
                                // Each candidate coordinate matches the offset applied for that
                                // side further down.
                                float ty = data.point.y - extra * 1.2f;
                                for (int i = minIndex; i < data.index; i++) {
                                    min = Math.min(min, Math.abs(positions[i].y - ty));
                                }
                                // The comparison is strict, so ties keep the earlier side in L, R,
                                // T, B order. For index 0 there are no earlier labels, min stays
                                // at MAX_VALUE, and the first allowed side wins.
                                if (min > max) {
                                    max = min;
                                    direction = Direction.T;
                                }
                                break;
                            case B:
                                float by = data.point.y + extra;
                                for (int i = minIndex; i < data.index; i++) {
                                    min = Math.min(min, Math.abs(positions[i].y - by));
                                }
                                if (min > max) {
                                    max = min;
                                    direction = Direction.B;
                                }
                                break;
                            case L:
                                float lx = data.point.x - (w / 2 + extra);
                                for (int i = minIndex; i < data.index; i++) {
                                    min = Math.min(min, Math.abs(positions[i].x - lx));
                                }
                                if (min > max) {
                                    max = min;
                                    direction = Direction.L;
                                }
                                break;
                            case R:
                                float rx = data.point.x + w / 2 + extra * 1.5f;
                                for (int i = minIndex; i < data.index; i++) {
                                    min = Math.min(min, Math.abs(positions[i].x - rx));
                                }
                                if (min > max) {
                                    max = min;
                                    direction = Direction.R;
                                }
                                break;
                        }
                    }
                }
                if (direction == null) {
                    direction = data.allow.iterator().next();
                }
                // T lifts the label 1.2 radii above the point. B drops it by the text height plus
                // one radius. L and R move it by half the label width plus padding and lower it by
                // half the text height.
                switch (direction) {
                    case T:
                        offsetY = -extra * 1.2f;
                        offsetX = 0;
                        break;
                    case B:
                        offsetY = h + extra;
                        offsetX = 0;
                        break;
                    case L:
                        offsetX = -(w / 2 + extra);
                        offsetY = h / 2;
                        break;
                    case R:
                        offsetX = w / 2 + extra * 1.5f;
                        offsetY = h / 2;
                        break;
                }
            }
            p.x = data.point.x + offsetX;
            p.y = data.point.y + offsetY;
        }
    }

    private void removeTooCloseDirection(float dx, float dy, float absDX, float absDY, PointData point, PointData point2) {
        // dx and dy are measured from point2 to point, with y growing downward. If dx >= 0, point
        // lies right of point2, so point's left side and point2's right side face each other.
        // Because each ordered pair is visited, two coincident points lose all four sides.
        if (dx >= 0) {
            point.allow.remove(Direction.L);
            point2.allow.remove(Direction.R);
        } else {
            point.allow.remove(Direction.R);
            point2.allow.remove(Direction.L);
        }

        if (dy >= 0) {
            point.allow.remove(Direction.T);
            point2.allow.remove(Direction.B);
        } else {
            point.allow.remove(Direction.B);
            point2.allow.remove(Direction.T);
        }
    }

    private void removeDirection(float dx, float dy, float absDX, float absDY, PointData point, PointData point2) {
        // This is the outer ring, between one and two boxes. Horizontal sides are dropped on both
        // points only when they share roughly a row.
        if (absDY <= heightWithExtra) {
            if (dx > 0) {
                point.allow.remove(Direction.L);
                point2.allow.remove(Direction.R);
            } else {
                point.allow.remove(Direction.R);
                point2.allow.remove(Direction.L);
            }
        }
        // Only point loses its vertical side here; point2 loses its side when the pair is visited
        // in the other order while it is still pending.
        if (absDX <= widthWithExtra) {
            if (dy > 0) {
                point.allow.remove(Direction.T);
            } else {
                point.allow.remove(Direction.B);
            }
        }
    }

    // Label width scales with the digit count of the 1-based index
    private void textWidthAndHeight(int index, float[] wh) {
        // The width scales with the digit count of index+1. For example, index 41 gives 42, which
        // has two digits, so the width is two thirds of the three-digit width.
        int val = index + 1;
        int size = 0;
        do {
            val /= 10;
            size++;
        } while (val > 0);
        wh[0] = size / 3f * width;
        wh[1] = height;
    }

    Random random = new Random();
    Set<Integer> tooCloseSet;

    float[] numberWidths = new float[10];
    float[] numberHeights = new float[10];

    private static class PointData {
        public int index;
        public PointF point;
        /**
         * Sides barred by the areas that other points have already taken; null until the first bar
         * is added.
         */
        public EnumSet<Direction> stop;
        /**
         * Starts with all four sides, which the neighbour checks then remove.
         */
        public EnumSet<Direction> allow;

        public PointData() {
            allow = EnumSet.noneOf(Direction.class);
            allow.addAll(Arrays.asList(DIRECTIONS));
        }
    }

    enum Direction {
        L, R, T, B;

        /**
         * Gives the opposite side, which is used to bar the side of a point that faces a chosen
         * label area.
         */
        Direction reverse() {
            switch (this) {
                case L:return R;
                case R:return L;
                case T:return B;
                case B:return T;
            }
            return R;
        }
    }
}
