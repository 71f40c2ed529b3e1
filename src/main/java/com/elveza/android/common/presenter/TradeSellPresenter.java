/*
 * Configures the shared trade presenter for selling: it supplies the sell hint and exceed
 * messages, uses the stock's sell unit, and rounds query results down to four decimals. It warns
 * about the price when the buy-one and latest prices meet isRateDown, and it uses a
 * SellAmountCalculator for quantities.
 */
package com.elveza.android.common.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elveza.android.common.view.TradeBaseView;
import com.elveza.android.common.view.TradeView2;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.service.trade.bean.quote.StockGroupPriceData;
import com.elveza.service.trade.request.query.QueryResult;

public class TradeSellPresenter extends TradeBasePresenter {

    public TradeSellPresenter(Context context, TradeView2 view, TradeBaseView baseView, String accountId) {
        super(context, view, baseView);

        // Called after the superclass constructor. The accountId argument is accepted but the sell
        // calculator is the same for every account.
        createHelper(accountId);
    }

    @Override
    @NonNull
    protected int getSellExceedMsgResId() {
        return R.string.trade_stocknum_sell_exceed_max_message;
    }

    @Override
    protected String getUnitText() {
        // Empty until stock info is loaded; quantity helpers then use the stock's sell unit.
        return stockInfo == null ? "" : stockInfo.getmMcdw();
    }

    @Override
    protected boolean checkPrice(StockGroupPriceData grid) {
        // No price grid means no warning; otherwise BigDecimalUtils.isRateDown compares the
        // buy-one price with the latest price.
        return grid != null
                && BigDecimalUtils.isRateDown(grid.getBuyOne(), grid.getStrNewPrice());
    }

    @Override
    protected void onResult(QueryResult r) {
        // The result value is rounded down to four decimal places before display.
        view.showQueryResult(BigDecimalUtils.roundDown(r.getResultValue(), 4));
    }

    @Override
    protected int getPriceHintResId() {
        return R.string.trade_input_sell_price;
    }

    @Override
    protected int getAmountHintResId() {
        return R.string.trade_input_sell_amount;
    }

    @Override
    protected void createHelper(String accountId) {
        presenterHelper = new SellAmountCalculator();
    }
}
