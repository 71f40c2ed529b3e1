/*
 * Draws a fixed three-line block: the board name, then its change rate in larger text, then the
 * lead stock's name followed by its rate, all centred horizontally. The height comes only from the
 * text sizes. Each missing value shows the quote placeholder, except a missing lead rate, which is
 * left empty. One Paint is reused for every line, with its size and colour set before each line is
 * drawn.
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
 * 板块块：画出板块名称、板块涨幅、领涨股名称和领涨股涨幅，涨幅以"+"开头为红、以"-"开头为绿、其余为灰。
 */
public class BKBlockView extends View {

    /**
     * 一个板块的展示数据，涨幅为已格式化的文字，如"+1.23%"。
     */
    public static class BKData {
        private String code;
        private String name;
        private String changeRate;
        private String leadStockName;
        private String leadStockRate;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getChangeRate() {
            return changeRate;
        }

        public void setChangeRate(String changeRate) {
            this.changeRate = changeRate;
        }

        public String getLeadStockName() {
            return leadStockName;
        }

        public void setLeadStockName(String leadStockName) {
            this.leadStockName = leadStockName;
        }

        public String getLeadStockRate() {
            return leadStockRate;
        }

        public void setLeadStockRate(String leadStockRate) {
            this.leadStockRate = leadStockRate;
        }

        /**
         * This does the same as setLeadStockRate; both names write the same field.
         */
        public void setLeadStockChangeRate(String leadStockRate) {
            setLeadStockRate(leadStockRate);
        }
    }

    public static class BlockData extends BKData {
    }

    /**
     * setBKData only stores the value and does not redraw, so a new value appears on the next
     * draw.
     */
    private BKData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BKBlockView(Context context) {
        this(context, null);
    }

    public BKBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public BKData getBKData() {
        return data;
    }

    public void setBKData(BKData data) {
        this.data = data;
    }

    private float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Only the first character decides: "+1.2%" is rise, "-0.5%" is fall, and the placeholder, an
     * empty string or null are flat.
     */
    private int rateColor(String rate) {
        if (rate != null && rate.startsWith("+")) {
            return getResources().getColor(R.color.quote_rise);
        } else if (rate != null && rate.startsWith("-")) {
            return getResources().getColor(R.color.quote_fall);
        }
        return getResources().getColor(R.color.quote_flat);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height adds the text sizes 15 and 17, plus 12 twice and 8 twice, for 72sp in all,
        // converted to pixels; resolveSize then fits it to the parent's limit.
        int height = (int) (sp(15) + sp(17) + sp(12) * 2 + sp(8) * 2);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        // Baselines step down by text size plus a gap: 8+15 = 23sp for the name, +21 = 44sp for
        // the rate, and +18 = 62sp for the lead line.
        float y = sp(8) + sp(15);
        String placeholder = getResources().getString(R.string.quote_placeholder);
        paint.setTextSize(sp(15));
        paint.setColor(getResources().getColor(R.color.quote_block_name));
        canvas.drawText(data == null || data.getName() == null ? placeholder : data.getName(), x, y, paint);
        y += sp(17) + sp(4);
        paint.setTextSize(sp(17));
        String rate = data == null || data.getChangeRate() == null ? placeholder : data.getChangeRate();
        paint.setColor(rateColor(rate));
        canvas.drawText(rate, x, y, paint);
        y += sp(12) + sp(6);
        paint.setTextSize(sp(12));
        paint.setColor(getResources().getColor(R.color.quote_block_name));
        String lead = data == null || data.getLeadStockName() == null ? placeholder : data.getLeadStockName();
        String leadRate = data == null || data.getLeadStockRate() == null ? "" : data.getLeadStockRate();
        float leadWidth = paint.measureText(lead + " ");
        float rateWidth = paint.measureText(leadRate);
        // The lead name with its trailing space and the rate are centred as one run. For example,
        // widths 60 and 40 start the run at x - 50 and draw the rate at start + 60.
        float start = x - (leadWidth + rateWidth) / 2;
        // Left alignment places the two texts side by side. It is set back to centre at the end,
        // because the next draw expects centred text for its first two lines.
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(lead + " ", start, y, paint);
        paint.setColor(rateColor(leadRate));
        canvas.drawText(leadRate, start + leadWidth, y, paint);
        paint.setTextAlign(Paint.Align.CENTER);
    }
}
