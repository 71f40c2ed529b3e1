package com.elveza.android.trade.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elveza.android.data.DataDefaults;
import com.elveza.android.trade.controller.QuoteController;
import com.elveza.service.trade.bean.quote.BuySellFiveRespData;

/**
 * The five asks above the five bids of the stock on a trade page: each row its label, price
 * (red above the previous close, green below) and quantity in lots of 100. Tapping a row with a
 * price hands that price to the {@link FiveBuySellValueListener}, telling whether it was a bid or
 * an ask.
 */
public class FiveBSView extends View {

    /** Told of the price of the row tapped. */
    public interface FiveBuySellValueListener {
        void onValueChanged(boolean isBuy, boolean isSale, String price);
    }

    private static final int ROWS = 10;
    private static final String[] LABELS = {"卖5", "卖4", "卖3", "卖2", "卖1", "买1", "买2", "买3", "买4", "买5"};
    private static final int RED = Color.parseColor("#E64545");
    private static final int GREEN = Color.parseColor("#2AA155");
    private static final int TEXT = Color.parseColor("#333333");
    private static final int LINE = Color.parseColor("#E5E5E5");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private QuoteController controller;
    private String stockCode;
    private FiveBuySellValueListener listener;
    private final String[] prices = new String[ROWS];
    private final String[] counts = new String[ROWS];
    private final int[] colors = new int[ROWS];

    public FiveBSView(Context context) {
        this(context, null);
    }

    public FiveBSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        updateView();
    }

    public void setFiveBuySellValueListener(FiveBuySellValueListener listener) {
        this.listener = listener;
    }

    /** The quote the view shows, and the code it belongs to (null when none). */
    public void setData(QuoteController controller, String stockCode) {
        this.controller = controller;
        this.stockCode = stockCode;
    }

    public String getStockCode() {
        return stockCode;
    }

    public BuySellFiveRespData getFivePriceData() {
        return controller == null ? null : controller.getFiveData();
    }

    public long getNewPrice() {
        return controller == null ? 0 : controller.getNewPrice();
    }

    public long getYesterdayClosePrice() {
        return controller == null ? 0 : controller.getYesterdayClosePrice();
    }

    /** Takes the rows from the quote held; call invalidate to draw them. */
    public void updateView() {
        BuySellFiveRespData five = getFivePriceData();
        int decimals = controller == null ? 2 : controller.getPriceData().getDelLen();
        long close = getYesterdayClosePrice();
        for (int row = 0; row < ROWS; row++) {
            boolean ask = row < 5;
            int level = ask ? 5 - row : row - 4;
            long price = five == null ? 0 : ask ? five.salePrice(level) : five.buyPrice(level);
            long count = five == null ? 0 : ask ? five.saleCount(level) : five.buyCount(level);
            prices[row] = price > 0 ? DataDefaults.formatPrice(price, decimals) : DataDefaults.EMPTY_VALUE;
            counts[row] = price > 0 ? String.valueOf(count / 100) : DataDefaults.EMPTY_VALUE;
            colors[row] = price <= 0 || close <= 0 || price == close ? TEXT : price > close ? RED : GREEN;
        }
    }

    /** The price shown in a row (0 the fifth ask, 9 the fifth bid). */
    public String getRowPrice(int row) {
        return prices[row];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rowHeight = (int) (paint.getTextSize() * 2);
        int wanted = rowHeight * ROWS + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = getHeight() / (float) ROWS;
        float width = getWidth();
        for (int row = 0; row < ROWS; row++) {
            float baseline = rowHeight * row + rowHeight / 2 + paint.getTextSize() / 3;
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(TEXT);
            canvas.drawText(LABELS[row], 8, baseline, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(colors[row]);
            canvas.drawText(prices[row], width * 0.5f, baseline, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(TEXT);
            canvas.drawText(counts[row], width - 8, baseline, paint);
        }
        paint.setColor(LINE);
        canvas.drawLine(0, rowHeight * 5, width, rowHeight * 5, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int row = (int) (event.getY() / (getHeight() / (float) ROWS));
            if (row >= 0 && row < ROWS) {
                performClick();
                pick(row);
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Hands the price of a row to the listener, when the row has one. */
    public void pick(int row) {
        if (listener != null && !DataDefaults.EMPTY_VALUE.equals(prices[row])) {
            boolean ask = row < 5;
            listener.onValueChanged(!ask, ask, prices[row]);
        }
    }
}
