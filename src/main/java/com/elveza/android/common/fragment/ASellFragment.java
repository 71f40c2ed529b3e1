/*
 * Sell variant of the A-share entrust page. On setup it asks the server for the account's holdings
 * (message 303); when that reply succeeds, their codes are saved as the sell page's recent stocks
 * and become the code drop-down. Quotes then fill the price from the best bid once per stock. The
 * most that may be sold is kept in the max text's tag for the ratio buttons, and the confirm
 * dialog hands code, price, amount and market to the SellEntrustPresenter.
 */
package com.elveza.android.common.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;

import com.elveza.android.common.presenter.SellEntrustPresenter;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.TabMyHoldingsAdapter;
import com.elveza.android.trade.fragment.TradeTabBottomFragment;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import com.elveza.service.trade.bean.Position;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.service.trade.req.fund.HoldingsRequest;
import com.elveza.service.trade.response.fund.PositionListResponse;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The A-share sell page: as the buy page ({@link ABuyFragment}), selling what the account holds.
 * The code's drop-down offers the stocks held (asked for when the page opens), the first quote
 * fills the best bid, and the most that may be sold is the stock's available quantity.
 */
public class ASellFragment extends ABuySellBaseFragment {

    private static final String SELL_COLOR = "#4A90E2";

    @Override
    protected void setupViews() {
        // The base setup runs first, so the shared views and hooks are ready before this page sets
        // its own keyboards, label and colour.
        super.setupViews();
        amountInput.setmKeyboardType(20);
        priceInput.setmKeyboardType(40);
        stockCodeInput.setmListHeadCustom(true);
        stockCodeInput.setEmptyText(true, getString(R.string.tips_empty_my_holding));
        entrustButton.setText(R.string.trade_sell_button);
        entrustButton.setBackgroundColor(0xFF4A90E2);
        // Sent on every setup. completed matches the reply by this same message id 303, so the two
        // must change together.
        sendRequest(new TradeNetworkRequest(new HoldingsRequest((short) 303, "", "", "", 0, "").build(), 0, null));
    }

    @Override
    public void initPresenter() {
        SellEntrustPresenter sellPresenter = new SellEntrustPresenter();
        // Both fields point at the one presenter. presenter serves this page's own calls
        // (isLimitPrice, submitEntrust), and basePresenter serves the base page's stock query and
        // input checks. attachView comes last, so the presenter is attached to a page already
        // wired to it.
        presenter = sellPresenter;
        basePresenter = sellPresenter;
        presenter.attachView(this);
    }

    /** The holdings came: their codes become the drop-down's stocks. */
    @Override
    protected void completed(TradeResponse response) {
        // super runs first, so the base handling of every reply still happens; only replies whose
        // header message id is 303 are read as holdings.
        super.completed(response);
        if (response instanceof TradeNetworkResponse
                && ((TradeNetworkResponse) response).getHeader().getmMsgId() == 303) {
            PositionListResponse holdings = new PositionListResponse((TradeNetworkResponse) response);
            // On a failed reply, the saved stocks and the drop-down stay as they were.
            if (holdings.isSuccess()) {
                List<String> codes = new ArrayList<String>();
                for (Position p : holdings.getPositions()) {
                    codes.add(p.mZqdm);
                }
                // Written to the same store that getRecentStocks reads, so getRecommendData then
                // returns the held codes.
                TradeLocalManager.saveTradeEntrustSellStockInfo(mActivity, codes);
                stockCodeInput.setRecommendData(getRecommendData());
            }
        }
    }

    /** The best bid is the price a sell starts from. */
    @Override
    protected String getQuotePrice(String salePrice, String buyPrice) {
        // The base passes (best ask, best bid). A sell starts from the bid, where the base buy
        // takes the ask.
        return buyPrice;
    }

    @Override
    public void showEntrustConfirmDialog() {
        // The inputs are read once here; the confirm button submits these captured values even if
        // the fields change while the dialog is open.
        final String code = stockCodeInput.getmCurrentCode();
        final String price = priceInput.getRealText().toString().trim();
        final String amount = amountInput.getRealText().toString().trim();
        final String market = stockCodeInput.getmMarket();
        StringBuilder content = new StringBuilder();
        content.append(getString(R.string.trade_common_dialog_content_trade_account, UserInfo.getInstance().getUser().getKhmc(),
                UserInfo.getInstance().getUser().getUserId())).append("<br/>");
        content.append(getString(R.string.trade_common_dialog_content_stock_code, code)).append("<br/>");
        content.append(getString(R.string.trade_common_dialog_content_stock_name, stockCodeInput.getmCurrentName())).append("<br/>");
        // A limit entrust shows its price. Any other type shows the type's label instead, though
        // the price text is still passed to submitEntrust.
        if (presenter.isLimitPrice()) {
            content.append(getString(R.string.trade_common_dialog_content_entrust_limit)).append("<br/>");
            content.append(getString(R.string.trade_common_dialog_content_sell_price, SELL_COLOR, price)).append("<br/>");
        } else {
            content.append(getString(R.string.trade_common_dialog_content_entrust_format, entrustType.getLabel())).append("<br/>");
        }
        content.append(getString(R.string.trade_common_dialog_content_sell_amount, SELL_COLOR, amount));
        DialogUtils.createAlertDialogWithGravityTwoButtons(mActivity, getString(R.string.trade_sell_dialog_title),
                content.toString(), Gravity.LEFT, getString(R.string.trade_sell_dialog_right_btn_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EMLogEvent.onEvent(mActivity, "mc.jy.tcqr");
                        dialog.dismiss();
                        // The dialog is closed before this check, so with no connection only a
                        // toast appears and nothing is submitted.
                        if (!NetworkUtil.isConnected()) {
                            showToast(R.string.network_connect_check);
                            return;
                        }
                        presenter.submitEntrust(code, price, amount, market);
                    }
                },
                getString(R.string.trade_sell_dialog_left_btn_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EMLogEvent.onEvent(mActivity, "mc.jy.tcqx");
                        dialog.dismiss();
                    }
                }).show();
    }

    /** Fills the price once per stock (see ABuyFragment.applyPrice), the best bid first. */
    @Override
    protected void applyPrice(String price, String secondPrice) {
        // The flag is cleared first, so later quotes leave the user's price alone until
        // selectStock or sendUiMessage sets it again.
        if (!needsPriceUpdate) {
            return;
        }
        needsPriceUpdate = false;
        setEntrustType(EntrustTypeDialog.EntrustTypeDict.xjwt);
        if (clearAmountOnUpdate) {
            amountInput.setText("");
        }
        // DEFAULT_VALUE arrives when the quote had no bid (see onQuoteUpdate). The latest price is
        // then used instead, or yesterday's close when TradeRule.isShowYesterdayPrice says the
        // latest price should not be shown.
        if (DataDefaults.DEFAULT_VALUE.equals(price)) {
            fillPrice(TradeRule.isShowYesterdayPrice(latestPrice) ? quote.getStrYesterdayClosePrice() : latestPrice);
        } else {
            fillPrice(price);
        }
    }

    /** No ratio setting: the amount is filled only when empty. */
    @Override
    protected int getMaxBuyNumber() {
        return -1;
    }

    @Override
    protected String formatPrice(String maxNumber) {
        // The count is shown as it came, unformatted.
        return maxNumber;
    }

    @Override
    protected void showMaxNumber(String maxNumber) {
        // The tag keeps the bare number for getMaxNumber. With 1500 in the tag, the 1/2 button
        // gives 1500 / 2 = 750, rounded down to whole lots of 100, so 700; the full button gives
        // 1500.
        maxAmountText.setTag(maxNumber);
        maxAmountText.setText(getString(R.string.trade_stock_sell_max_number, maxNumber));
    }

    @Override
    protected List<StockDataBaseHelper.StockRecord> getRecentStocks() {
        // The sell page's own store, separate from the buy page's, and filled with the holdings in
        // completed.
        return TradeLocalManager.getTradeEntrustSellStockInfo(mActivity);
    }

    @Override
    protected void clearRecentStocks() {
        TradeLocalManager.clearTradeEntrustSellStockInfo(getContext());
    }

    @Override
    public void showTabBottomFragment() {
        Bundle bundle = new Bundle();
        // Tells the bottom tabs that they serve the sell page.
        bundle.putSerializable("source_to_position", TabMyHoldingsAdapter.SourceType.sellFragment);
        tabBottomFragment = (TradeTabBottomFragment) showOrCreateFragment(getChildFragmentManager(), R.id.tab_bottom,
                TradeTabBottomFragment.class, "TradeTabBottomFragment", -1, -1, false, bundle);
        tabBottomFragment.setScrollView(mScrollView);
        // The two event names the bottom tabs log.
        tabBottomFragment.setLogEvents(new String[]{"mc.tab.wdcc", "mc.tab.drwt"});
    }
}
