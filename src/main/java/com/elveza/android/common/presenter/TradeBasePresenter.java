package com.elveza.android.common.presenter;

import android.content.Context;

import com.elveza.android.common.view.TradeBaseView;
import com.elveza.android.common.view.TradeView2;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.service.trade.bean.quote.StockGroupPriceData;
import com.elveza.service.trade.request.query.QueryResult;

/**
 * Base of the presenters of a buy or sell input page: the page's hints, the price warning of the
 * quote, and what a query computed.
 */
public abstract class TradeBasePresenter implements TradePresenter {

    /** What the page knows of the stock: its trading unit. */
    public static class StockInfo {
        private final String mMcdw;

        public StockInfo(String unit) {
            this.mMcdw = unit;
        }

        public String getmMcdw() {
            return mMcdw;
        }
    }

    protected final Context context;
    protected final TradeView2 view;
    protected final TradeBaseView baseView;
    protected StockInfo stockInfo;
    protected EntrustCalculator presenterHelper;

    public TradeBasePresenter(Context context, TradeView2 view, TradeBaseView baseView) {
        this.context = context;
        this.view = view;
        this.baseView = baseView;
    }

    protected abstract int getSellExceedMsgResId();

    protected abstract String getUnitText();

    /** Whether the price warning applies to the quote. */
    protected abstract boolean checkPrice(StockGroupPriceData grid);

    protected abstract void onResult(QueryResult result);

    protected abstract int getPriceHintResId();

    protected abstract int getAmountHintResId();

    protected abstract void createHelper(String accountId);

    public void setStockInfo(StockInfo stockInfo) {
        this.stockInfo = stockInfo;
    }

    /** Checks a quantity against what the query allowed, and shows the price warning. */
    public void checkOrder(String quantity, String max, StockGroupPriceData grid) {
        try {
            if (BigDecimalUtils.compare(quantity, max) > 0) {
                baseView.showWarning(getSellExceedMsgResId());
            }
        } catch (RuntimeException ignored) {
            // No quantity or no maximum yet.
        }
        if (checkPrice(grid)) {
            baseView.showWarning(getPriceHintResId());
        }
    }

    /** What a query computed, shown through {@link #onResult}. */
    public void onQueryResult(String value) {
        onResult(new QueryResult(value));
    }
}
