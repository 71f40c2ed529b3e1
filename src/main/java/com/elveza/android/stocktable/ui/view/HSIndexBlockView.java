/*
 * Draws one index tab as three centred text lines stacked from the top, coloured by the sign of
 * changeValue, and a short bar at the bottom centre while indicatorOn is set. The caller fills an
 * IndexData and hands it over with setIndexData, and onDraw reads its fields directly. A null
 * price, change or rate shows the placeholder string, and a null name shows nothing. The preferred
 * height is the three text sizes plus five 6sp gaps.
 */
package com.elveza.android.stocktable.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.elveza.android.stock.R;

/**
 * An index tab of the quote home: name, price, change and change rate, red or green by the
 * change, with a mark under it while its chart is shown (the indicator).
 */
public class HSIndexBlockView extends View {

    /** The texts of an index; changeValue gives the colour. */
    public static class IndexData {
        private String name;
        private String code;
        private String price;
        private String change;
        private String changeRate;
        private Integer changeValue;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getChange() {
            return change;
        }

        public void setChange(String change) {
            this.change = change;
        }

        public String getChangeRate() {
            return changeRate;
        }

        public void setChangeRate(String changeRate) {
            this.changeRate = changeRate;
        }

        public Integer getChangeValue() {
            return changeValue;
        }

        public void setChangeValue(Integer changeValue) {
            this.changeValue = changeValue;
        }
    }

    /**
     * Null until setIndexData is called; while it is null, onDraw draws nothing.
     */
    private IndexData data;
    private boolean indicatorOn;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HSIndexBlockView(Context context) {
        this(context, null);
    }

    public HSIndexBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Only stores the reference; it does not request a redraw itself.
     */
    public void setIndexData(IndexData data) {
        this.data = data;
    }

    public IndexData getIndexData() {
        return data;
    }

    public boolean isIndicatorOn() {
        return indicatorOn;
    }

    public void setIndicatorOn(boolean on) {
        indicatorOn = on;
    }

    private float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three text heights (13, 17 and 11 sp) plus five 6sp gaps: at a scaled density of 2 this
        // is (13 + 17 + 11 + 30) * 2 = 142px, which resolveSize may cut down to an exact or
        // at-most spec.
        int height = (int) (sp(13) + sp(17) + sp(11) + sp(6) * 5);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float x = getWidth() / 2f;
        // A null changeValue counts as 0 and so takes the flat colour; +5 gives the rise colour
        // and -3 the fall colour.
        int change = data.changeValue == null ? 0 : data.changeValue;
        int color = getResources().getColor(change > 0 ? R.color.quote_rise : change < 0 ? R.color.quote_fall : R.color.quote_flat);
        // Each baseline is the previous one plus a 6sp gap plus the new line's text size, so the
        // lines sit at 19sp, 42sp and 59sp.
        float y = sp(6) + sp(13);
        paint.setTextSize(sp(13));
        paint.setColor(getResources().getColor(R.color.quote_block_name));
        canvas.drawText(data.name == null ? "" : data.name, x, y, paint);
        y += sp(6) + sp(17);
        paint.setTextSize(sp(17));
        paint.setColor(color);
        String placeholder = getResources().getString(R.string.quote_placeholder);
        canvas.drawText(data.price == null ? placeholder : data.price, x, y, paint);
        y += sp(6) + sp(11);
        paint.setTextSize(sp(11));
        // Change and rate share the smallest line, joined by two spaces, and keep the colour set
        // for the price.
        canvas.drawText((data.change == null ? placeholder : data.change) + "  "
                + (data.changeRate == null ? placeholder : data.changeRate), x, y, paint);
        if (indicatorOn) {
            paint.setColor(getResources().getColor(R.color.quote_rise));
            // A bar 20sp wide and 3sp high, centred horizontally, flush with the bottom edge and
            // always in the rise colour.
            canvas.drawRect(x - sp(10), getHeight() - sp(3), x + sp(10), getHeight(), paint);
        }
    }
}
