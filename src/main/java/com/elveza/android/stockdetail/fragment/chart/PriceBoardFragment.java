/*
 * Requests the stock's quote repeatedly while active, turns each answer into decimals in
 * showQuote, fills the board's text views, and dispatches the quote to the other charts through
 * the shared data. Prices arrive as unscaled integers together with a price-decimals field, so
 * each one passes through decimal before it is compared or shown. onReset blanks the board and the
 * cached price strings, and onInactivate stops the request. onDataReceived works the other way
 * round, building a line from another chart's KEY_BOARD data and showing it while that data marks
 * it visible.
 */
package com.elveza.android.stockdetail.fragment.chart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.chart.ChartFragment;
import com.elveza.android.data.ContextKey;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.android.stock.R;
import com.elveza.android.util.ColorUtil;
import com.elveza.stock.bean.Stock;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The quote board at the top of a stock's charts: price, change, open, high, low, close, volume
 * and turnover, kept up to date. It hands the quote to the other charts (QUOTE_DATA with the
 * quote's answer as it came, order book included, as BASIC_INFO, and KEY_QUOTE with the values
 * as decimals), and shows the board that another chart sends under KEY_BOARD while a finger is
 * on it.
 */
public class PriceBoardFragment extends ChartFragment {

    public static final ContextKey<DataBundle> QUOTE_DATA = ContextKey.create("price_board.quote_data");
    public static final ContextKey<DataBundle> BASIC_INFO = ContextKey.create("price_board.basic_info");
    public static final ContextKey<DataBundle> NO_BASIC_INFO = ContextKey.create("price_board.no_basic_info");
    public static final ContextKey<DataBundle> KEY_QUOTE = ContextKey.create("price_board.quote");
    public static final ContextKey<Stock> KEY_STOCK = ContextKey.create("price_board.stock");
    public static final ContextKey<BigDecimal> KEY_PRICE = ContextKey.create("price_board.price");
    public static final ContextKey<BigDecimal> KEY_LAST_CLOSE = ContextKey.create("price_board.last_close");
    public static final ContextKey<BigDecimal> KEY_CHANGE_VALUE = ContextKey.create("price_board.change_value");
    public static final ContextKey<BigDecimal> KEY_CHANGE_RATE = ContextKey.create("price_board.change_rate");
    public static final ContextKey<BigDecimal> KEY_LIMIT_UP = ContextKey.create("price_board.limit_up");
    public static final ContextKey<BigDecimal> KEY_LIMIT_DOWN = ContextKey.create("price_board.limit_down");
    /**
     * Sent by another chart; onDataReceived reads KEY_VISIBLE, KEY_PRICE, KEY_SETTLE and
     * KEY_VOLUME from inside it.
     */
    public static final ContextKey<DataBundle> KEY_BOARD = ContextKey.create("price_board.board");
    public static final ContextKey<Boolean> KEY_VISIBLE = ContextKey.create("price_board.visible");
    public static final ContextKey<Double> KEY_SETTLE = ContextKey.create("price_board.settle");
    public static final ContextKey<Double> KEY_VOLUME = ContextKey.create("price_board.volume");

    /** The last quote as text: price, limit up and limit down ("" while unknown). */
    protected String latestPrice = "";
    /**
     * Set only for stocks whose limits showQuote works out; for any other stock they keep what
     * they held until onReset sets them back to "".
     */
    protected String limitUpPrice = "";
    protected String limitDownPrice = "";
    protected TextView priceText;
    protected TextView changeText;
    private TextView openText;
    private TextView highText;
    private TextView lowText;
    private TextView closeText;
    private TextView volumeText;
    private TextView amountText;
    private TextView boardText;
    private Job quoteJob;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views missing from the layout given by getLayoutId come back null from findViewById, and
        // setText skips them.
        View view = inflater.inflate(getLayoutId(), container, false);
        priceText = (TextView) view.findViewById(R.id.tv_price);
        changeText = (TextView) view.findViewById(R.id.tv_change);
        openText = (TextView) view.findViewById(R.id.tv_open);
        highText = (TextView) view.findViewById(R.id.tv_high);
        lowText = (TextView) view.findViewById(R.id.tv_low);
        closeText = (TextView) view.findViewById(R.id.tv_pre_close);
        volumeText = (TextView) view.findViewById(R.id.tv_volume);
        amountText = (TextView) view.findViewById(R.id.tv_amount);
        boardText = (TextView) view.findViewById(R.id.tv_board);
        return view;
    }

    /** The board's layout; the views of it that a layout lacks are left out. */
    protected int getLayoutId() {
        return R.layout.fragment_price_board;
    }

    @Override
    protected void onReset() {
        latestPrice = "";
        limitUpPrice = "";
        limitDownPrice = "";
        // Every value view shows the empty placeholder until the first quote arrives.
        for (TextView text : new TextView[]{priceText, changeText, openText, highText, lowText, closeText, volumeText, amountText}) {
            setText(text, DataDefaults.EMPTY_VALUE);
        }
        if (boardText != null) {
            boardText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivate() {
        DataBundle request = new DataBundle();
        request.put(StockQuoteFields.STOCK_CODE, getStock().getStockNum());
        // The decimals field is asked for along with the prices because showQuote scales every
        // integer price by it; BUY_SELL is not read here and reaches the other charts inside
        // BASIC_INFO.
        request.put(StockQuoteFields.FIELD_LIST, new SocketField[]{StockQuoteFields.PRE_CLOSE, StockQuoteFields.PRICE_DECIMAL,
                StockQuoteFields.CURRENT_PRICE, StockQuoteFields.OPEN_PRICE, StockQuoteFields.HIGH_PRICE,
                StockQuoteFields.LOW_PRICE, StockQuoteFields.VOLUME, StockQuoteFields.AMOUNT,
                StockQuoteFields.PRE_SETTLE, StockQuoteFields.BUY_SELL});
        quoteJob = SocketJobBuilder.create(new StockQuoteFields(), "PriceBoardFragment-P5056")
                .request(request)
                .repeat(LoopJob.DEFAULT_LOOP)
                .options(getStock().isToWindowsServer() ? JobOptions.WINDOWS_SERVER : JobOptions.DEFAULT)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle result = job.getResult();
                        DataBundle quote = result == null ? null : result.get(StockQuoteFields.RESULT_LIST);
                        // Answers that arrive after the board went inactive are dropped, so a late
                        // answer cannot refill a board that onReset has blanked.
                        if (quote != null && isActive()) {
                            showQuote(result, quote);
                        }
                    }
                })
                .bindTo(this)
                .build();
        quoteJob.start();
    }

    @Override
    protected void onInactivate() {
        if (quoteJob != null) {
            quoteJob.cancel();
            quoteJob = null;
        }
    }

    /**
     * The server's integers carry their decimals implicitly: decimal(1234, 2) is 12.34, and a
     * missing value gives 0 at that scale.
     */
    private static BigDecimal decimal(Integer value, int decimals) {
        return BigDecimal.valueOf(value == null ? 0 : value, decimals);
    }

    private void showQuote(DataBundle result, DataBundle quote) {
        Short decimalField = quote.get(StockQuoteFields.PRICE_DECIMAL);
        // Two decimals when the quote gives none.
        int decimals = decimalField == null ? 2 : decimalField;
        BigDecimal price = decimal(quote.get(StockQuoteFields.CURRENT_PRICE), decimals);
        BigDecimal preClose = decimal(quote.get(StockQuoteFields.PRE_CLOSE), decimals);
        // A zero price means no trade yet, so the change is held at zero instead of showing minus
        // the previous close; the rate is zero when there is no previous close to divide by.
        // Example: a price of 12.34 and a previous close of 12.00 give a change of 0.34 and a rate
        // of 0.34 / 12.00 = 0.028333 at six places.
        BigDecimal change = price.signum() == 0 ? BigDecimal.ZERO : price.subtract(preClose);
        BigDecimal rate = preClose.signum() == 0 ? BigDecimal.ZERO : change.divide(preClose, 6, RoundingMode.HALF_UP);

        DataBundle values = new DataBundle();
        values.put(KEY_STOCK, getStock());
        values.put(KEY_PRICE, price);
        values.put(KEY_LAST_CLOSE, preClose);
        values.put(KEY_CHANGE_VALUE, change);
        values.put(KEY_CHANGE_RATE, rate);
        // "" while the price is zero, the same as after onReset.
        latestPrice = price.signum() == 0 ? "" : price.toPlainString();
        if (getStock().isHuShenGeGu() && preClose.signum() > 0) {
            // A-shares move at most ten percent from the previous close in a day.
            BigDecimal limitUp = preClose.multiply(new BigDecimal("1.1")).setScale(decimals, RoundingMode.HALF_UP);
            BigDecimal limitDown = preClose.multiply(new BigDecimal("0.9")).setScale(decimals, RoundingMode.HALF_UP);
            values.put(KEY_LIMIT_UP, limitUp);
            values.put(KEY_LIMIT_DOWN, limitDown);
            limitUpPrice = limitUp.toPlainString();
            limitDownPrice = limitDown.toPlainString();
        }
        // The raw answer goes one level down, as BASIC_INFO inside QUOTE_DATA, while the decimals
        // go straight under KEY_QUOTE, both in a single dispatch.
        DataBundle quoteData = new DataBundle();
        quoteData.put(BASIC_INFO, result);
        DataBundle data = new DataBundle();
        data.put(QUOTE_DATA, quoteData);
        data.put(KEY_QUOTE, values);
        dispatchData(data);

        // Rising, falling and flat each take their own skin color, chosen by the sign of the
        // change.
        int color = ColorUtil.getColor(change.signum() > 0 ? R.color.em_skin_color_20
                : change.signum() < 0 ? R.color.em_skin_color_19 : R.color.em_skin_color_12);
        setText(priceText, price.signum() == 0 ? DataDefaults.EMPTY_VALUE : price.toPlainString());
        // A plus sign is added only for gains, since negative values already print their minus:
        // the example above reads "+0.34  +2.83%", the rate times 100 rounded half up to two
        // places.
        setText(changeText, price.signum() == 0 ? DataDefaults.EMPTY_VALUE : (change.signum() > 0 ? "+" : "") + change.toPlainString()
                + "  " + (change.signum() > 0 ? "+" : "") + rate.multiply(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP).toPlainString() + "%");
        if (priceText != null) {
            priceText.setTextColor(color);
            changeText.setTextColor(color);
        }
        // Open, high and low show 0 at the quote's decimals when their field is missing, unlike
        // price, volume and amount, which show the placeholder.
        setText(openText, decimal(quote.get(StockQuoteFields.OPEN_PRICE), decimals).toPlainString());
        setText(highText, decimal(quote.get(StockQuoteFields.HIGH_PRICE), decimals).toPlainString());
        setText(lowText, decimal(quote.get(StockQuoteFields.LOW_PRICE), decimals).toPlainString());
        setText(closeText, preClose.toPlainString());
        Long volume = quote.get(StockQuoteFields.VOLUME);
        Long amount = quote.get(StockQuoteFields.AMOUNT);
        // Volume and amount are longs formatted by DataDefaults; a missing one shows the
        // placeholder.
        setText(volumeText, volume == null ? DataDefaults.EMPTY_VALUE : DataDefaults.formatVolume(volume));
        setText(amountText, amount == null ? DataDefaults.EMPTY_VALUE : DataDefaults.formatAmount(amount));
    }

    /** Views that a layout lacks are left out. */
    private static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** The board of another chart: shown while KEY_VISIBLE is true. */
    @Override
    protected void onDataReceived(DataBundle data) {
        DataBundle board = data.get(KEY_BOARD);
        // Data without a board, or a layout without the board view, leaves the board as it is.
        if (board == null || boardText == null) {
            return;
        }
        // Anything but an explicit true hides the board, a missing KEY_VISIBLE included.
        if (Boolean.TRUE.equals(board.get(KEY_VISIBLE))) {
            StringBuilder text = new StringBuilder();
            // Each part is added only when present, after its short label; the settle value is
            // appended as the Double it is.
            if (board.get(KEY_PRICE) != null) {
                text.append("价 ").append(board.get(KEY_PRICE).toPlainString());
            }
            if (board.get(KEY_SETTLE) != null) {
                text.append("  结 ").append(board.get(KEY_SETTLE));
            }
            if (board.get(KEY_VOLUME) != null) {
                // The Double volume is cut down to a long before formatting, so any fractional
                // part is dropped.
                text.append("  量 ").append(DataDefaults.formatVolume(board.get(KEY_VOLUME).longValue()));
            }
            boardText.setText(text);
            boardText.setVisibility(View.VISIBLE);
        } else {
            boardText.setVisibility(View.GONE);
        }
    }
}
