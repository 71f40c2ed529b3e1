/*
 * Drives the credit-trade buy screen shared by its subclasses, each of which supplies its own
 * presenter through createPresenter. initPresenters stores that one presenter in both the
 * presenter and tradePresenter fields. showBuyConfirmDialog turns the current inputs into a
 * summary dialog. On confirm it submits the order through the presenter and records the stock code
 * in the local buy history. getRecommendList reads that history back and clearBuyStockHistory
 * empties it. applyQuotePrice fills the price from a quote only while the needRefresh flag is set,
 * and initBottomTab hosts the lower tab area as a child fragment.
 */
package com.elveza.android.trade.fragment.credit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.elveza.android.common.adapter.CreditTradeListBaseAdapter;
import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.TradeHelper;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.util.List;

import skin.lib.SkinManager;

/**
 * 类说明 信用交易->买入界面基类
 */
public abstract class CreditBuyBaseFragment extends CreditBuySellBaseFragment {

    @Override
    protected void applyDefaultSettings() {
        super.applyDefaultSettings();
        quantityInput.setmKeyboardType(20);
        priceInput.setmKeyboardType(40);
        stockInput.setmListFootCustom(true);
        stockInput.setmListHeadCustom(true);
        stockInput.setEmptyMessage(true,mActivity.getResources().getString(R.string.trade_stock_buy_history_list_empty));
    }

    @Override
    protected int getFragmentType() {
        return -27;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initBottomTab() {
        mScrollView.scrollTo(0,0);
        Bundle args = new Bundle();
        args.putSerializable("source_to_position", getSourceType());
        tabBottomFragment = (CreditTradeTabBottomFragment) showOrCreateFragment(getChildFragmentManager(), R.id.tab_bottom,
                CreditTradeTabBottomFragment.class, "CreditTradeTabBottomFragment", -1, -1, true, args);
        tabBottomFragment.setScrollView(mScrollView);
    }

    @Override
    protected CreditTradeListBaseAdapter.SourceType getSourceType(){
        return CreditTradeListBaseAdapter.SourceType.buyFragment;
    }

    @Override
    public void initPresenters() {
        CreditTradePresenter presenter = createPresenter();
        this.presenter = presenter;
        this.tradePresenter = presenter;
        this.presenter.setView(this);
        this.tradePresenter.setView(this);
    }

    @Override
    public void showBuyConfirmDialog() {
        final String stockCode = stockInput.getmCurrentCode();
        final String price = priceInput.getRealText().toString().trim();
        final String quantity = quantityInput.getRealText().toString().trim();
        final String creditMarket = stockInput.getCreditMarket();

        StringBuilder sb = new StringBuilder();
        // The summary is built as HTML-style markup, with <br/> between rows and <font> tags to
        // colour price, interest and quantity red.
        sb.append("交易账户：").append(UserInfo.getInstance().getUser().getKhmc()).append("(").append(UserInfo.getInstance().getUser().getUserId()).append(")").append("<br/>");
        sb.append("证券代码：").append(stockInput.getmCurrentCode()).append("<br/>");
        sb.append("证券名称：").append(stockInput.getmCurrentName()).append("<br/>");
        // When fjjjAuth is true the entrust line is fixed text and the price is shown. The
        // accrued-interest and settlement rows are added only if getExtraInfo is "1" and
        // getMaskedAccount is non-empty. Otherwise the label comes from entrustTypeDict and no
        // price row is shown.
        if (this.presenter.fjjjAuth()) {
            sb.append("委托方式：限价委托").append("<br/>");
            sb.append("买入价格：<font color=\"#FF0000\">").append(priceInput.getRealText().toString().trim()).append("</font>").append("<br/>");
            if("1".equals(this.presenter.getExtraInfo()) && !TextUtils.isEmpty(this.presenter.getMaskedAccount())) {  //应计利息
                sb.append("应计利息：<font color=\"#FF0000\">").append(this.presenter.getMaskedAccount()).append("</font>").append("<br/>");
                sb.append("结算价格：<font color=\"#FF0000\">").append(this.presenter.getMaskedAccountFor(priceInput.getRealText().toString().trim())).append("</font>").append("<br/>");

            }
        } else {
            sb.append("委托方式：").append(entrustTypeDict.getLabel()).append("<br/>");
        }
        sb.append("买入数量：<font color=\"#FF0000\">").append(quantityInput.getRealText().toString().trim()).append("</font>");


        DialogUtils.createAlertDialogWithGravityTwoButtons(mActivity,
                getString(R.string.trade_buy_dialog_title),
                sb.toString(),
                3,
                getString(R.string.trade_buy_dialog_right_btn_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed first; without a network only a message is
                        // shown, so nothing is submitted and nothing is added to the buy history.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            showMessage(R.string.network_connect_check);
                        } else {
                            try {
                                presenter.submitCreditOrder(stockCode, price, quantity, creditMarket);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after the try block, so the stock code is still saved to the
                            // buy history when submitCreditOrder throws.
                            TradeLocalManager.saveTradeEntrustBuyStockInfo(mActivity, stockCode);
                        }
                    }
                },
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        ).show();
    }

    @Override
    protected void applyQuotePrice(String price, String priceStr) {
        // Only the first call after needRefresh is set acts. Clearing the flag keeps later quote
        // updates from overwriting a price the user has typed. The entrust type is reset to xjwt,
        // and the quantity is cleared only when clearQuantity is set.
        if (this.needRefresh) {
            this.needRefresh = false;
            this.setEntrustTypeDict(EntrustTypeDialog.EntrustTypeDict.xjwt);
            priceHintText.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_16_1));
            if (this.clearQuantity) {
                quantityInput.setText("");
                sendHandlerMessage(1, null);
            }
            // A price equal to DataDefaults.DEFAULT_VALUE is not used. The field gets yesterday's
            // close when TradeRule.isShowYesterdayPrice accepts currentPrice, and currentPrice
            // itself otherwise.
            if (DataDefaults.DEFAULT_VALUE.equals(price)) {
                if (TradeRule.isShowYesterdayPrice(this.currentPrice)) {
                    this.setPriceText(quote.getStrYesterdayClosePrice());
                } else {
                    this.setPriceText(this.currentPrice);
                }
            } else {
                this.setPriceText(price);
            }
        }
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
        String format;
        if (currentStock != null && currentStock.isZhaiQuan()) {
            format = String.format(this.getResources().getString(R.string.trade_bonds_buy_max_number), data);
        } else {
            format = String.format(this.getResources().getString(R.string.trade_stock_buy_max_number), data);
        }
        maxNumberText.setText(format);
    }

    @Override
    protected List<StockDataBaseHelper.StockRecord> getRecommendList() {

        return TradeLocalManager.getTradeEntrustBuyStockInfo(mActivity);
    }

    @Override
    protected void clearBuyStockHistory() {
        TradeLocalManager.clearTradeEntrustBuyStockInfo(CreditBuyBaseFragment.this.getContext());
    }

    @Override
    public void openQuickTrade() {
        try {
            CustomURL.handle("dfcft://quicktrade?tradeflag=ggt"
                    + "&stock_code=" + currentStock.getCode()
                    + "&stock_name=" + currentStock.getStockName()
                    + "&stock_market=" + currentStock.getStockMarketStr()
                    + "&tab_position=0");
            closeSelf();
        } catch (Exception e) {
        }
    }

    @Override
    protected LinearLayout getTagContainer() {
        LinearLayout container = null;
        if (getParentFragment() instanceof CreditBuyTagFragment) {
            container = (((CreditBuyTagFragment) getParentFragment())).getContainer();
        }

        return container;
    }

    /**
     * Called only from initPresenters; the returned presenter determines how this screen submits
     * orders and queries data.
     */
    protected abstract CreditTradePresenter createPresenter();
}
