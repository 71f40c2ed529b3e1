/*
 * Lets the user draw chart shapes such as arrows, rays, segments, split lines and rectangles over
 * a K-line chart, edit their colour, line style and thickness, and keep them between sessions.
 * Touches on the chart go to GraphManager, which picks the graph under the finger or creates one
 * of the type armed in the bottom toolbar, then forwards a TouchEvent to the selected graph, while
 * GraphLayer paints every graph in chartView layer 6. The draggable left toolbar opens popups,
 * built by ButtonGroupBuilder from ToolButtons, that change the current property set in
 * GraphManager.propertyMap and push it onto the selected graph. saveGraphs turns each key point
 * back into data values through the coordinate converter and writes JSON to DbCache under
 * cacheKey; restoreGraphs reads it back, rebuilds the converter from the saved one and a new one,
 * and maps the values to screen points. Callers set the key, then restore, and a save is skipped
 * when the key differs from the one last restored.
 */
package com.elveza.android.drawing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elveza.android.chart.ChartView;
import com.elveza.android.drawing.coordinate.CoordinateConverter;
import com.elveza.android.drawing.coordinate.KLineCoordinateConverter;
import com.elveza.android.drawing.coordinate.value.CoordinateInput;
import com.elveza.android.drawing.coordinate.value.CoordinateValue;
import com.elveza.android.drawing.drawable.ButtonFace;
import com.elveza.android.drawing.drawable.ColorButtonFace;
import com.elveza.android.drawing.drawable.LineStyleButtonFace;
import com.elveza.android.drawing.drawable.LineThicknessButtonFace;
import com.elveza.android.drawing.drawable.graph.ArrowDownGraph;
import com.elveza.android.drawing.drawable.graph.ArrowLineSegmentGraph;
import com.elveza.android.drawing.drawable.graph.ArrowUpGraph;
import com.elveza.android.drawing.drawable.graph.FibonacciSplitGraph;
import com.elveza.android.drawing.drawable.graph.GoldenSplitGraph;
import com.elveza.android.drawing.drawable.graph.Graph;
import com.elveza.android.drawing.drawable.graph.HalfLineGraph;
import com.elveza.android.drawing.drawable.graph.HalfLineHGraph;
import com.elveza.android.drawing.drawable.graph.LineSegmentGraph;
import com.elveza.android.drawing.drawable.graph.ParallelLineSegmentGraph;
import com.elveza.android.drawing.drawable.graph.RectangleGraph;
import com.elveza.android.drawing.drawable.graph.event.GraphEvent;
import com.elveza.android.drawing.drawable.graph.event.TouchEvent;
import com.elveza.android.drawing.drawable.graph.property.ColorProperty;
import com.elveza.android.drawing.drawable.graph.property.GraphProperty;
import com.elveza.android.drawing.drawable.graph.property.LineStyleProperty;
import com.elveza.android.drawing.drawable.graph.property.LineThicknessProperty;
import com.elveza.android.drawing.drawable.graph.property.bean.LineStyle;
import com.elveza.android.drawing.drawable.graph.property.bean.Point;
import com.elveza.android.drawing.registry.GraphClassRegistry;
import com.elveza.android.stock.R;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.library.cache.db.DbCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 画图板
 *
 */
public class DrawingBoard extends ViewGroup {
    /** 控件 */
    /* 根布局 */
    private View layoutRoot;
    /* 左侧工具栏 */
    private LeftToolbar leftToolbar;
    /* 底部工具栏 */
    private BottomToolbar bottomToolbar;
    /* K线区域 */
    private ChartView chartView;
    /* 分享按钮的点击监听 */
    private View.OnClickListener shareClickListener;
    /** 调试输出开关 */
    public boolean debugOn = false;
    /** 图形管理器 */
    private final GraphManager graphManager = new GraphManager();
    /** 功能 */
    private final GraphLayer graphLayer = new GraphLayer();
    /**
     * Draws the converter's coordinate information into chartView layer 2, but only while debugOn
     * is set.
     */
    private final CoordinateInfoLayer coordinateInfoLayer = new CoordinateInfoLayer();
    /**
     * Debug overlay that outlines the current touch region: stroked when no graph touches it,
     * filled when at least one does. handleTouch installs it in layer 8 only while debugOn is true
     * and removes layer 8 otherwise.
     */
    private final ChartView.ChartRenderer debugLayer = new ChartView.ChartRenderer() {
        // One Paint is kept for every frame; its colour is set once in the initializer below and
        // only its style changes per render.
        final Paint paint = new Paint();
        {
            paint.setColor(0x668888FF);
        }

        @Override
        public void render(Canvas canvas) {
            // The style is reset to STROKE at the start of each frame, because an earlier frame
            // may have left it at FILL after a hit.
            paint.setStyle(Paint.Style.STROKE);
            // Works on a copy of the manager's touch region, so the intersection tests and the
            // drawn rectangle use one set of values and the shared field is not touched here.
            Rect rect = new Rect(graphManager.touchRegion);
            // Outside debug mode nothing is drawn at all, even though the style and copy were
            // prepared above.
            if (debugOn) {
                // Stops at the first graph that intersects the region; one hit is enough to switch
                // the outline to a filled square.
                for (Graph graph : graphManager.graphList) {
                    if (graph.intersectWithRegion(rect)) {
                        paint.setStyle(Paint.Style.FILL);
                        break;
                    }
                }
                // The rectangle is in the chart's touch coordinates, the same space handleTouch
                // used when it filled touchRegion.
                canvas.drawRect(rect, paint);
            }
        }
    };
    /* 用于缓存和恢复画图数据的key */
    private String cacheKey = "KlineDrawing";
    /* 上个缓存的key */
    private String savedCacheKey = "";

    /**
     * Each of the three constructors hands off to initView, so a board made in code or inflated
     * from XML builds the same child tree and toolbars.
     */
    public DrawingBoard(Context context) {
        super(context);
        initView(context);
    }

    public DrawingBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DrawingBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 初始化界面
     *
     * @param context 用于创建子控件
     */
    private void initView(Context context) {
        // Draws this board through a software layer instead of a hardware-accelerated one.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Inflated with no parent; the tree is attached by hand below with MATCH_PARENT size so
        // onMeasure and onLayout can size it directly.
        layoutRoot = View.inflate(context, R.layout.drawing_board, null);
        // Both toolbars wrap sub-trees of the inflated layout; their button fields are looked up
        // through findChild as soon as each toolbar object is built, so the layout must be
        // inflated first.
        leftToolbar = new LeftToolbar(layoutRoot.findViewById(R.id.toolbar_left));
        bottomToolbar = new BottomToolbar(layoutRoot.findViewById(R.id.toolbar_bottom));
        // The chart receives the touch listener and the drawing layers set up in bindToolbars.
        chartView = (ChartView) layoutRoot.findViewById(R.id.chart_view);

        // layoutRoot goes in first; the left toolbar is then taken out of the inflated tree and
        // added straight to this board, so onLayout can place it at any toolbarLeft/toolbarTop
        // and, being the later child, it is drawn over the chart.
        addView(layoutRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // remove leftToolbar from layoutRoot
        ((ViewGroup) leftToolbar.rootView.getParent()).removeView(leftToolbar.rootView);
        // add to this
        addView(leftToolbar.rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Runs last because it needs chartView and both toolbars to exist.
        bindToolbars();
    }

    /**
     * 绑定工具栏功能
     */
    private void bindToolbars() {
        // Seeds the property map with the three defaults, so every graph created later gets a full
        // set through applyProperties, and the first colour call paints the colour swatch since
        // there is no old value yet.
        graphManager.setProperty(ColorProperty.DEFAULT);
        graphManager.setProperty(LineThicknessProperty.DEFAULT);
        graphManager.setProperty(LineStyleProperty.DEFAULT);

        // draw
        chartView.setLayer(6, new ChartView.ChartRenderer[]{graphLayer});
        // Graphs render in layer 6 and coordinate info in layer 2; handleTouch and
        // updateSelectedProperty set layer 6 again after each change.
        chartView.setLayer(2, new ChartView.ChartRenderer[]{coordinateInfoLayer});
        // 触摸事件
        chartView.setOnTouchListener(new View.OnTouchListener() {
            // State for a hidden debug switch: time of the last finger-down and how many quick
            // downs came in a row.
            private long lastTapTime;
            private int tapCount;

            // The gesture listener only counts taps; drawing gestures are left to GraphManager.
            private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    // Each down within 300 ms of the previous one adds one; a slower gap resets
                    // the count to 0. The very first down follows lastTapTime 0, so it always
                    // resets; reaching 60 therefore takes 61 quick downs in a row, after which
                    // debug mode flips and counting starts over.
                    long now = System.currentTimeMillis();
                    if (now - lastTapTime < 300) {
                        // 连续快速点击60次时切换调试模式
                        tapCount += 1;
                        if (tapCount == 60) {
                            setDebugOn(!debugOn);
                            tapCount = 0;
                        }
                    } else {
                        tapCount = 0;
                    }
                    lastTapTime = now;

                    // The result is not used, because onTouch ignores what the detector returns.
                    return false;
                }
            };

            // The detector is fed every event first so tap counting works whether or not edit mode
            // is on.
            private GestureDetector gestureDetector = new GestureDetector(gestureListener);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The consumption result comes from handleTouch alone: false outside edit mode, so
                // the chart keeps its own touch handling, and true in edit mode, so graphs get the
                // gesture instead.
                gestureDetector.onTouchEvent(event);
                return graphManager.handleTouch(v, event);
            }
        });

        // Applies the starting editMode of false, which hides both toolbars and clears any tool
        // and graph selection.
        graphManager.applyEditMode();
    }

    /**
     * A disabled toolbar view is also made non-clickable and dimmed to 30% opacity, so
     * refreshState can switch whole buttons on and off with one call.
     */
    private void setViewEnabled(View v, boolean enabled) {
        v.setEnabled(enabled);
        v.setClickable(enabled);
        v.setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * 设置坐标变换器
     *
     * @param coordinateConverter 将产生坐标数据的k线属性传给坐标变换器
     */
    public DrawingBoard setCoordinateConverter(CoordinateConverter<?> coordinateConverter) {
        // The manager ignores null and the converter it already holds; otherwise it may derive a
        // new converter from the old one through createFrom.
        Logger.debug("DrawingBoard", "setCoordinateConverter[" + cacheKey + "]" + coordinateConverter);
        graphManager.setCoordinateConverter(coordinateConverter);
        return this;
    }

    /**
     * Returns the manager's current converter, which can be the derived result of createFrom
     * rather than the object last passed in, and is null after clearGraphs.
     */
    public CoordinateConverter<? extends CoordinateValue> getCoordinateConverter() {
        return graphManager.getConverter();
    }

    /**
     * 编辑模式下绘制半透明背景
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // In edit mode a light tint with alpha 25 out of 255 is painted before the children, so it
        // lies beneath the chart and the toolbars.
        if (graphManager.editMode) {
            canvas.drawARGB(25, 48, 116, 194);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * 测量子控件
     *
     * @param widthMeasureSpec 宽度协议
     * @param heightMeasureSpec 高度协议
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // layoutRoot gets the board's own specs so it fills the board; the left toolbar is
        // measured UNSPECIFIED to get its natural size for free placement.
        layoutRoot.measure(widthMeasureSpec, heightMeasureSpec);
        leftToolbar.rootView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // The superclass call records the board's own measured size, which onLayout and the drag
        // clamping read through getMeasuredWidth and getMeasuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 布置子控件
     *
     * @param changed 是否有新的尺寸或位置
     *
     * @param l 左边界
     * @param t 上边界
     * @param r 右边界
     * @param b 下边界
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // layoutRoot is placed at the board's origin with its measured size; right and bottom are
        // only filled in for the toolbar below.
        int left = 0, top = 0, right, bottom;
        layoutRoot.layout(left, top, left + layoutRoot.getMeasuredWidth(), top + layoutRoot.getMeasuredHeight());

        // Integer.MAX_VALUE in either coordinate means the toolbar has not been placed or dragged
        // yet. The first layout puts it 20 dp from the left edge and centres it vertically: with a
        // board 1000 px tall and a toolbar 400 px tall, top becomes 300.
        if (leftToolbar.toolbarLeft == Integer.MAX_VALUE || leftToolbar.toolbarTop == Integer.MAX_VALUE) {
            leftToolbar.toolbarLeft = DensityUtil.dp2px(20.0F);
            leftToolbar.toolbarTop = (getMeasuredHeight() - leftToolbar.rootView.getMeasuredHeight()) / 2;
        }
        // Later layouts reuse the stored position, which handleDrag updates before calling
        // requestLayout.
        left = leftToolbar.toolbarLeft;
        top = leftToolbar.toolbarTop;
        right = left + leftToolbar.rootView.getMeasuredWidth();
        bottom = top + leftToolbar.rootView.getMeasuredHeight();
        leftToolbar.rootView.layout(left, top, right, bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Drag tracking sees every event before any child does, so the toolbar can be moved
        // wherever the finger started on it.
        leftToolbar.handleDrag(ev);

        boolean result;
        // While dragState is 2 the children get a copy of the event turned into ACTION_CANCEL, so
        // the chart and buttons drop their gesture while the toolbar moves. handleDrag runs first,
        // so the ACTION_UP that ends a drag has already reset dragState to 0 and goes to the
        // children unchanged.
        if (leftToolbar.dragState == 2) {
            MotionEvent ev2 = MotionEvent.obtain(ev);
            ev2.setAction(MotionEvent.ACTION_CANCEL);
            result = super.dispatchTouchEvent(ev2);
        } else {
            result = super.dispatchTouchEvent(ev);
        }

        return result;
    }

    /**
     * 保存所有的图例数据到缓存中
     */
    public synchronized void saveGraphs() {
        // Any failure, including JSON errors, lands in the catch at the end; the cache is written
        // only as the last step, so a failure never stores part of the JSON.
        try {
            final List<Graph> graphList = graphManager.graphList;
            final CoordinateConverter<? extends CoordinateValue> coordinateConverter = graphManager.coordinateConverter;

            // 只有当前key与上次恢复时的key一致（或尚未恢复过）时才保存
            if (cacheKey == null || savedCacheKey != null && !savedCacheKey.isEmpty() && !cacheKey.equals(savedCacheKey)) {
                // The save is skipped when there is no key, or when something was restored under
                // another key. Example: after a restore under "A" sets savedCacheKey to "A",
                // setCacheKey("B") clears the graphs; without a restore under "B" the keys differ,
                // so the method logs and returns and the JSON stored for "B" stays as it was.
                Logger.warn("DrawingBoard", "saveGraphs not save! different key:[" + cacheKey + "|" + savedCacheKey + "]" + "graphList.size:"
                        + graphList.size() + ", coordinateConverter=" + coordinateConverter);
                return;
            }

            Logger.debug("DrawingBoard", "saveGraphs-1[" + cacheKey + "]" + "graphList.size:" + graphList.size()
                    + ", coordinateConverter=" + coordinateConverter);

            // The saved JSON has the form {"converter": {...}, "graphs": [...]}; the converter
            // part is written only for a KLineCoordinateConverter.
            JSONObject saveValue = new JSONObject();
            // 保存坐标转换器
            if (coordinateConverter instanceof KLineCoordinateConverter) {
                KLineCoordinateConverter klc = (KLineCoordinateConverter) coordinateConverter;
                JSONObject jsonConverter = new JSONObject();

                JSONArray timesJson = new JSONArray();
                // Keeps at most the last 5000 time values. With 6200 times, start becomes 1200 and
                // indices 1200 to 6199 are written.
                int start = 0;
                if (klc.times.length > 5000) {
                    start = klc.times.length - 5000;
                }

                for (int i = start; i < klc.times.length; i++) {
                    timesJson.put(klc.times[i]);
                }

                // isHidden records the chart's visibility on the live converter (1 for INVISIBLE,
                // 0 otherwise); restoreGraphs reads it back and sets the chart's visibility from
                // it.
                if (chartView.getVisibility() == View.INVISIBLE) {
                    klc.isHidden = 1;
                } else {
                    klc.isHidden = 0;
                }
                // These key names must match the ones read in restoreGraphs, including the
                // spelling of "klineScreenPxWitdh".
                jsonConverter.put("times", timesJson);
                jsonConverter.put("graphWidth", klc.getGraphWidth());
                jsonConverter.put("graphHeight", klc.getGraphHeight());
                jsonConverter.put("screenMaxPrice", klc.screenMaxPrice);
                jsonConverter.put("screenMinPrice", klc.screenMinPrice);
                jsonConverter.put("screenStartTime", klc.screenStartTime);
                jsonConverter.put("screenEndTime", klc.screenEndTime);
                jsonConverter.put("isHidden", klc.isHidden);
                jsonConverter.put("klineScreenPxWitdh", klc.klineScreenPxWitdh);
                saveValue.put("converter", jsonConverter);
            }

            // 保存每个画图对象的配置
            if (graphList != null) {
                // Each graph becomes an object with "name", "points" and whichever of "color",
                // "line_style" and "line_thickness" it has.
                JSONArray graphsJson = new JSONArray();
                Point[] keyPoints;
                // The label lets one invalid point skip the whole graph instead of just that
                // point.
                graphLoop:
                for (Graph graph : graphList) {
                    // Graphs with no key points, or whose class has no name in GraphClassRegistry,
                    // are left out of the saved list without a log entry.
                    keyPoints = graph.getKeyPoints();
                    String graphName = GraphClassRegistry.getName(graph.getClass());

                    if (keyPoints != null && graphName != null) {
                        JSONObject graphJson = new JSONObject();
                        graphJson.put("name", graphName);

                        JSONArray pointsJson = new JSONArray();
                        double pointX;
                        double pointY;
                        for (Point point : keyPoints) {
                            // realX and realY are the fallback data values, as set on points built
                            // by restoreGraphs.
                            pointX = point.realX;
                            pointY = point.realY;
                            // 保存数据而不是坐标
                            if (coordinateConverter != null && !Double.isNaN(point.x) && !Double.isNaN(point.y)) {
                                CoordinateValue value = coordinateConverter.fromGraph(point.x, point.y);
                                if (value != null && !Double.isNaN(value.getX()) && !Double.isNaN(value.getY())) {
                                    pointX = value.getX();
                                    pointY = value.getY();
                                }
                            }
                            // 存在无效的点时不保存该图形
                            if (Double.isNaN(pointX) || Double.isNaN(pointY)) {
                                continue graphLoop;
                            }
                            // The numbers are written as JSON strings; on restore optDouble turns
                            // these strings back into doubles.
                            JSONObject pointJson = new JSONObject("{\"x\":\"" + pointX + "\",\"y\":\"" + pointY + "\"}");
                            pointsJson.put(pointJson);
                        }
                        graphJson.put("points", pointsJson);

                        // Each property is written only when the graph holds it; line style goes
                        // in as its integer styleMark, which restoreGraphs maps back with
                        // LineStyle.fromStyleMark.
                        ColorProperty colorProperty = graph.getProperty(ColorProperty.class);
                        if (colorProperty != null) {
                            graphJson.put("color", colorProperty.value);
                        }

                        LineStyleProperty lineStyleProperty = graph.getProperty(LineStyleProperty.class);
                        if (lineStyleProperty != null) {
                            graphJson.put("line_style", lineStyleProperty.value.styleMark);
                        }

                        LineThicknessProperty lineThicknessProperty = graph.getProperty(LineThicknessProperty.class);
                        if (lineThicknessProperty != null) {
                            graphJson.put("line_thickness", lineThicknessProperty.value);
                        }

                        graphsJson.put(graphJson);
                    }
                }
                saveValue.put("graphs", graphsJson);
            }

            // The whole document is saved as one string under the "KEY_DRAWING_BOARD" bucket and
            // the current cacheKey, with the same mode(1) that restoreGraphs loads with.
            String json = saveValue.toString();
            Logger.debug("DrawingBoard", "saveGraphs-2[" + cacheKey + "]" + "graphList.size:" + graphList.size()
                    + ", coordinateConverter=" + coordinateConverter + ", json:" + json.length());

            // 保存
            DbCache.with("KEY_DRAWING_BOARD").key(cacheKey).mode(1).save(json);
        } catch (Exception e) {
            // The error is logged with the key and the method returns normally; callers get no
            // signal that nothing was saved.
            Logger.error("DrawingBoard", "saveGraphs[" + cacheKey + "]", e);
        }
    }

    /**
     * 使用旧的坐标配置和新的坐标转换器恢复画图对象
     *
     * @param newConverter 需要被复制的新的坐标转换器
     */
    @SuppressWarnings("unchecked")
    public synchronized void restoreGraphs(CoordinateConverter<? extends CoordinateValue> newConverter) {
        // The null check throws into the catch at the end, so a null converter ends in a log entry
        // instead of an exception for the caller.
        try {
            if (newConverter == null) {
                throw new IllegalArgumentException("need an instance of newConverter!");
            }

            // Clearing first also sets the manager's converter to null, so each
            // setCoordinateConverter call below installs its argument directly instead of deriving
            // it from an earlier converter.
            graphManager.clearGraphs();
            // Loads from the same bucket, key and mode that saveGraphs writes with.
            String json = DbCache.with("KEY_DRAWING_BOARD").key(cacheKey).mode(1).load(String.class);

            Logger.debug("DrawingBoard", "restoreGraphs[" + cacheKey + "]" + " newConverter=" + newConverter + ", json: "
                    + (json == null ? null : json.length()));

            // A missing or empty entry is read as "{}", so both lookups below give null and only
            // the visibility step after them can run.
            JSONObject jsonObject = new JSONObject(json == null || json.isEmpty() ? "{}" : json);
            JSONObject converterJson = jsonObject.optJSONObject("converter");
            JSONArray graphsJson = jsonObject.optJSONArray("graphs");

            // 恢复坐标转换器
            if (newConverter instanceof KLineCoordinateConverter) {
                if (converterJson != null) {
                    JSONArray timesJson = converterJson.optJSONArray("times");
                    // Rebuilds the saved time array, at most 5000 entries since saveGraphs trims
                    // it.
                    long[] times = new long[timesJson.length()];
                    for (int i = 0; i < times.length; i++) {
                        times[i] = timesJson.getLong(i);
                    }
                    // optDouble gives NaN and optLong gives 0 for a missing key; isHidden defaults
                    // to 0, which means visible.
                    double screenMaxPrice = converterJson.optDouble("screenMaxPrice");
                    double screenMinPrice = converterJson.optDouble("screenMinPrice");
                    long screenStartTime = converterJson.optLong("screenStartTime");
                    long screenEndTime = converterJson.optLong("screenEndTime");
                    double klineScreenPxWitdh = converterJson.optDouble("klineScreenPxWitdh");
                    double graphWidth = converterJson.optDouble("graphWidth");
                    double graphHeight = converterJson.optDouble("graphHeight");
                    int isHidden = converterJson.optInt("isHidden", 0);

                    // The rebuilt converter holds the screen mapping that was current at save
                    // time; createFrom is called on it with the new converter, and the result
                    // becomes the manager's converter.
                    KLineCoordinateConverter oldConverter = new KLineCoordinateConverter(screenMaxPrice, screenMinPrice, times, screenStartTime,
                            screenEndTime, klineScreenPxWitdh, graphWidth, graphHeight);
                    KLineCoordinateConverter penCoordinateConverter = oldConverter.createFrom((KLineCoordinateConverter) newConverter);

                    // Carries the saved visibility flag over, since the chart's visibility is set
                    // from the converter's isHidden at the end of this method.
                    penCoordinateConverter.isHidden = isHidden;
                    graphManager.setCoordinateConverter(penCoordinateConverter);
                } else {
                    graphManager.setCoordinateConverter(newConverter);
                }
            }

            // 恢复图形
            if (graphsJson != null) {
                JSONObject graphJson;
                // Graphs are built into a local list and swapped into the manager in one step
                // after the loop.
                List<Graph> graphList = new ArrayList<Graph>(graphsJson.length());

                for (int i = 0; i < graphsJson.length(); i++) {
                    graphJson = graphsJson.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (graphJson == null) {
                        continue;
                    }
                    String graphName = graphJson.optString("name");
                    // A name with no class in GraphClassRegistry gives null and the entry is
                    // dropped.
                    Class<? extends Graph> graphClass = GraphClassRegistry.getGraphClass(graphName);
                    if (graphClass != null) {
                        try {
                            // Each graph needs a public no-argument constructor; a failure while
                            // building one graph is caught and logged inside the loop, so the
                            // other graphs still load.
                            Graph graph = graphClass.newInstance();
                            JSONArray pointsJson = graphJson.optJSONArray("points");
                            if (pointsJson != null) {
                                Point[] points = new Point[pointsJson.length()];
                                for (int j = 0; j < pointsJson.length(); j++) {
                                    JSONObject pointJson = pointsJson.optJSONObject(j);
                                    if (pointJson != null) {
                                        // The saved data values stay on the point as realX and
                                        // realY, so a later save can fall back on them if the
                                        // screen point cannot be computed.
                                        double realX = pointJson.optDouble("x");
                                        double realY = pointJson.optDouble("y");
                                        // 同时保留原始数据realX和realY
                                        double x = Double.NaN;
                                        double y = Double.NaN;

                                        // Screen coordinates come from the converter just
                                        // installed; with no KLineCoordinateConverter, x and y
                                        // stay NaN and the point holds only its data values.
                                        CoordinateConverter<?> coordinateConverter = graphManager.coordinateConverter;
                                        if (coordinateConverter != null && coordinateConverter instanceof KLineCoordinateConverter) {
                                            KLineCoordinateConverter ddConverter = (KLineCoordinateConverter) coordinateConverter;
                                            // CoordinateInput takes the saved y value first and
                                            // the x value second.
                                            double[] xy = ddConverter.toGraph(new CoordinateInput(realY, realX));
                                            x = xy[0];
                                            y = xy[1];
                                        }
                                        points[j] = new Point(x, y);
                                        points[j].realX = realX;
                                        points[j].realY = realY;
                                    }
                                }
                                graph.setKeyPoints(points);
                            }

                            // Missing property keys fall back to the class defaults, so an entry
                            // with only a name and points still gets colour, line style and
                            // thickness.
                            int colorProperty = graphJson.optInt("color", ColorProperty.DEFAULT_COLOR);
                            graph.updateProperty(new ColorProperty(colorProperty));

                            int lineStyleProperty = graphJson.optInt("line_style", LineStyle.DEFAULT.styleMark);
                            graph.updateProperty(new LineStyleProperty(LineStyle.fromStyleMark(lineStyleProperty)));

                            int lineThicknessProperty = graphJson.optInt("line_thickness",
                                    LineThicknessProperty.DEFAULT.value);
                            graph.updateProperty(new LineThicknessProperty(lineThicknessProperty));

                            // The graph is bound to this board before it joins the list that
                            // GraphLayer draws.
                            graph.bindDrawingBoard(DrawingBoard.this);
                            graphList.add(graph);
                        } catch (Exception e) {
                            Logger.error("DrawingBoard", "restoreGraphs[" + cacheKey + "]", e);
                        }
                    }
                }

                // No restored graph starts selected; the old list is replaced as a whole and the
                // chart is redrawn.
                graphManager.selectedGraph = null;
                graphManager.graphList.clear();
                graphManager.graphList.addAll(graphList);
                chartView.refresh();
            }

            // Marks this key as restored even when there were no graphs, which lets saveGraphs
            // write under it from now on.
            savedCacheKey = cacheKey;

            CoordinateConverter<?> coordinateConverter = graphManager.coordinateConverter;
            // Chart visibility is taken from the converter's isHidden flag: 0 shows the chart,
            // anything else hides it, and the toolbars then refresh to enable or disable their
            // buttons to match.
            if (coordinateConverter != null && coordinateConverter instanceof KLineCoordinateConverter) {
                int isHidden = ((KLineCoordinateConverter) coordinateConverter).isHidden;
                if (isHidden == 0) {
                    chartView.setVisibility(View.VISIBLE);
                } else {
                    chartView.setVisibility(View.INVISIBLE);
                }

                graphManager.refreshToolbars();
            }
        } catch (Exception e) {
            // Any failure, including a null newConverter, is logged with the key and the method
            // returns normally.
            Logger.error("DrawingBoard", "restoreGraphs[" + cacheKey + "]", e);
        }
    }

    /**
     * 设置缓存画图数据的key
     *
     * @param cacheKey 缓存的key
     */
    public synchronized void setCacheKey(String cacheKey) {
        // Switching keys clears every graph and the converter first; until restoreGraphs runs
        // under the new key, saveGraphs refuses to write if another key was restored before.
        Logger.debug("DrawingBoard", "setCacheKey[" + cacheKey + "]");
        graphManager.clearGraphs();
        this.cacheKey = cacheKey;
    }

    /**
     * 切换编辑模式
     *
     * @param editMode 是否为编辑模式
     */
    public void setEditModeOn(boolean editMode) {
        // The manager shows or hides both toolbars, clears selections when leaving edit mode and
        // refreshes the toolbars.
        Logger.debug("DrawingBoard", "setEditModeOn[" + editMode + "]");
        graphManager.setEditMode(editMode);
    }

    /**
     * 打开/关闭调试模式
     *
     * @param on 是否调试
     */
    public void setDebugOn(boolean on) {
        // The flag is read by the debug and coordinate layers at render time; the debug layer
        // itself is added or removed on the next edit-mode touch.
        this.debugOn = on;
        chartView.refresh();
    }

    public void setOnShareClickListener(OnClickListener l) {
        // Called by the bottom toolbar's share button; with no listener set, that button does
        // nothing.
        this.shareClickListener = l;
    }

    /**
     * 允许添加的图形的工具栏
     *
     */
    public class BottomToolbar extends ToolbarBase {
        /* 隐藏 */
        private final View hideButton = findChild(R.id.hide_shape);

        /* 上箭头 */
        private final View arrowUpButton = findChild(R.id.arrow_up);

        /* 下箭头 */
        private final View arrowDownButton = findChild(R.id.arrow_down);

        /* 水平射线 */
        private final View halfLineHButton = findChild(R.id.half_line_h);

        /* 射线 */
        private final View halfLineButton = findChild(R.id.half_line);

        /* 线段 */
        private final View lineSegmentButton = findChild(R.id.line_segment);

        /* 平行线段 */
        private final View parallelLineButton = findChild(R.id.parallel_line_segment);

        /* 箭头线 */
        private final View arrowLineButton = findChild(R.id.arrow_line_segment);

        /* 黄金分割 */
        private final View goldenSplitButton = findChild(R.id.golden_split);

        /* 斐波那契分割 */
        private final View fibonacciButton = findChild(R.id.fibonacci_split);

        /* 矩形 */
        private final View rectangleButton = findChild(R.id.rectangle);

        /* 分享 */
        private final View shareButton = findChild(R.id.share);

        /* 菜单项 */
        private final ToolEntry[] entries = {
            new ToolEntry(arrowUpButton,        ArrowUpGraph.class),
            new ToolEntry(arrowDownButton,      ArrowDownGraph.class),
            new ToolEntry(halfLineHButton,      HalfLineHGraph.class),
            new ToolEntry(halfLineButton,       HalfLineGraph.class),
            new ToolEntry(lineSegmentButton,    LineSegmentGraph.class),
            new ToolEntry(parallelLineButton,   ParallelLineSegmentGraph.class),
            new ToolEntry(arrowLineButton,      ArrowLineSegmentGraph.class),
            new ToolEntry(goldenSplitButton,    GoldenSplitGraph.class),
            new ToolEntry(fibonacciButton,      FibonacciSplitGraph.class),
            new ToolEntry(rectangleButton,      RectangleGraph.class)
        };


        /**
         * Handles every bottom toolbar button: share forwards to the outer listener, the hide
         * button toggles chart visibility, and tool buttons form a single choice.
         */
        private View.OnClickListener entryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button never changes its selected state.
                if (v == shareButton) {
                    if (shareClickListener != null) {
                        shareClickListener.onClick(v);
                    }
                } else {
                    // Tapping a selected button deselects it; for the hide button that hides the
                    // chart, so a selected hide button means a visible chart.
                    if (v.isSelected()) {
                        v.setSelected(false);
                        if (v == hideButton) {
                            chartView.setVisibility(View.INVISIBLE);
                            graphManager.refreshToolbars();
                        }
                    } else {
                        // Selecting the hide button shows and redraws the chart; selecting a tool
                        // clears every other child except the hide button, so only one tool stays
                        // armed and visibility is left alone.
                        v.setSelected(true);
                        if (v == hideButton) {
                            chartView.setVisibility(View.VISIBLE);
                            chartView.refresh();
                            graphManager.refreshToolbars();
                        } else {
                            for (View view : childViews) {
                                if (view != v && view != hideButton) {
                                    view.setSelected(false);
                                }
                            }
                        }
                    }
                }
            }
        };

        /**
         * The superclass sets rootView and context first; the button fields are looked up right
         * after, so bindChildren already has the full childViews list.
         */
        private BottomToolbar(View rootView) {
            super(rootView);

            bindChildren(rootView);
        }

        private void bindChildren(View rootView) {
            // childViews holds every view found through findChild, in field order, so the hide,
            // share and tool buttons all share one listener.
            for (View view : childViews) {
                view.setOnClickListener(entryClickListener);
            }

            // Starts selected, matching refreshState's rule that a visible chart means a selected
            // hide button.
            hideButton.setSelected(true);

            // The toolbar's root consumes all touches, so taps between buttons do not fall through
            // to the chart.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        /**
         * @return 正在被选择的那一个Entry；如果不存在，返回null
         */
        private ToolEntry getSelectedEntry() {
            // Returns the first selected entry in array order; null means no tool is armed, and a
            // down on empty space then creates nothing.
            for (ToolEntry toolEntry : entries) {
                if (toolEntry.button.isSelected()) {
                    return toolEntry;
                }
            }
            return null;
        }

        /**
         * 清空选择状态
         */
        private void clearSelection() {
            // Only tool entries are cleared; the hide button keeps its state, since it tracks
            // visibility.
            for (ToolEntry entry : entries) {
                entry.button.setSelected(false);
            }
        }

        /**
         * 刷新工具栏
         */
        @Override
        protected void refreshState() {
            // Tool buttons are enabled only while the chart is visible, and the hide button's
            // selection is set to match visibility.
            for (ToolEntry entry : entries) {
                setViewEnabled(entry.button, chartView.getVisibility() == View.VISIBLE);
            }

            if (chartView.getVisibility() == View.VISIBLE) {
                hideButton.setSelected(true);
            } else {
                hideButton.setSelected(false);
            }
        }

        /**
         * Pairs a tool button with the Graph class that createGraph instantiates when that tool is
         * armed.
         */
        class ToolEntry {
            final View button;
            final Class<? extends Graph> graphClass;

            ToolEntry(View button, Class<? extends Graph> graphClass) {
                this.button = button;
                this.graphClass = graphClass;
            }
        }
    }

    /**
     * 左侧的修改图形属性的工具栏
     *
     */
    public class LeftToolbar extends ToolbarBase {
        /** 控件 */
        /* 调色板容器 */
        private final View colorContainer = findChild(R.id.shape_color_container);
        /* 调色板当前选中的颜色 */
        private final View colorButton = findChild(R.id.shape_color);
        /* 线型按钮*/
        private final View lineStyleButton = findChild(R.id.line_style);
        /* 线粗按钮 */
        private final View lineThicknessButton = findChild(R.id.line_thickness);
        /* 删除按钮 */
        private final View deleteButton = findChild(R.id.delete);

        /** 弹窗数据 */
        /* 调色板弹窗 */
        private final DialogUtils.ViewBinder<PopupWindow> colorPopup = new DialogUtils.ViewBinder<PopupWindow>() {
            // Every field in this binder is built once, when the left toolbar is created, so one
            // content layout is reused each time the popup opens; bind adds it to the dialog and
            // the close button takes it out again.
            private final String title = "选择颜色";
            private final int buttonSize = DensityUtil.dp2px(22.0F);
            private final int margin = DensityUtil.dp2px(6.0F);

            // One row of ToolButtons per palette row, each button sized to that row's colour
            // count.
            private final ToolButton[][] rows = new ToolButton[ColorProperty.PALETTE.length][];
            {
                // Each colour becomes a button titled "color:" plus its int value, with a
                // ColorButtonFace that supplies the property applied on selection.
                int row = 0;
                for (int[] rowColors : ColorProperty.PALETTE) {
                    rows[row] = new ToolButton[rowColors.length];
                    int column = 0;
                    for (int color : rowColors) {
                        rows[row][column] = new ToolButton(context, "color:" + color)
                            .setButtonFace(new ColorButtonFace(color));
                        column += 1;
                    }
                    row += 1;
                }
            }

            // All colour buttons share the group's size and margin; the group's click handling
            // keeps at most one selected.
            private final ButtonGroupBuilder group = ButtonGroupBuilder
                .create(title)
                .setMargin(margin)
                .setButtonHeight(buttonSize)
                .setButtonWidth(buttonSize)
                .addRows(rows)
                .setSelectionListener(new ButtonGroupBuilder.SelectionListener() {
                    @Override
                    public void onSelectionChanged(ToolButton next, ToolButton previous) {
                        // A new colour becomes the default for graphs created later and is applied
                        // at once to the selected graph, if any.
                        if (next != null && next.getButtonFace() instanceof ColorButtonFace) {
                            ColorButtonFace buttonFace = (ColorButtonFace) next.getButtonFace();
                            graphManager.setProperty(buttonFace.getProperty());
                            graphManager.updateSelectedProperty(buttonFace.getProperty());
                        }
                    }
                });

            // The layout is built once here and reused on every bind.
            private final LinearLayout content = group.build(context);

            @Override
            public void bind(View rootView, PopupWindow popupWindow) {
                final ViewGroup container = (ViewGroup) rootView.findViewById(R.id.dialog_content_container);
                TextView titleView = (TextView) rootView.findViewById(R.id.dialog_title);
                Button closeButton = (Button) rootView.findViewById(R.id.dialog_close);

                container.addView(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // The checked button is synced to the manager's current colour before the dialog
                // is shown.
                refreshSelection();
                titleView.setText(title);
                // Clears popupOpen when the popup closes, so openPopup can show a popup again.
                popupWindow.setOnDismissListener(popupDismissListener);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The content is taken out of the dialog's container before closing, so
                        // the next bind can add it to a new container.
                        container.removeView(content);
                        popupWindow.dismiss();
                    }
                });
            }

            /**
             * 刷新选择状态
             */
            private void refreshSelection() {
                // A button is marked selected only when its face's property value equals the
                // manager's current colour; with no stored colour all buttons end up unselected.
                for (ToolButton[] row : rows) {
                    for (ToolButton toolButton : row) {
                        ColorProperty property = graphManager.getProperty(ColorProperty.class);

                        if (property != null && property.value.equals(toolButton.getButtonFace().getProperty().value)) {
                            toolButton.setSelected(true);
                        } else {
                            toolButton.setSelected(false);
                        }
                    }
                }
            }
        };

        /* 线型弹窗 */
        private final DialogUtils.ViewBinder<PopupWindow> lineStylePopup = new DialogUtils.ViewBinder<PopupWindow>() {
            // Same structure as the colour popup with four fixed line styles in a 2 by 2 grid.
            private final String title = "选择线型";
            private final int buttonHeight = DensityUtil.dp2px(40.0F);
            private final int buttonWidth = DensityUtil.dp2px(80.0F);
            private final int margin = DensityUtil.dp2px(8.0F);

            private final ToolButton[][] rows = {
                {
                    new ToolButton(context, "实线").setButtonFace(LineStyleButtonFace.SOLID),
                    new ToolButton(context, "虚线A").setButtonFace(LineStyleButtonFace.DASH_A)
                },
                {
                    new ToolButton(context, "虚线B").setButtonFace(LineStyleButtonFace.DASH_B),
                    new ToolButton(context, "点划线").setButtonFace(LineStyleButtonFace.DASH_DOT)
                }
            };

            private final ButtonGroupBuilder group = ButtonGroupBuilder
                .create(title)
                .setMargin(margin)
                .setButtonHeight(buttonHeight)
                .setButtonWidth(buttonWidth)
                .addRows(rows)
                .setSelectionListener(new ButtonGroupBuilder.SelectionListener() {
                    @Override
                    public void onSelectionChanged(ToolButton next, ToolButton previous) {
                        // A chosen style becomes the default for new graphs and is applied to the
                        // selected graph.
                        if (next != null && next.getButtonFace() instanceof LineStyleButtonFace) {
                            LineStyleButtonFace buttonFace = (LineStyleButtonFace) next.getButtonFace();
                            graphManager.setProperty(buttonFace.getProperty());
                            graphManager.updateSelectedProperty(buttonFace.getProperty());
                        }
                    }
                });

            private final LinearLayout content = group.build(context);

            @Override
            public void bind(View rootView, PopupWindow popupWindow) {
                final ViewGroup container = (ViewGroup) rootView.findViewById(R.id.dialog_content_container);
                TextView titleView = (TextView) rootView.findViewById(R.id.dialog_title);
                Button closeButton = (Button) rootView.findViewById(R.id.dialog_close);

                container.addView(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Syncs the checked style button with the manager's current line style before
                // showing.
                refreshSelection();
                titleView.setText(title);
                popupWindow.setOnDismissListener(popupDismissListener);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing dismisses the popup and takes the shared content out of its
                        // container in the same click.
                        popupWindow.dismiss();
                        container.removeView(content);
                    }
                });
            }

            /**
             * 刷新选择状态
             */
            private void refreshSelection() {
                // Marks only the button whose style value equals the manager's current line style.
                for (ToolButton[] row : rows) {
                    for (ToolButton button : row) {
                        LineStyleProperty property = graphManager.getProperty(LineStyleProperty.class);

                        if (property != null && property.value.equals(button.getButtonFace().getProperty().value)) {
                            button.setSelected(true);
                        } else {
                            button.setSelected(false);
                        }
                    }
                }
            }
        };

        /* 线粗弹窗 */
        private final DialogUtils.ViewBinder<PopupWindow> lineThicknessPopup = new DialogUtils.ViewBinder<PopupWindow>() {
            // Same structure again with four fixed thickness buttons in a 2 by 2 grid.
            private final String title = "选择线粗";
            private final int buttonHeight = DensityUtil.dp2px(40.0F);
            private final int buttonWidth = DensityUtil.dp2px(80.0F);
            private final int margin = DensityUtil.dp2px(8.0F);

            private final ToolButton[][] rows = {
                {
                    new ToolButton(context, "线宽1").setButtonFace(LineThicknessButtonFace.WIDTH_1),
                    new ToolButton(context, "线宽2").setButtonFace(LineThicknessButtonFace.WIDTH_2)
                },
                {
                    new ToolButton(context, "线宽3").setButtonFace(LineThicknessButtonFace.WIDTH_3),
                    new ToolButton(context, "线宽4").setButtonFace(LineThicknessButtonFace.WIDTH_4)
                }
            };

            private final ButtonGroupBuilder group = ButtonGroupBuilder
                .create(title)
                .setMargin(margin)
                .setButtonHeight(buttonHeight)
                .setButtonWidth(buttonWidth)
                .addRows(rows)
                .setSelectionListener(new ButtonGroupBuilder.SelectionListener() {
                    @Override
                    public void onSelectionChanged(ToolButton next, ToolButton previous) {
                        // A chosen thickness becomes the default for new graphs and is applied to
                        // the selected graph.
                        if (next != null && next.getButtonFace() instanceof LineThicknessButtonFace) {
                            LineThicknessButtonFace buttonFace = (LineThicknessButtonFace) next.getButtonFace();
                            graphManager.setProperty(buttonFace.getProperty());
                            graphManager.updateSelectedProperty(buttonFace.getProperty());
                        }
                    }
                });

            private final LinearLayout content = group.build(context);


            @Override
            public void bind(View rootView, PopupWindow popupWindow) {
                final ViewGroup container = (ViewGroup) rootView.findViewById(R.id.dialog_content_container);
                TextView titleView = (TextView) rootView.findViewById(R.id.dialog_title);
                Button closeButton = (Button) rootView.findViewById(R.id.dialog_close);

                container.addView(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Syncs the checked thickness button with the manager's current value before
                // showing.
                refreshSelection();
                titleView.setText(title);
                popupWindow.setOnDismissListener(popupDismissListener);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing dismisses the popup and takes the shared content out of its
                        // container in the same click.
                        popupWindow.dismiss();
                        container.removeView(content);
                    }
                });
            }

            /**
             * 刷新选择状态
             */
            private void refreshSelection() {
                // Marks only the button whose thickness value equals the manager's current
                // thickness.
                for (ToolButton[] row : rows) {
                    for (ToolButton button : row) {
                        LineThicknessProperty property = graphManager.getProperty(LineThicknessProperty.class);

                        if (property != null && property.value.equals(button.getButtonFace().getProperty().value)) {
                            button.setSelected(true);
                        } else {
                            button.setSelected(false);
                        }
                    }
                }
            }
        };

        /** 事件监听器 */
        /* 弹窗关闭事件 */
        private final PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Shared by all three popups; resetting the flag lets openPopup show the next one.
                popupOpen = false;
            }
        };
        /* 工具栏的点击事件 */
        private final View.OnClickListener toolbarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour popup opens from the colour container, not from the inner swatch;
                // delete removes the selected graph and redraws.
                if (v == colorContainer) {
                    openPopup(colorPopup);
                } else if (v == lineStyleButton) {
                    openPopup(lineStylePopup);
                } else if (v == lineThicknessButton) {
                    openPopup(lineThicknessPopup);
                } else if (v == deleteButton) {
                    graphManager.removeSelectedGraph();
                    chartView.refresh();
                }
            }

            /**
             * 打开界面
             *
             * @param binder 界面填充器
             */
            private void openPopup(DialogUtils.ViewBinder<PopupWindow> binder) {
                // The flag keeps a second popup from opening while one is shown; the context must
                // be an Activity for the cast to hold.
                if (!popupOpen) {
                    popupOpen = true;
                    DialogUtils.showPopupWindow((Activity) context, R.layout.dialog_drawing_board_select, binder);
                }
            }
        };

        /** 状态 */
        /* 弹窗是否正在展示 */
        private boolean popupOpen;
        /* 拖动的起始点 */
        private float dragStartRawX, dragStartRawY;
        /* 拖动时工具栏相对触摸点的偏移 */
        private float dragOffsetX, dragOffsetY;
        /* 工具栏左坐标 */
        private int toolbarLeft = Integer.MAX_VALUE;
        /* 工具栏上坐标 */
        private int toolbarTop = Integer.MAX_VALUE;
        /* 边界 */
        private Rect toolbarBounds = new Rect();
        /* 拖动状态 */
        private int dragState = 0;

        /**
         * By the time this body runs, the superclass has set rootView and the field initializers
         * have found every button.
         */
        private LeftToolbar(View rootView) {
            super(rootView);

            // bind
            colorContainer.setOnClickListener(toolbarClickListener);
            // The same listener serves all four buttons and tells them apart by identity.
            lineStyleButton.setOnClickListener(toolbarClickListener);
            lineThicknessButton.setOnClickListener(toolbarClickListener);
            deleteButton.setOnClickListener(toolbarClickListener);
            // The root consumes all touches, so taps on the toolbar background do not reach the
            // chart underneath.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        /**
         * 刷新工具栏
         */
        @Override
        protected void refreshState() {
            // With the chart hidden every property button and delete is disabled, whatever is
            // selected.
            if (chartView.getVisibility() == View.INVISIBLE) {
                setViewEnabled(colorContainer, false);
                setViewEnabled(lineThicknessButton, false);
                setViewEnabled(lineStyleButton, false);
                setViewEnabled(deleteButton, false);
            } else {
                Graph graph = graphManager.selectedGraph;
                // With nothing selected all buttons stay usable: property changes then only set
                // the defaults for the next graph.
                if (graph == null) {
                    setViewEnabled(colorContainer, true);
                    setViewEnabled(lineThicknessButton, true);
                    setViewEnabled(lineStyleButton, true);
                    setViewEnabled(deleteButton, true);
                } else {
                    // 颜色属性
                    if (graph.isPropertySupported(ColorProperty.class)) {
                        graphManager.setProperty(graph.getProperty(ColorProperty.class));
                        setViewEnabled(colorContainer, true);
                    } else {
                        setViewEnabled(colorContainer, false);
                    }
                    // 线粗属性
                    if (graph.isPropertySupported(LineThicknessProperty.class)) {
                        graphManager.setProperty(graph.getProperty(LineThicknessProperty.class));
                        setViewEnabled(lineThicknessButton, true);
                    } else {
                        setViewEnabled(lineThicknessButton, false);
                    }
                    // 线型属性
                    if (graph.isPropertySupported(LineStyleProperty.class)) {
                        graphManager.setProperty(graph.getProperty(LineStyleProperty.class));
                        setViewEnabled(lineStyleButton, true);
                    } else {
                        setViewEnabled(lineStyleButton, false);
                    }
                    // Delete is enabled whenever a graph is selected, whatever properties it
                    // supports.
                    setViewEnabled(deleteButton, true);
                }
            }
        }

        /**
         * 判断是否这个toolbar占据当前位置
         *
         * @param event 触摸事件
         * @return 是否占据了触摸点的位置
         */
        private boolean isTouchInside(MotionEvent event) {
            // True only for an ACTION_DOWN whose raw position falls inside the toolbar's global
            // visible rectangle; toolbarBounds is reused on each call.
            return  event != null                             &&
                    event.getActionMasked() == MotionEvent.ACTION_DOWN &&
                    rootView.getGlobalVisibleRect(toolbarBounds)&&
                    toolbarBounds.contains((int)event.getRawX(), (int)event.getRawY());
        }

        /**
         * 处理拖拽事件
         *
         * @param ev 触摸事件
         */
        private void handleDrag(MotionEvent ev) {
            // Called from the board's dispatchTouchEvent, so getX and getY are board coordinates,
            // while getRawX and getRawY are used for the slop check.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A down on the toolbar arms a drag: the raw start point is kept for the slop
                    // test and the offset from finger to toolbar is kept for moving. With the
                    // toolbar at x 40 and the finger at 55, dragOffsetX is -15, so a later finger
                    // at 300 puts the toolbar's left edge at 285.
                    if (isTouchInside(ev)) {
                        dragState = 1;
                        dragStartRawX = ev.getRawX();
                        dragStartRawY = ev.getRawY();
                        dragOffsetX = rootView.getX() - ev.getX();
                        dragOffsetY = rootView.getY() - ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The drag starts only after the finger passes the touch slop on either axis;
                    // squares are compared to skip absolute values. With a slop of 8, moving 9 px
                    // across gives 81 above 64 and switches to dragging.
                    if (dragState == 1) {
                        double xd = ev.getRawX() - dragStartRawX;
                        double yd = ev.getRawY() - dragStartRawY;
                        double touchSlop = ViewConfiguration.getTouchSlop();

                        if (xd * xd > touchSlop * touchSlop || yd * yd > touchSlop * touchSlop) {
                            dragState = 2;
                        }
                    } else if (dragState == 2) {
                        // The new position follows the finger and is clamped inside the board.
                        // With a board 1080 px wide and a toolbar 120 px wide, left stays between
                        // 0 and 960.
                        int left = (int) (ev.getX() + dragOffsetX);
                        int top = (int) (ev.getY() + dragOffsetY);

                        if (left < 0) {
                            left = 0;
                        } else if (left > getMeasuredWidth() - rootView.getMeasuredWidth()) {
                            left = getMeasuredWidth() - rootView.getMeasuredWidth();
                        }

                        if (top < 0) {
                            top = 0;
                        } else if (top > getMeasuredHeight() - rootView.getMeasuredHeight()) {
                            top = getMeasuredHeight() - rootView.getMeasuredHeight();
                        }
                        toolbarLeft = left;
                        toolbarTop = top;

                        // Only the stored position changes here; onLayout places the toolbar there
                        // on the next pass.
                        requestLayout();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                // Up, cancel and every other action, including a second finger going down, end any
                // press or drag.
                default:
                    dragState = 0;
                    break;
            }
        }
    }

    /**
     * 工具栏基类
     */
    public abstract class ToolbarBase {
        /* 所有子控件 */
        protected final List<View> childViews = new LinkedList<View>();
        /* 根节点 */
        protected final View rootView;
        /* 环境 */
        protected final Context context;

        /**
         * 构造方法
         *
         * @param rootView 根节点
         */
        protected ToolbarBase(View rootView) {
            // rootView is set before any subclass field initializer runs, which is what lets those
            // initializers call findChild.
            this.rootView = rootView;
            this.context = rootView.getContext();
        }

        /**
         * 在根节点下寻找子控件
         *
         * @param id 资源id
         * @return 查到的控件
         */
        protected View findChild(int id) {
            // Each looked-up view is also recorded in childViews, in the order the fields are
            // declared.
            View child = rootView.findViewById(id);
            childViews.add(child);
            return child;
        }

        /**
         * 刷新工具栏
         */
        protected abstract void refreshState();
    }

    /**
     * A Button whose ButtonFace is drawn beneath the normal button content, with a click hook that
     * runs a group listener ahead of the caller's own one.
     */
    public static class ToolButton extends Button {
        /* 按钮文案 */
        private final String title;
        /* 按钮装饰 */
        private ButtonFace<?> buttonFace;
        // 自定义宽度
        private int fixedWidth = Integer.MIN_VALUE;
        // 自定义高度
        private int fixedHeight = Integer.MIN_VALUE;
        // 额外单击事件
        private View.OnClickListener extraClickListener;

        public ToolButton(Context context, String title) {
            super(context);
            // Draws in a software layer like the board itself.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            setBackgroundResource(R.drawable.button_drawing_highlight_effect);
            // Installs the wrapping listener at once, so the extra listener set by a
            // ButtonGroupBuilder fires even when no regular listener is ever set.
            setOnClickListener(null);
            this.title = title;
        }

        public ToolButton setButtonFace(ButtonFace<?> buttonFace) {
            this.buttonFace = buttonFace;
            return this;
        }

        public ButtonFace<?> getButtonFace() {
            return buttonFace;
        }

        @Override
        public void draw(Canvas canvas) {
            // The face is sized to the measured button on every draw and painted before super.draw
            // adds the background and text on top; save and restore keep canvas changes made by
            // the face from leaking.
            if (buttonFace != null) {
                buttonFace.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
                canvas.save();
                buttonFace.draw(canvas);
                canvas.restore();
            }
            super.draw(canvas);
        }

        /**
         * 设置按钮点击事件
         *
         * @param listener 需要添加的点击事件
         */
        @Override
        public void setOnClickListener(final OnClickListener listener) {
            // Every listener is wrapped: the extra listener runs first, so a group's selection
            // state is already updated when the caller's own listener runs.
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (extraClickListener != null) {
                        extraClickListener.onClick(v);
                    }
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }

        /**
         * Returns the button so it can be chained during setup.
         */
        public ToolButton setExtraClickListener(View.OnClickListener listener) {
            this.extraClickListener = listener;
            return this;
        }
    }

    /**
     * 功能组建造器
     *
     */
    public static class ButtonGroupBuilder {
        /** 控件大小 */
        // 默认宽度
        private int minButtonWidth = Integer.MIN_VALUE;
        // 默认高度
        private int minButtonHeight = Integer.MIN_VALUE;
        // 按钮边界
        private int margin;

        /** 数据 */
        // 行
        private List<List<ToolButton>> rows = new LinkedList<List<ToolButton>>();
        // 选择监听
        private SelectionListener selectionListener;
        // 标题
        private final String title;

        /** 事件 */
        // 行点击事件
        private View.OnClickListener rowClickListener = new View.OnClickListener() {
            // Clicking a button that is already selected does nothing, so a group can never end up
            // with no selection once one is made.
            @Override
            public void onClick(View v) {
                // Otherwise the button is selected, every other selected button in any row is
                // cleared, and the last one cleared is reported as previous. Example: with
                // thickness 2 selected, tapping 3 selects 3, clears 2 and calls the listener with
                // (3, 2); if nothing was selected, previous is null.
                if (!v.isSelected()) {
                    v.setSelected(true);
                    ToolButton previous = null;
                    for (List<ToolButton> row : rows) {
                        for (ToolButton button : row) {
                            if (button != v && button.isSelected()) {
                                button.setSelected(false);
                                previous = button;
                            }
                        }
                    }
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged((ToolButton) v, previous);
                    }
                }
            }
        };

        /**
         * 构造方法
         *
         * @param title 标题
         */
        private ButtonGroupBuilder(String title) {
            // Private, so builders are made only through create.
            this.title = title;
        }

        /**
         * 创建对象
         *
         * @param title 标题
         * @return 创建的对象
         */
        public static ButtonGroupBuilder create(String title) {
            return new ButtonGroupBuilder(title);
        }

        /**
         * 添加按钮行
         *
         * @param rows 按钮行
         * @return 构造器
         */
        public ButtonGroupBuilder addRows(ToolButton[]... rows) {
            // Rows are appended in call order, and each button gets the group's click handler as
            // its extra listener.
            for (ToolButton[] row : rows) {
                List<ToolButton> rowList = new LinkedList<ToolButton>();
                for (ToolButton b : row) {
                    rowList.add(b);
                    b.setExtraClickListener(rowClickListener);
                }
                this.rows.add(rowList);
            }
            return this;
        }

        /**
         * 设置监听
         *
         * @param listener 选择状态变化时触发的监听事件
         * @return 构造器
         */
        public ButtonGroupBuilder setSelectionListener(SelectionListener listener) {
            this.selectionListener = listener;
            return this;
        }

        /**
         * 设置按钮高度
         *
         * @param height 按钮高度
         * @return 构造器
         */
        public ButtonGroupBuilder setButtonHeight(int height) {
            this.minButtonHeight = height;
            return this;
        }

        /**
         * 设置按钮宽度
         *
         * @param width 按钮宽度
         * @return 构造器
         */
        public ButtonGroupBuilder setButtonWidth(int width) {
            this.minButtonWidth = width;
            return this;
        }

        /**
         * 设置按钮边界
         *
         * @param margin 按钮周围的边界大小
         * @return 构造器
         */
        public ButtonGroupBuilder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        /**
         * 按照规则build按钮功能组
         *
         * @param context 用于创建按钮、标题和布局的环境
         * @return 构建好的linear布局
         */
        public LinearLayout build(Context context) {
            // Builds a vertical layout with one horizontal row layout per added row, in order.
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            for (List<ToolButton> row : rows) {
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                contentLayout.addView(rowLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                for (ToolButton button : row) {
                    // Null slots in a row are skipped.
                    if (button != null) {
                        int layoutHeight;
                        // Size priority: the button's own fixed size, then the group size, then 0
                        // when neither was set.
                        if (button.fixedHeight != Integer.MIN_VALUE) {
                            layoutHeight = button.fixedHeight;
                        } else if (minButtonHeight != Integer.MIN_VALUE) {
                            layoutHeight = minButtonHeight;
                        } else {
                            layoutHeight = 0;
                        }
                        int layoutWidth;
                        if (button.fixedWidth != Integer.MIN_VALUE) {
                            layoutWidth = button.fixedWidth;
                        } else if (minButtonWidth != Integer.MIN_VALUE) {
                            layoutWidth = minButtonWidth;
                        } else {
                            layoutWidth = 0;
                        }
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                        // The same margin is put on all four sides of every button.
                        params.setMargins(margin, margin, margin, margin);
                        rowLayout.addView(button, params);
                    }
                }
            }

            // The caller owns the layout; the popups keep one and move it in and out of their
            // dialog.
            return contentLayout;
        }

        // 选择事件
        public interface SelectionListener {
            /**
             * @param next 新选中的元素
             * @param previous 之前选中的元素
             */
            void onSelectionChanged(ToolButton next, ToolButton previous);
        }
    }

    /**
     * 图形的管理器
     *
     */
    private class GraphManager {
        /** 控件 */
        /* 触摸点区域*/
        private final Rect touchRegion = new Rect();

        /** 数据 */
        /* 图形集合 */
        private final List<Graph> graphList = Collections.synchronizedList(new LinkedList<Graph>());
        /* 属性集合 */
        private HashMap<Class<? extends GraphProperty<?>>, GraphProperty<?>> propertyMap = new HashMap<Class<? extends GraphProperty<?>>, GraphProperty<?>>();
        /* 选中的图形 */
        private Graph selectedGraph;
        /* 坐标转换器 */
        private CoordinateConverter<? extends CoordinateValue> coordinateConverter;
        /* 是否为编辑模式 */
        private boolean editMode;

        /**
         * 设置触摸区域
         *
         * @param x 中心点x
         * @param y 中心点y
         */
        private void setTouchRegion(int x, int y) {
            // The touch region is a square of side 2 × TOUCH_RANGE around the touch; with
            // TOUCH_RANGE r, a touch at (100, 200) gives left 100 − r, top 200 − r, right 100 + r,
            // bottom 200 + r.
            touchRegion.set(x - Graph.TOUCH_RANGE, y - Graph.TOUCH_RANGE, x + Graph.TOUCH_RANGE, y + Graph.TOUCH_RANGE);
        }

        /**
         * 设置属性
         *
         * @param property 更新的属性
         */
        @SuppressWarnings("unchecked")
        private <P extends GraphProperty<?>> void setProperty(P property) {
            // A null property is ignored and leaves the stored one in place.
            if (property != null) {
                // One value is stored per concrete property class, replacing the old one; only a
                // colour that is new or changed repaints the swatch on the left toolbar.
                GraphProperty<?> oldProperty = propertyMap.put((Class<? extends GraphProperty<?>>) property.getClass(), property);
                if (oldProperty == null || !property.value.equals(oldProperty.value)) {
                    if (property.getClass() == ColorProperty.class) {
                        ColorProperty colorProperty = (ColorProperty) property;
                        leftToolbar.colorButton.setBackgroundColor(colorProperty.value);
                    }
                }
            }
        }

        /**
         * 获取属性
         *
         * @param propertyClass 属性的类
         * @return 属性
         */
        @SuppressWarnings("unchecked")
        private <P extends GraphProperty<?>> P getProperty(Class<P> propertyClass) {
            // Returns null when nothing is stored under that class.
            return (P) propertyMap.get(propertyClass);
        }

        /**
         * 移除选中的图形
         */
        private void removeSelectedGraph() {
            // Does nothing when no graph is selected; otherwise removes it, redraws and refreshes
            // the toolbars.
            if (selectedGraph != null) {
                graphList.remove(selectedGraph);
                chartView.refresh();
                selectedGraph = null;
                refreshToolbars();
            }
        }

        /**
         * 清除当前加载的所有图形
         */
        private void clearGraphs() {
            // Also drops the converter, so the next setCoordinateConverter installs its argument
            // without calling createFrom.
            graphList.clear();
            chartView.refresh();
            selectedGraph = null;
            coordinateConverter = null;
            refreshToolbars();
        }

        /**
         * 选中触摸区域的图形
         *
         * @param touchRegion 触摸区域
         */
        private boolean selectGraphAt(Rect touchRegion) {
            // Works on an array copy so the scan does not iterate the shared list.
            Graph[] graphs = graphList.toArray(new Graph[graphList.size()]);
            Graph newSelection = selectedGraph;

            // The current selection is kept while the touch still hits it, so an overlapping graph
            // cannot take over. Otherwise the scan runs from the last graph added, which
            // GraphLayer draws on top, to the first: the first hit wins and every other graph is
            // deselected. Example: with A, B, C where A and C are hit, C is chosen and B and A are
            // deselected.
            if (newSelection == null || !newSelection.intersectWithRegion(touchRegion)) {
                newSelection = null;
                for (int i = graphs.length - 1; i >= 0; i--) {
                    if (newSelection == null && graphs[i].intersectWithRegion(touchRegion)) {
                        newSelection = graphs[i];
                    } else {
                        graphs[i].setSelected(false);
                    }
                }
                if (newSelection != null) {
                    newSelection.setSelected(true);
                }
            }
            selectedGraph = newSelection;
            refreshToolbars();
            // False means nothing lies under the touch, which lets handleTouch create a new graph
            // there.
            return newSelection != null;
        }

        /**
         * 将事件分发给图形
         *
         * @param graph 需要触发的图形
         * @param event 触发的事件
         */
        private void dispatchGraphEvent(Graph graph, GraphEvent<?> event) {
            // Both a missing graph and a missing event are ignored, since the event stays null for
            // actions not handled in handleTouch.
            if (graph != null) {
                if (event != null) {
                    graph.dispatchGraphEvent(event);
                }
            }
        }

        /**
         * 为图形更新属性
         *
         * @param graph 更新显示属性的graph
         */
        private void applyProperties(Graph graph) {
            // Pushes every stored property onto the graph.
            for (Map.Entry<Class<? extends GraphProperty<?>>, GraphProperty<?>> entry : propertyMap.entrySet()) {
                graph.updateProperty(entry.getValue());
            }
        }

        /**
         * 创建图形
         *
         * @param clazz 创建的图形类
         * @return 选中的图形
         */
        private Graph createGraph(Class<? extends Graph> clazz) {
            try {
                // Ten graphs is the cap; at ten or more, null comes back and handleTouch shows a
                // toast and disarms the tool.
                if (graphList.size() >= 10) {
                    return null;
                }
                Graph graph = clazz.newInstance();
                graph.bindDrawingBoard(DrawingBoard.this);
                // Only the new graph ends up selected.
                for (Graph other : graphList) {
                    other.setSelected(false);
                }
                graph.setSelected(true);
                // Starts with the chart's measured size; GraphLayer resets bounds to the canvas
                // clip on each render.
                graph.setBounds(0, 0, chartView.getMeasuredWidth(), chartView.getMeasuredHeight());
                graphList.add(graph);
                applyProperties(graph);
                selectedGraph = graph;
                refreshToolbars();
                // The tool is disarmed after each creation, so one tool tap makes one graph.
                bottomToolbar.clearSelection();
            } catch (Exception ignored) {
            }
            // On success this is the graph just created, since selectedGraph was set to it above.
            return selectedGraph;
        }

        /**
         * 触摸事件筛选
         *
         * @param v 触摸的视图
         * @param m 触摸事件
         * @return 是否已经消费了事件
         */
        private boolean handleTouch(View v, MotionEvent m) {
            // Outside edit mode nothing is consumed and the chart handles the touch itself.
            boolean result = false;

            if (editMode) {
                // Coordinates are relative to chartView, the view the listener is attached to, and
                // are truncated to whole pixels.
                int rawX = (int) m.getX();
                int rawY = (int) m.getY();
                TouchEvent touchEvent = null;
                // The region is updated on every event, so the selected graph and the debug layer
                // always see the latest finger position.
                setTouchRegion(rawX, rawY);

                switch (m.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A down that hits no graph, with a tool armed, creates a graph when the
                        // converter does not report the point out of range; with no converter the
                        // range check is skipped.
                        if (!selectGraphAt(touchRegion)) {
                            BottomToolbar.ToolEntry toolEntry = bottomToolbar.getSelectedEntry();
                            if (toolEntry != null) {
                                CoordinateConverter<?> cc = graphManager.coordinateConverter;
                                if (cc != null && cc.isGraphPointOutofRange(rawX, rawY)) {
                                    DialogUtils.showToast("请在有效区域内画线！");
                                } else {
                                    Graph graph = graphManager.createGraph(toolEntry.graphClass);
                                    if (graph == null) {
                                        DialogUtils.showToast("最多只能画10个图形！");
                                        bottomToolbar.clearSelection();
                                    } else {
                                        // The new graph is moved to its preferred creation point
                                        // before it receives its first down event.
                                        Point cur = graph.getPreferredCreationPostion(rawX, rawY);
                                        graph.setPosition(cur.x, cur.y);
                                        dispatchGraphEvent(graph, TouchEvent.down(rawX, rawY));
                                    }
                                }
                            }
                        }
                        // The down event is also built for every down, hit or not, and sent to
                        // whatever is selected below.
                        touchEvent = TouchEvent.down(rawX, rawY);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchEvent = TouchEvent.up(rawX, rawY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchEvent = TouchEvent.move(rawX, rawY);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touchEvent = TouchEvent.cancel(rawX, rawY);
                        break;
                }

                // The selected graph gets the current region before it handles the event.
                if (selectedGraph != null) {
                    selectedGraph.setTouchArea(touchRegion);
                }
                dispatchGraphEvent(selectedGraph, touchEvent);
                // The graph layer is set again after each event, and the debug layer is added or
                // removed to follow debugOn.
                chartView.setLayer(6, new ChartView.ChartRenderer[]{graphLayer});
                if (debugOn) {
                    chartView.setLayer(8, new ChartView.ChartRenderer[]{debugLayer});
                } else {
                    chartView.removeLayers(new int[]{8});
                }
                // Every event is consumed in edit mode, so the chart's own gestures do not run
                // while drawing.
                result = true;
            }

            return result;
        }

        /**
         * 刷新工具栏
         */
        private void refreshToolbars() {
            // Posted to the main thread, so callers on other threads, such as restore and save,
            // can request a refresh; the toolbars change only when the message runs.
            DeviceInfo.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    leftToolbar.refreshState();
                    bottomToolbar.refreshState();
                }
            });
        }

        /**
         * 更新选中的图形属性
         *
         * @param property 需要更新的属性
         */
        private void updateSelectedProperty(GraphProperty<?> property) {
            // Applies to the selected graph only; with nothing selected the property just stays as
            // the default set by the caller.
            Graph graph = graphManager.selectedGraph;
            if (graph != null) {
                graph.updateProperty(property);
                chartView.setLayer(6, new ChartView.ChartRenderer[]{graphLayer});
            }
        }

        /**
         * 同步所有图形的坐标转换器
         *
         * @param newConverter 新设置的坐标转换器
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private synchronized <C extends CoordinateValue, T extends  CoordinateConverter<C>>
        void setCoordinateConverter(final T newConverter) {
            // Ignores null and the converter already held. With an older converter, the new one is
            // derived from it through createFrom; the graph size always comes from newConverter.
            if (newConverter != null && newConverter != coordinateConverter) {
                final CoordinateConverter oldConverter = coordinateConverter;
                CoordinateConverter converter = oldConverter != null
                        ? oldConverter.createFrom(newConverter)
                        : newConverter;
                converter.setGraphSize(newConverter.getGraphWidth(), newConverter.getGraphHeight());
                coordinateConverter = converter;

                // The converter is bound to the chart and every graph is told about the change,
                // with the old converter, which may be null.
                converter.bindDrawingView(chartView);
                for (Graph graph : graphList) {
                    graph.notifyCoordinateConverterChanged(oldConverter, converter);
                }

                // Resizing the chart touches its layout params, so it is posted to the main
                // thread.
                DeviceInfo.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        double graphWidth = newConverter.getGraphWidth();
                        double graphHeight = newConverter.getGraphHeight();

                        // Resizes only when both sizes are numbers; values are truncated, so
                        // 1079.6 becomes 1079, and params are set again only when they differ.
                        if (!Double.isNaN(graphWidth) && !Double.isNaN(graphHeight)) {
                            int width = (int) graphWidth;
                            int height = (int) graphHeight;

                            // 使图表区域的尺寸与新的坐标转换器一致
                            ViewGroup.LayoutParams params = chartView.getLayoutParams();
                            if (params.height != height || params.width != width) {
                                params.height = height;
                                params.width = width;
                                chartView.setLayoutParams(params);
                            }
                        }

                        // The chart is redrawn whether or not its size changed.
                        chartView.refresh();
                    }
                });
            }
        }

        /**
         * 获取坐标转换器
         *
         * @return 坐标转换器
         */
        private CoordinateConverter<? extends CoordinateValue> getConverter() {
            // Null after clearGraphs until a new converter is set.
            return coordinateConverter;
        }

        /**
         * 设置编辑模式
         *
         * @param editModeOn 是否为编辑模式
         */
        private void setEditMode(boolean editModeOn) {
            // Stores the mode, shows or hides the toolbars and refreshes their button states.
            this.editMode = editModeOn;
            applyEditMode();
            refreshToolbars();
        }

        /**
         * 切换编辑模式
         */
        private void applyEditMode() {
            // Entering edit mode shows both toolbars; leaving hides them, disarms any tool,
            // deselects the selected graph and redraws, so edit mode always starts with nothing
            // selected.
            if (editMode) {
                leftToolbar.rootView.setVisibility(View.VISIBLE);
                bottomToolbar.rootView.setVisibility(View.VISIBLE);
            } else {
                leftToolbar.rootView.setVisibility(View.INVISIBLE);
                bottomToolbar.rootView.setVisibility(View.INVISIBLE);

                bottomToolbar.clearSelection();
                if (graphManager.selectedGraph != null) {
                    graphManager.selectedGraph.setSelected(false);
                }
                graphManager.selectedGraph = null;
                chartView.refresh();
            }
        }
    }

    /** K线图形绘图层 */
    private class GraphLayer extends ChartView.ChartRenderer {
        @Override
        public void render(Canvas canvas) {
            // Graphs are drawn in list order, so later ones land on top, which matches
            // selectGraphAt scanning from the end; each graph gets the canvas clip as its bounds
            // first.
            for (Graph graph : graphManager.graphList) {
                graph.setBounds(canvas.getClipBounds());
                graph.draw(canvas);
            }
        }
    }

    /** 坐标信息绘制层 */
    private class CoordinateInfoLayer extends ChartView.ChartRenderer {
        @Override
        public void render(Canvas canvas) {
            // Draws only in debug mode and only once a converter is set, sized to the converter's
            // graph dimensions truncated to ints.
            if (debugOn) {
                CoordinateConverter<?> cc = graphManager.coordinateConverter;
                if (cc != null) {
                    cc.drawCoordinateInfo(canvas, (int) cc.getGraphWidth(), (int) cc.getGraphHeight());
                }
            }
        }
    }

}
