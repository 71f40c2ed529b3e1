/*
 * Base Drawable for chart figures defined by key points in screen pixels. Subclasses list their
 * line segments in getSegments, draw() strokes them with a paint built from the stored properties,
 * and intersectWithRegion reuses the same segments for hit tests. dispatchGraphEvent turns a DOWN
 * into a drag target, which is one key point, the whole figure or nothing, and each MOVE shifts
 * that target by the distance from the previous event. Callers set the touch area before a DOWN,
 * and bindDrawingBoard supplies the density that scales creation offsets, stroke widths and
 * markers. Each key point also keeps the data it stands on, which is cleared when dragged and used
 * to re-place points when the coordinate converter changes.
 */
package com.elveza.android.drawing.drawable.graph;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.elveza.android.drawing.coordinate.CoordinateConverter;
import com.elveza.android.drawing.coordinate.value.CoordinateInput;
import com.elveza.android.drawing.coordinate.value.CoordinateValue;
import com.elveza.android.drawing.drawable.graph.event.GraphEvent;
import com.elveza.android.drawing.drawable.graph.event.TouchEvent;
import com.elveza.android.drawing.drawable.graph.property.ColorProperty;
import com.elveza.android.drawing.drawable.graph.property.GraphProperty;
import com.elveza.android.drawing.drawable.graph.property.LineStyleProperty;
import com.elveza.android.drawing.drawable.graph.property.LineThicknessProperty;
import com.elveza.android.drawing.drawable.graph.property.bean.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A figure drawn on a chart through its key points. A touch near a key point drags that point, a
 * touch on a line drags the whole figure.
 */
public abstract class Graph extends Drawable {

    /** How many pixels around a touch count as touching. */
    public static final int TOUCH_RANGE = 30;
    /**
     * Sentinel values for dragIndex; any value of zero or more is the index of the dragged key
     * point.
     */
    private static final int DRAG_NONE = -1;
    private static final int DRAG_ALL = -2;

    /**
     * Holds one point per dx, dy pair of offsets; setKeyPoints may swap in a whole new array of
     * the same length.
     */
    protected Point[] keyPoints;
    /**
     * Shared by every draw call; applyPaint reconfigures it first, then drawExtra and the
     * selection markers change it again.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays 1 until bindDrawingBoard reads the display density.
     */
    protected float density = 1;
    /**
     * Keyed by each property's runtime class, so it holds at most one property per class and a
     * newer one replaces the older.
     */
    private final Map<Class<?>, GraphProperty<?>> properties = new HashMap<>();
    private final Rect touchArea = new Rect();
    private boolean selected;
    /**
     * Chosen on DOWN and read on MOVE, so a drag keeps its target even if the finger leaves it.
     */
    private int dragIndex = DRAG_NONE;
    /**
     * Position of the previous touch event of any kind; MOVE deltas are measured from it.
     */
    private int lastX;
    private int lastY;

    /**
     * @param offsets where each key point goes at creation, as dx, dy pairs from the touch.
     */
    protected Graph(int... offsets) {
        // Integer division drops a trailing unpaired offset; (0, 0, 120, -80) gives two points.
        keyPoints = new Point[offsets.length / 2];
        creationOffsets = offsets;
        for (int i = 0; i < keyPoints.length; i++) {
            // NaN points are invalid, so draw() draws nothing until setPosition or setKeyPoints
            // places them.
            keyPoints[i] = new Point(Double.NaN, Double.NaN);
        }
    }

    /**
     * Unscaled offsets; each use multiplies them by the current density.
     */
    private final int[] creationOffsets;

    /** The line segments {x1, y1, x2, y2} that make the figure, within the bounds. */
    protected abstract List<float[]> getSegments(Rect bounds);

    /** Draws what the figure has beside its lines, such as labels. */
    protected void drawExtra(Canvas canvas, Rect bounds) {
    }

    public void bindDrawingBoard(View board) {
        density = board.getResources().getDisplayMetrics().density;
    }

    public Point[] getKeyPoints() {
        return keyPoints;
    }

    public void setKeyPoints(Point[] points) {
        // A null array or one of the wrong length is ignored. A valid array is kept as given, so
        // later drags change the caller's points.
        if (points != null && points.length == keyPoints.length) {
            keyPoints = points;
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setTouchArea(Rect area) {
        // Copies the values, so the caller may reuse its Rect.
        touchArea.set(area);
    }

    /** Where the figure starts for a touch, moved so that it fits in its bounds. */
    public Point getPreferredCreationPostion(int x, int y) {
        // With empty bounds no clamping happens and the touch point is returned unchanged.
        Rect bounds = getBounds();
        double px = x;
        double py = y;
        // Each pair pulls the start point in so that its own point fits. With density 1, bounds
        // 0,0,1000,500, offsets (0,0,120,-80) and a touch at (950,20), pair one leaves (950,20)
        // and pair two gives min(950,880)=880 and max(20,80)=80, so the result is (880,80).
        for (int i = 0; i < creationOffsets.length; i += 2) {
            float dx = creationOffsets[i] * density;
            float dy = creationOffsets[i + 1] * density;
            if (!bounds.isEmpty()) {
                px = Math.min(px, bounds.right - dx);
                px = Math.max(px, bounds.left - dx);
                py = Math.min(py, bounds.bottom - dy);
                py = Math.max(py, bounds.top - dy);
            }
        }
        return new Point(px, py);
    }

    /** Puts the key points at their creation places around (x, y). */
    public void setPosition(double x, double y) {
        for (int i = 0; i < keyPoints.length; i++) {
            // Offsets sit at indexes 2i and 2i+1, matching the constructor's pairing.
            keyPoints[i] = new Point(x + creationOffsets[i * 2] * density, y + creationOffsets[i * 2 + 1] * density);
        }
    }

    public boolean isPropertySupported(Class<?> propertyClass) {
        // Only these three property classes are accepted unless a subclass overrides this.
        return propertyClass == ColorProperty.class || propertyClass == LineStyleProperty.class
                || propertyClass == LineThicknessProperty.class;
    }

    public void updateProperty(GraphProperty<?> property) {
        // A null or unsupported property is dropped without a redraw. The lookup uses the exact
        // runtime class, so a property must be fetched by that same class.
        if (property != null && isPropertySupported(property.getClass())) {
            properties.put(property.getClass(), property);
            invalidateSelf();
        }
    }

    @SuppressWarnings("unchecked")
    public <P extends GraphProperty<?>> P getProperty(Class<P> propertyClass) {
        // The cast holds because updateProperty stores each property under its own class. Returns
        // null when none was set, and applyPaint then uses the defaults.
        return (P) properties.get(propertyClass);
    }

    public void dispatchGraphEvent(GraphEvent<?> event) {
        if (!(event instanceof TouchEvent)) {
            return;
        }
        TouchEvent touch = (TouchEvent) event;
        // UP and CANCEL both fall to the default branch and end any drag.
        switch (touch.type) {
            case DOWN:
                dragIndex = DRAG_NONE;
                // Key points are tested in index order, so when several lie in the touch area the
                // first one wins.
                for (int i = 0; i < keyPoints.length; i++) {
                    if (keyPoints[i].isValid() && touchArea.contains((int) keyPoints[i].x, (int) keyPoints[i].y)) {
                        dragIndex = i;
                        break;
                    }
                }
                // The lines are tested only when no key point was hit, which gives point dragging
                // priority.
                if (dragIndex == DRAG_NONE && intersectWithRegion(touchArea)) {
                    dragIndex = DRAG_ALL;
                }
                break;
            case MOVE:
                int dx = touch.x - lastX;
                int dy = touch.y - lastY;
                // With no target nothing moves, but the invalidate below still runs.
                if (dragIndex >= 0) {
                    movePoint(keyPoints[dragIndex], dx, dy);
                } else if (dragIndex == DRAG_ALL) {
                    for (Point point : keyPoints) {
                        movePoint(point, dx, dy);
                    }
                }
                invalidateSelf();
                break;
            default:
                dragIndex = DRAG_NONE;
                break;
        }
        // Recorded after every event, including DOWN, so the first MOVE is measured from the DOWN
        // position.
        lastX = touch.x;
        lastY = touch.y;
    }

    private void movePoint(Point point, int dx, int dy) {
        point.x += dx;
        point.y += dy;
        // The data under a moved point is taken again from the converter when the graph is kept.
        point.realX = Double.NaN;
        point.realY = Double.NaN;
    }

    /**
     * Moves the key points so that each stays on its data under the new converter.
     */
    public void notifyCoordinateConverterChanged(CoordinateConverter<?> oldConverter, CoordinateConverter<?> newConverter) {
        // Without a new converter the points keep their screen positions.
        if (newConverter == null) {
            return;
        }
        for (Point point : keyPoints) {
            // Stored data is the fallback. A fresh reading from the old converter at the current
            // screen position replaces it when both values are numbers.
            double realX = point.realX;
            double realY = point.realY;
            if (oldConverter != null && point.isValid()) {
                CoordinateValue value = oldConverter.fromGraph(point.x, point.y);
                if (value != null && !Double.isNaN(value.getX()) && !Double.isNaN(value.getY())) {
                    realX = value.getX();
                    realY = value.getY();
                }
            }
            // A point with no known data in x or y keeps its screen position and its stored
            // values.
            if (!Double.isNaN(realX) && !Double.isNaN(realY)) {
                double[] xy = newConverter.toGraph(new CoordinateInput(realY, realX));
                point.x = xy[0];
                point.y = xy[1];
                point.realX = realX;
                point.realY = realY;
            }
        }
    }

    /** Whether any line or key point of the figure lies in the region. */
    public boolean intersectWithRegion(Rect region) {
        for (Point point : keyPoints) {
            // The casts to int truncate toward zero before the containment test.
            if (point.isValid() && region.contains((int) point.x, (int) point.y)) {
                return true;
            }
        }
        for (float[] s : getSegments(getBounds())) {
            if (segmentHitsRect(s[0], s[1], s[2], s[3], region)) {
                return true;
            }
        }
        return false;
    }

    static boolean segmentHitsRect(float x1, float y1, float x2, float y2, Rect r) {
        // A segment counts as a hit when either end is inside the rect, or when its point closest
        // to the rect's centre lies within half the shorter side. For example, with segment
        // (0,0)-(100,0) and rect 40,10,60,30 the centre is (50,20), t is 0.5, the nearest point is
        // (50,0), and a distance of 20 exceeds half=10, so there is no hit.
        if (r.contains((int) x1, (int) y1) || r.contains((int) x2, (int) y2)) {
            return true;
        }
        float cx = r.exactCenterX();
        float cy = r.exactCenterY();
        float dx = x2 - x1;
        float dy = y2 - y1;
        float lengthSquared = dx * dx + dy * dy;
        // t is clamped to 0..1 to stay on the segment; a zero-length segment uses its start point.
        float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((cx - x1) * dx + (cy - y1) * dy) / lengthSquared));
        float nx = x1 + t * dx - cx;
        float ny = y1 + t * dy - cy;
        float half = Math.min(r.width(), r.height()) / 2f;
        return nx * nx + ny * ny <= half * half;
    }

    /**
     * Returns true for an empty keyPoints array.
     */
    protected boolean hasValidPoints() {
        for (Point point : keyPoints) {
            if (!point.isValid()) {
                return false;
            }
        }
        return true;
    }

    /** Sets up the paint from the graph's colour, width and line style. */
    protected void applyPaint() {
        paint.setStyle(Paint.Style.STROKE);
        ColorProperty color = getProperty(ColorProperty.class);
        // Each missing property falls back to its class's default value.
        paint.setColor(color != null ? color.value : ColorProperty.DEFAULT_COLOR);
        LineThicknessProperty thickness = getProperty(LineThicknessProperty.class);
        paint.setStrokeWidth((thickness != null ? thickness.value : LineThicknessProperty.DEFAULT.value) * density);
        LineStyleProperty style = getProperty(LineStyleProperty.class);
        (style != null ? style.value : LineStyleProperty.DEFAULT.value).applyTo(paint, density);
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until every key point has been placed.
        if (!hasValidPoints()) {
            return;
        }
        applyPaint();
        Rect bounds = getBounds();
        for (float[] s : getSegments(bounds)) {
            canvas.drawLine(s[0], s[1], s[2], s[3], paint);
        }
        drawExtra(canvas, bounds);
        if (selected) {
            // The path effect is cleared so the markers are solid. The paint is left in this
            // state, and the next applyPaint resets it.
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            for (Point point : keyPoints) {
                // Marker radius is 6 dp, drawn around every key point.
                canvas.drawCircle((float) point.x, (float) point.y, 6 * density, paint);
            }
        }
    }

    /** The segment through two points, made longer to the bounds' edge beyond the second. */
    protected static float[] ray(double x1, double y1, double x2, double y2, Rect bounds) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        // When the two points coincide there is no direction, so the zero-length segment is
        // returned as is.
        if (dx == 0 && dy == 0) {
            return new float[]{(float) x1, (float) y1, (float) x2, (float) y2};
        }
        // t is the smallest factor that reaches a bound edge along the direction. From (100,100)
        // through (200,150) in bounds 0,0,1000,500, x gives 9 and y gives 8, so t is 8 and the end
        // is (900,500).
        double t = Double.MAX_VALUE;
        if (dx > 0) {
            t = Math.min(t, (bounds.right - x1) / dx);
        } else if (dx < 0) {
            t = Math.min(t, (bounds.left - x1) / dx);
        }
        if (dy > 0) {
            t = Math.min(t, (bounds.bottom - y1) / dy);
        } else if (dy < 0) {
            t = Math.min(t, (bounds.top - y1) / dy);
        }
        // t is kept at least 1, so the ray always reaches the second point even when that point
        // lies outside the bounds.
        t = Math.max(t, 1);
        return new float[]{(float) x1, (float) y1, (float) (x1 + dx * t), (float) (y1 + dy * t)};
    }

    protected static List<float[]> segments(float[]... segments) {
        List<float[]> list = new ArrayList<>();
        for (float[] s : segments) {
            list.add(s);
        }
        return list;
    }

    protected static float[] line(Point a, Point b) {
        return new float[]{(float) a.x, (float) a.y, (float) b.x, (float) b.y};
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
