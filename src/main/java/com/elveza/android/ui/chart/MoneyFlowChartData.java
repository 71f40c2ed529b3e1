/*
 * Draws one bar for each inflow item and then each outflow item, side by side in equal slots, and
 * keeps a hit area for each slot named by its index. onClick turns that name back into an index
 * into the same combined list. Because of this, the lists must not change between render and a
 * tap, and attach must be called first, or taps do nothing. A tap passes every bar's stock to the
 * stock page, with the tapped one as the current position.
 */
package com.elveza.android.ui.chart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.elveza.android.chart.ChartView;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.stock.R;
import com.elveza.android.util.ColorUtil;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The money-flow bars of a market: the stocks of the largest net inflow (red, up from the middle
 * line) and of the largest net outflow (green, down), each bar as high as its amount against the
 * largest one, with its name below and its amount above. A tap on a bar opens the stock's page.
 */
public class MoneyFlowChartData extends ChartView.ChartRenderer {

    /** A stock and its net inflow (negative for an outflow). */
    public static class Item {
        public String code;
        public String name;
        public Long value;
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Item> inflowItems = new ArrayList<>();
    private List<Item> outflowItems = new ArrayList<>();
    private final List<HitArea> hitAreas = new ArrayList<>();
    private Activity activity;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void setInflowItems(List<Item> items) {
        inflowItems = items;
    }

    public void setOutflowItems(List<Item> items) {
        outflowItems = items;
    }

    private List<Item> items() {
        // Inflow items come first, then outflow; this order sets both the bar positions and the
        // indexes the hit areas carry.
        List<Item> all = new ArrayList<>(inflowItems);
        all.addAll(outflowItems);
        return all;
    }

    @Override
    public void render(Canvas canvas) {
        hitAreas.clear();
        List<Item> items = items();
        if (items.isEmpty() || getWidth() == 0) {
            return;
        }
        // Starting at 1 keeps the division below from being by zero when every value is zero or
        // null; for values 300 and -150, max is 300.
        long max = 1;
        for (Item item : items) {
            max = Math.max(max, Math.abs(item.value == null ? 0 : item.value));
        }
        float text = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getChartView().getResources().getDisplayMetrics());
        paint.setTextSize(text);
        paint.setTextAlign(Paint.Align.CENTER);
        float middle = getHeight() / 2f;
        // half is the room for a bar on each side of the middle, leaving 2.5 text heights for the
        // labels.
        float half = middle - text * 2.5f;
        float slot = getWidth() / (float) items.size();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            long value = item.value == null ? 0 : item.value;
            int color = ColorUtil.getColor(value > 0 ? R.color.quote_rise : value < 0 ? R.color.quote_fall : R.color.quote_flat);
            float centre = slot * i + slot / 2;
            // With height 200, text 10 and max 300, middle is 100 and half is 75: a value of 300
            // tops out at 25, and -150 reaches down to 137.5.
            float top = middle - half * value / max;
            paint.setColor(color);
            // Taking min and max keeps top above bottom for bars below the middle; each bar is two
            // fifths of its slot wide.
            Rect bar = new Rect((int) (centre - slot / 5), (int) Math.min(top, middle), (int) (centre + slot / 5), (int) Math.max(top, middle));
            canvas.drawRect(bar, paint);
            // The amount goes above a rising bar and below a falling one.
            canvas.drawText(DataDefaults.formatWithUnit(value), centre, value >= 0 ? top - text / 2 : top + text * 1.2f, paint);
            paint.setColor(ColorUtil.getColor(R.color.quote_flat));
            canvas.drawText(item.name == null ? item.code : item.name, centre, getHeight() - text / 2, paint);
            // A hit area covers its whole slot from top to bottom, not just the bar.
            hitAreas.add(new HitArea(String.valueOf(i), new Rect((int) (slot * i), 0, (int) (slot * (i + 1)), getHeight())));
        }
        // The middle line uses the flat colour left on the paint by the last name.
        canvas.drawLine(0, middle, getWidth(), middle, paint);
    }

    @Override
    public HitArea[] getHitAreas() {
        return hitAreas.toArray(new HitArea[0]);
    }

    @Override
    public void onClick(HitArea area) {
        List<Item> items = items();
        // A position at or past the list's end means the lists shrank since render, so the tap is
        // ignored.
        int position = Integer.parseInt(area.name);
        if (activity == null || position >= items.size()) {
            return;
        }
        NearStockManager manager = NearStockManager.newInstance();
        for (Item item : items) {
            manager.add(item.code, item.name);
        }
        // The whole combined list goes to the stock page along with the tapped position.
        manager.setCurrentPosition(position);
        Stock stock = manager.getStockAt(position);
        Intent intent = new Intent();
        intent.setClassName(activity, "com.elveza.android.activity.StockActivity");
        intent.putExtra("stock", stock);
        intent.putExtra("KEY_NEAR_STOCK_MANAGER", manager);
        activity.startActivity(intent);
    }
}
