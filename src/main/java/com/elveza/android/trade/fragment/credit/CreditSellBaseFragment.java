/*
 * Base for credit sell pages. Each subclass supplies its trade type through createPresenter(), and
 * initPresenters() keeps that one object as both presenter and tradePresenter. Quotes fill the
 * price with the bid once per refresh. The confirm dialog submits through the presenter and
 * records the code in a local sell history, which getRecommendList() reads and
 * clearBuyStockHistory() clears. Debt and stock-owed callbacks from the presenter are passed to
 * empty hook methods that subclasses override to show them.
 */
package com.elveza.android.trade.fragment.credit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.common.adapter.CreditTradeListBaseAdapter;
import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.TradeHelper;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.util.Collections;
import java.util.List;

import skin.lib.SkinManager;

/**
 * 信用交易->卖出界面基类: a credit sell page (guaranteed sell, short sell, sell to repay money). The
 * price a quote fills is the best bid; the most that may be sold comes from the page's presenter
 * (1302 of its trade type); the order is confirmed in a dialog and sent (1201). Beside the most, the
 * page shows the debt or stock left that its presenter reports.
 */
public abstract class CreditSellBaseFragment extends CreditBuySellBaseFragment {

    /** The entrust button. */
    protected TextView actionButton;
    /** The text beside the most that may be sold (the debt or the stock left). */
    protected TextView tipText;

    @Override
    protected void initViews() {
        super.initViews();
        // These aliases copy the fields as they stand after super.initViews(), so this must stay
        // after the super call, and they do not follow if the base later replaces those views.
        actionButton = entrustButton;
        tipText = remainNumberText;
        quantityInput.setmKeyboardType(20);
        priceInput.setmKeyboardType(40);
        stockInput.setmListFootCustom(true);
        stockInput.setmListHeadCustom(true);
    }

    @Override
    public void initPresenters() {
        // The same instance goes into both fields, so calls through either reach one presenter;
        // setView() comes after both are assigned.
        CreditTradePresenter presenter = createPresenter();
        this.presenter = presenter;
        this.tradePresenter = presenter;
        this.presenter.setView(this);
    }

    @Override
    public void initBottomTab() {
        // The page is scrolled back to the top before the bottom tabs are attached.
        mScrollView.scrollTo(0, 0);
        Bundle args = new Bundle();
        // The sell source type goes under "source_to_position", which the bottom fragment passes
        // on to its holdings page.
        args.putSerializable("source_to_position", getSourceType());
        tabBottomFragment = (CreditTradeTabBottomFragment) showOrCreateFragment(getChildFragmentManager(), R.id.tab_bottom,
                CreditTradeTabBottomFragment.class, "CreditTradeTabBottomFragment", -1, -1, true, args);
        // The bottom fragment's lists scroll inside this page's scroll view.
        tabBottomFragment.setScrollView(mScrollView);
    }

    @Override
    protected CreditTradeListBaseAdapter.SourceType getSourceType() {
        return CreditTradeListBaseAdapter.SourceType.sellFragment;
    }

    /** A sell is priced at the best bid. */
    @Override
    protected String getQuotePrice(String salePrice, String buyPrice) {
        // A sell takes the second argument, the bid: getQuotePrice("10.02", "10.01") gives
        // "10.01".
        return buyPrice;
    }

    @Override
    protected void applyQuotePrice(String price, String priceStr) {
        // needRefresh is cleared first, so only the first quote after it is set fills the price;
        // later quotes leave a typed price alone until something sets the flag again.
        if (this.needRefresh) {
            this.needRefresh = false;
            this.setEntrustTypeDict(EntrustTypeDialog.EntrustTypeDict.xjwt);
            priceHintText.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_16_1));
            if (this.clearQuantity) {
                quantityInput.setText("");
                sendHandlerMessage(1, null);
            }
            // When the quote carries DataDefaults.DEFAULT_VALUE instead of a price, the fallback
            // is yesterday's close if TradeRule asks for it, otherwise currentPrice.
            if (DataDefaults.DEFAULT_VALUE.equals(price)) {
                setPriceText(TradeRule.isShowYesterdayPrice(currentPrice) ? quote.getStrYesterdayClosePrice() : currentPrice);
            } else {
                setPriceText(price);
            }
        }
    }

    @Override
    public void showEntrustConfirmDialog() {
        // The inputs are read once, into finals, when the dialog is built, so the OK click submits
        // exactly what the dialog showed even if the fields change while it is open.
        final String stockCode = stockInput.getmCurrentCode();
        final String price = priceInput.getRealText().toString().trim();
        final String quantity = quantityInput.getRealText().toString().trim();
        final String creditMarket = stockInput.getCreditMarket();
        StringBuilder sb = new StringBuilder();
        sb.append("交易账户：").append(UserInfo.getInstance().getUser().getKhmc()).append("(")
                .append(UserInfo.getInstance().getUser().getUserId()).append(")").append("<br/>");
        sb.append("证券代码：").append(stockCode).append("<br/>");
        sb.append("证券名称：").append(stockInput.getmCurrentName()).append("<br/>");
        sb.append("交易类别：").append(actionButton.getText()).append("<br/>");
        // A limit-price order shows its price in red; any other entrust type shows its label
        // instead, though the price string is still submitted.
        if (presenter.isLimitPrice()) {
            sb.append("卖出价格：<font color=\"#FF0000\">").append(price).append("</font>").append("<br/>");
        } else {
            sb.append("委托方式：").append(entrustTypeDict.getLabel()).append("<br/>");
        }
        sb.append("卖出数量：<font color=\"#FF0000\">").append(quantity).append("</font>");
        DialogUtils.createAlertDialogWithGravityTwoButtons(mActivity, getString(R.string.trade_sell_dialog_title),
                sb.toString(), 3, getString(R.string.trade_sell_dialog_right_btn_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Network availability is checked at click time; offline, nothing is
                        // submitted and only a message appears.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            showMessage(R.string.network_connect_check);
                        } else {
                            presenter.submitCreditOrder(stockCode, price, quantity, creditMarket);
                            // The code is saved to the sell history right after submitting,
                            // whatever the order's outcome, so it appears in getRecommendList()
                            // next time.
                            TradeLocalManager.saveTradeEntrustSellStockInfo(mActivity, Collections.singletonList(stockCode));
                        }
                    }
                },
                getString(R.string.trade_sell_dialog_left_btn_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected int getSelectedPosition() {
        return TradeHelper.getPositionIndex(AppContext.getInstance());
    }

    @Override
    protected String formatMessage(String data) {
        return TradeHelper.formatByAccount(AppContext.getInstance(), data);
    }

    @Override
    protected void handleData(String data) {
        // getMaxNumberHint() is a format string whose placeholder takes the amount.
        maxNumberText.setText(String.format(getMaxNumberHint(), data));
    }

    /** The text of the most that may be sold. */
    protected String getMaxNumberHint() {
        // A bond (isZhaiQuan) gets the bond wording; a null currentStock falls back to the stock
        // wording.
        return currentStock != null && currentStock.isZhaiQuan() ?
                getString(R.string.trade_credit_bond_sell_max_number) : getString(R.string.trade_stock_sell_max_number);
    }

    @Override
    protected List<StockDataBaseHelper.StockRecord> getRecommendList() {
        return TradeLocalManager.getTradeEntrustSellStockInfo(mActivity);
    }

    @Override
    protected void clearBuyStockHistory() {
        TradeLocalManager.clearTradeEntrustSellStockInfo(getContext());
    }

    @Override
    protected LinearLayout getTagContainer() {
        // Keyboards go into the container of a CreditSellTagFragment parent; under any other
        // parent this returns null.
        return getParentFragment() instanceof CreditSellTagFragment ? ((CreditSellTagFragment) getParentFragment()).getContainer() : null;
    }

    /** A stock was picked: the page's queries of it. */
    @Override
    protected void onStockChanged() {
        // This expects currentStock to be set, since its code is read directly.
        onSelectionChanged(currentStock.getCode(), stockInput.getmCurrentName(), stockInput.getmMarket());
    }

    public void onSelectionChanged(String stockCode, String stockName, String market) {
    }

    /** The stock typed was found. */
    public void onQuerySuccess(String stockCode, String stockName, String market) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        onVisibleChanged(visible);
    }

    public void onVisibleChanged(boolean isVisibleToUser) {
    }

    @Override
    protected void clearStatusText() {
        super.clearStatusText();
        // Clearing the status also calls the subclass hook that empties what it showed of the
        // stock.
        resetInputs();
    }

    /** Empties what the page showed of the stock. */
    protected void resetInputs() {
    }

    @Override
    public void onStockInfoSuccess(String message, String fjjjFlag, String availableAmount) {
        // The stock info's available amount becomes the most that may be sold; the other two
        // arguments are passed as null.
        onMaxSellAmount(null, null, availableAmount);
    }

    // The credit account's financing debt (a sell to repay money shows it) and the stock owed.

    @Override
    public void showFinancingDebt(String debt) {
        // An empty debt goes to onEmpty(null), a non-empty one to showError(), so a page that
        // shows the debt overrides showError().
        if (TextUtils.isEmpty(debt)) {
            onEmpty(null);
        } else {
            showError(debt);
        }
    }

    public void showError(String error) {
    }

    public void onEmpty(String error) {
    }

    @Override
    public void showHyQuantity(String quantity) {
        // The stock owed goes to showDebtError(); a failed query calls onDebtEmpty() and its
        // message is dropped.
        showDebtError(quantity);
    }

    @Override
    public void onHyQueryFailed(String message) {
        onDebtEmpty();
    }

    public void showDebtError(String error) {
    }

    public void onDebtEmpty() {
    }

    /** The presenter of the page's trade type. */
    public abstract CreditTradePresenter createPresenter();
}
