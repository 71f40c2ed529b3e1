package com.elveza.android.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view that draws a chart as numbered layers of renderers, the lowest number first. A tap on a
 * renderer's hit area is passed to that renderer.
 */
public class ChartView extends View {

    private final SparseArray<ChartRenderer[]> layers = new SparseArray<>();
    private String name = "ChartView";
    private boolean debugable;
    private OnSizeChangedListener onSizeChangedListener;
    private float downX;
    private float downY;

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDebugable(boolean debugable) {
        this.debugable = debugable;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        onSizeChangedListener = listener;
    }

    /** Puts the renderers in one layer, replacing what it held, and redraws. */
    public void setLayer(int index, ChartRenderer[] renderers) {
        for (ChartRenderer renderer : renderers) {
            renderer.chartView = this;
        }
        layers.put(index, renderers);
        invalidate();
    }

    public void renderLayer(int index, ChartRenderer[] renderers) {
        setLayer(index, renderers);
    }

    public void drawRenderersAt(int index, ChartRenderer[] renderers) {
        setLayer(index, renderers);
    }

    /** Puts renderers[i] in layer indexes[i], keeping the other layers. */
    public void setLayers(int[] indexes, ChartRenderer[] renderers) {
        for (int i = 0; i < indexes.length && i < renderers.length; i++) {
            setLayer(indexes[i], new ChartRenderer[]{renderers[i]});
        }
    }

    public void drawRenderersAtIndexes(int[] indexes, ChartRenderer[] renderers) {
        setLayers(indexes, renderers);
    }

    /** Drops all layers and puts renderers[i] in layer i. */
    public void setLayers(ChartRenderer[] renderers) {
        layers.clear();
        for (int i = 0; i < renderers.length; i++) {
            setLayer(i, new ChartRenderer[]{renderers[i]});
        }
        invalidate();
    }

    public void setRenderers(ChartRenderer[] renderers) {
        setLayers(renderers);
    }

    public void render(ChartRenderer[] renderers) {
        setLayers(renderers);
    }

    public void drawRenderers(ChartRenderer[] renderers) {
        setLayers(renderers);
    }

    public void replaceLayers(ChartRenderer[] renderers) {
        setLayers(renderers);
    }

    public void removeLayers(int[] indexes) {
        for (int index : indexes) {
            layers.remove(index);
        }
        invalidate();
    }

    public void removeRenderersAt(int index) {
        removeLayers(new int[]{index});
    }

    public void clear() {
        layers.clear();
        invalidate();
    }

    public void clearRenderers() {
        clear();
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long start = System.currentTimeMillis();
        for (int i = 0; i < layers.size(); i++) {
            for (ChartRenderer renderer : layers.valueAt(i)) {
                renderer.draw(canvas);
            }
        }
        if (debugable) {
            Log.d(name, "draw " + layers.size() + " layers in " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return handled || hasHitAreas();
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < 20 && Math.abs(event.getY() - downY) < 20) {
                    return dispatchClick((int) event.getX(), (int) event.getY()) || handled;
                }
                break;
        }
        return handled;
    }

    private boolean hasHitAreas() {
        for (int i = 0; i < layers.size(); i++) {
            for (ChartRenderer renderer : layers.valueAt(i)) {
                if (renderer.getHitAreas() != null && renderer.getHitAreas().length > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The top-most renderer whose hit area holds the point gets the click. */
    private boolean dispatchClick(int x, int y) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            ChartRenderer[] renderers = layers.valueAt(i);
            for (int j = renderers.length - 1; j >= 0; j--) {
                ChartRenderer.HitArea[] areas = renderers[j].getHitAreas();
                if (areas == null) {
                    continue;
                }
                for (ChartRenderer.HitArea area : areas) {
                    if (area != null && area.bounds != null && area.bounds.contains(x, y)) {
                        renderers[j].onClick(area);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Draws text in a rect. hAlign and vAlign: negative for left/top, 0 for the centre, positive
     * for right/bottom; padding keeps the text off the rect's edges.
     */
    public static void drawText(Canvas canvas, Rect rect, String text, Paint paint, int hAlign, int vAlign, float padding) {
        Paint.Align oldAlign = paint.getTextAlign();
        float x;
        if (hAlign < 0) {
            paint.setTextAlign(Paint.Align.LEFT);
            x = rect.left + padding;
        } else if (hAlign > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = rect.right - padding;
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            x = rect.exactCenterX();
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float y;
        if (vAlign < 0) {
            y = rect.top + padding - metrics.ascent;
        } else if (vAlign > 0) {
            y = rect.bottom - padding - metrics.descent;
        } else {
            y = rect.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
        }
        canvas.drawText(text, x, y, paint);
        paint.setTextAlign(oldAlign);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /** One part of a chart, drawn on the chart's canvas. */
    public abstract static class ChartRenderer {

        ChartView chartView;

        /** Draws this part; by default through {@link #render(Canvas)}. */
        public void draw(Canvas canvas) {
            render(canvas);
        }

        /** By default through {@link #drawFrame(Canvas)}. */
        public void render(Canvas canvas) {
            drawFrame(canvas);
        }

        public void drawFrame(Canvas canvas) {
        }

        /** The parts that react to a tap; by default those of {@link #buildTouchAreas()}. */
        public HitArea[] getHitAreas() {
            return buildTouchAreas();
        }

        public TouchArea[] buildTouchAreas() {
            return null;
        }

        /** A tap on a part; a {@link TouchArea} goes on to {@link #onClick(TouchArea)}. */
        public void onClick(HitArea area) {
            if (area instanceof TouchArea) {
                onClick((TouchArea) area);
            }
        }

        public void onClick(TouchArea area) {
        }

        public ChartView getChartView() {
            return chartView;
        }

        public int getWidth() {
            return chartView == null ? 0 : chartView.getWidth();
        }

        public int getHeight() {
            return chartView == null ? 0 : chartView.getHeight();
        }

        /** A named part of the chart that reacts to a tap. */
        public static class HitArea {
            public final String name;
            public final Rect bounds;

            public HitArea(String name, Rect bounds) {
                this.name = name;
                this.bounds = bounds;
            }
        }

        /** The same, under the name that some charts give it. */
        public static class TouchArea extends HitArea {
            public TouchArea(String name, Rect bounds) {
                super(name, bounds);
            }
        }
    }
}
