/*
 * Draws a dot on the minute price line for each hot message whose time matches a minute row, and
 * makes those dots into tap targets. draw rebuilds the hit areas on every frame, naming each one
 * by the message's index in the list, and getHitAreas hands out that frame's areas. onClick parses
 * the name back into the index and stores it as selected, so the next draw enlarges and recolours
 * that dot, then passes the index to the listener. Positions come from MinuteLineLayer's static
 * mapping against the grid's main area.
 */
package com.elveza.android.stockdetail.fragment.chart.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elveza.android.chart.ChartView;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.bean.OneDayData;
import com.elveza.android.stocktable.ui.fragment.decision.hot.bean.HotMessage;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks on the price line at the minutes of hot messages. A tap on a mark selects it and tells
 * the listener its position in the list.
 */
public class HotMsgLayer extends ChartView.ChartRenderer {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ChartGridLayer grid;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OneDayData data;
    private List<HotMessage> hotMessages;
    private OnItemClickListener listener;
    /**
     * -1 means nothing is selected. It holds a list index rather than a time, and setHotMessages
     * does not reset it.
     */
    private int selected = -1;
    private final List<HitArea> areas = new ArrayList<>();

    public HotMsgLayer(ChartGridLayer grid) {
        this.grid = grid;
    }

    public void setData(OneDayData data) {
        this.data = data;
    }

    public void setHotMessages(List<HotMessage> hotMessages) {
        this.hotMessages = hotMessages;
    }

    public List<HotMessage> getHotMessages() {
        return hotMessages;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The row of the minute, or -1. */
    private static int rowAt(long[][] rows, int time) {
        // Linear search on the time in column 0; the first matching row wins.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0] == time) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void draw(Canvas canvas) {
        // Cleared first, so old targets disappear when data or messages are missing.
        areas.clear();
        if (data == null || hotMessages == null) {
            return;
        }
        long[][] rows = MinuteLineLayer.rowsOf(data);
        Rect content = grid.getContentRect();
        int touch = DensityUtil.dp2px(12);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < hotMessages.size(); i++) {
            int row = rowAt(rows, hotMessages.get(i).getTime());
            // A message outside the loaded minutes gets no dot and no hit area, but it still uses
            // up its index, so area names keep matching list positions.
            if (row < 0) {
                continue;
            }
            float x = MinuteLineLayer.xOf(content, data, row);
            float y = MinuteLineLayer.yOf(content, data, rows[row][1]);
            paint.setColor(ColorUtil.getColor(i == selected ? R.color.color_ea5504 : R.color.color_3074c2));
            canvas.drawCircle(x, y, DensityUtil.dp2px(i == selected ? 5 : 3), paint);
            // The touch square reaches 12 dp each side of the centre, larger than the drawn dot.
            areas.add(new HitArea(String.valueOf(i), new Rect((int) x - touch, (int) y - touch, (int) x + touch, (int) y + touch)));
        }
    }

    @Override
    public HitArea[] getHitAreas() {
        return areas.toArray(new HitArea[0]);
    }

    @Override
    public void onClick(HitArea area) {
        selected = Integer.parseInt(area.name);
        if (listener != null) {
            listener.onItemClick(selected);
        }
    }
}
