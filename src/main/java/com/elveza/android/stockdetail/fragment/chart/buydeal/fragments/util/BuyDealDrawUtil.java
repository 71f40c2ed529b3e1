package com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elveza.android.chart.ChartView;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5058.P5058Fields;
import com.elveza.android.stock.R;
import com.elveza.android.util.ColorUtil;

/**
 * Draws the parts of the level-2 queue charts: the best ask and bid (rows of label, price and
 * volume), the deals one a row (time, price, volume in the colour of its side), the arrow rows
 * between them and the buttons below. The queue is the 20 levels of a quote's BUY_SELL group:
 * prices and volumes from the tenth ask (index 0) down to the best ask (9), then the best bid (10)
 * down to the tenth bid (19).
 */
public class BuyDealDrawUtil {

    public static int getPriceColor(int diff) {
        return BuyDealColorHelper.getPriceColor(diff);
    }

    /** Price and volume of the level at the index (0 to 19); zeros when unknown. */
    public static long[] getPriceVolume(DataBundle buySell, int index) {
        long[] pv = new long[2];
        if (buySell != null) {
            long[] prices = buySell.get(StockQuoteFields.BUY_SELL_PRICES);
            long[] volumes = buySell.get(StockQuoteFields.BUY_SELL_VOLUMES);
            if (prices != null && index >= 0 && index < prices.length) {
                pv[0] = prices[index];
            }
            if (volumes != null && index >= 0 && index < volumes.length) {
                pv[1] = volumes[index];
            }
        }
        return pv;
    }

    /**
     * The best levels of the queue, the asks above the bids: levels 1 each side, from the
     * levels-th ask down to the levels-th bid.
     */
    public static void drawBuySell(Canvas canvas, RectF rect, Paint paint, DataBundle buySell, int levels,
                                   int decimals, long preClose) {
        int rows = levels * 2;
        float rowHeight = rect.height() / rows;
        for (int row = 0; row < rows; row++) {
            int index = row < levels ? 10 - levels + row : 10 + row - levels;
            String label = row < levels ? "卖" + (levels - row) : "买" + (row - levels + 1);
            long[] pv = getPriceVolume(buySell, index);
            boolean known = decimals >= 0 && (pv[0] != 0 || pv[1] != 0);
            drawRow(canvas, new RectF(rect.left, rect.top + row * rowHeight, rect.right, rect.top + (row + 1) * rowHeight), paint,
                    label, known ? DataDefaults.formatPrice(pv[0], decimals) : DataDefaults.PLACEHOLDER,
                    known ? getPriceColor(DataDefaults.comparePrice(pv[0], preClose)) : ColorUtil.getColor(R.color.equal_white),
                    known ? DataDefaults.formatVolume(pv[1]) : DataDefaults.PLACEHOLDER, ColorUtil.getColor(R.color.equal_white));
        }
    }

    /** The last deals of a 5058 answer, newest at the bottom, at most rows of them. */
    public static void drawDealDetail(Canvas canvas, RectF rect, Paint paint, DataBundle deals, int rows,
                                      int decimals, long preClose) {
        DataBundle[] list = deals == null ? null : deals.get(P5058Fields.DEAL_LIST);
        if (list == null || rows <= 0 || decimals < 0) {
            return;
        }
        float rowHeight = rect.height() / rows;
        int first = Math.max(0, list.length - rows);
        for (int i = first; i < list.length; i++) {
            DataBundle deal = list[i];
            Integer time = deal.get(P5058Fields.DEAL_TIME);
            Integer price = deal.get(P5058Fields.DEAL_PRICE);
            Long volume = deal.get(P5058Fields.DEAL_VOLUME);
            Byte side = deal.get(P5058Fields.DEAL_TYPE);
            long p = price == null ? 0 : price;
            int row = i - first;
            drawRow(canvas, new RectF(rect.left, rect.top + row * rowHeight, rect.right, rect.top + (row + 1) * rowHeight), paint,
                    time == null ? DataDefaults.PLACEHOLDER : String.format(java.util.Locale.US, "%02d:%02d:%02d", time / 10000, time / 100 % 100, time % 100),
                    DataDefaults.formatPrice(p, decimals), getPriceColor(DataDefaults.comparePrice(p, preClose)),
                    volume == null ? DataDefaults.PLACEHOLDER : DataDefaults.formatVolume(volume),
                    ColorUtil.getColor(side == null ? R.color.equal_white : side == 1 ? R.color.em_skin_color_20 : R.color.em_skin_color_19));
        }
    }

    public static void drawDealDetails(Canvas canvas, RectF rect, Paint paint, DataBundle deals, int rows,
                                       int decimals, long preClose) {
        drawDealDetail(canvas, rect, paint, deals, rows, decimals, preClose);
    }

    /** The arrow that heads the deals, centred in its row. */
    public static void drawArrow(Canvas canvas, RectF rect, Paint paint, Bitmap arrow) {
        canvas.drawBitmap(arrow, rect.centerX() - arrow.getWidth() / 2f, rect.centerY() - arrow.getHeight() / 2f, paint);
    }

    public static void drawArrowTitle(Canvas canvas, RectF rect, Paint paint, Bitmap arrow) {
        drawArrow(canvas, rect, paint, arrow);
    }

    /** The "更多成交" (more deals) button. */
    public static void drawMoreButton(Canvas canvas, Rect rect, Paint paint) {
        drawButton(canvas, rect, paint, "更多成交");
    }

    /** The bar that leads to the full order book. */
    public static void drawLookupBar(Canvas canvas, Rect rect, Paint paint) {
        drawButton(canvas, rect, paint, "查看千档");
    }

    private static void drawButton(Canvas canvas, Rect rect, Paint paint, String text) {
        int color = paint.getColor();
        paint.setColor(ColorUtil.getColor(R.color.em_skin_color_24));
        ChartView.drawText(canvas, rect, text, paint, 0, 0, 0);
        paint.setColor(color);
    }

    private static void drawRow(Canvas canvas, RectF rect, Paint paint, String first, String price, int priceColor,
                                String volume, int volumeColor) {
        int color = paint.getColor();
        Rect bounds = new Rect();
        rect.round(bounds);
        float third = bounds.width() / 3f;
        paint.setColor(ColorUtil.getColor(R.color.equal_white));
        ChartView.drawText(canvas, new Rect(bounds.left, bounds.top, (int) (bounds.left + third), bounds.bottom), first, paint, -1, 0, 4);
        paint.setColor(priceColor);
        ChartView.drawText(canvas, new Rect((int) (bounds.left + third), bounds.top, (int) (bounds.left + 2 * third), bounds.bottom), price, paint, 1, 0, 4);
        paint.setColor(volumeColor);
        ChartView.drawText(canvas, new Rect((int) (bounds.left + 2 * third), bounds.top, bounds.right, bounds.bottom), volume, paint, 1, 0, 4);
        paint.setColor(color);
    }
}
