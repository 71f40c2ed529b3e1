/*
 * Builds the sell-order screen for this market on top of the shared buy/sell fragment, using one
 * HkBuySellPresenter held both as buySellPresenter and as presenter. Submitting passes the trimmed
 * code, price and quantity to presenter.validateEntrust. The risk-tips dialog's confirm button
 * opens confirmSell's summary dialog, and that dialog's confirm button sends the entrust. The
 * max-quantity line is filled in stages: queryMaxQuantity asks for stock info or the max count,
 * onStockInfoLoaded then asks for the max count, and onMaxCountLoaded shows it. tradeDict is the
 * order type in use: the popup replaces it, the label shows it, and it is read again at submit
 * time.
 */
package com.elveza.android.common.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elveza.android.common.presenter.HkBuySellPresenter;
import com.elveza.android.common.presenter.TradePresenter;
import com.elveza.android.common.view.TradeView2;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.hk.trade.util.HkTradeDictHelper;
import com.elveza.android.hk.trade.widget.BasePopupView;
import com.elveza.android.hk.trade.widget.OrderTypePopupView;
import com.elveza.android.hk.trade.widget.RatioPopupView;
import com.elveza.android.trade.R;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.hk.trade.bean.BuySellEntrust;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.bean.StockInfo;
import com.elveza.service.hk.trade.common.HkTradeDict;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.trade.common.TradeRule;
import skin.lib.SkinManager;

/**
 * 港股卖出fragment基类
 */


public abstract class HkSellBaseFragment extends BuySellBaseFragment implements TradeView2 {

    /**
     * Selected order type; it must be non-null before initView and onPageShow read its label, and
     * this class only assigns it from the order-type popup.
     */
    protected HkTradeDict tradeDict;
    private TextView usableMoneyView;
    /**
     * Same object as buySellPresenter, typed as TradePresenter for the validate, max-count, ratio
     * and submit calls.
     */
    private TradePresenter presenter;
    /**
     * May be null; when set it is refreshed after a successful entrust and on refreshBlocked.
     */
    protected TradeTabBaseFragment tradeTabFragment;

    @Override
    public void initPresenter() {
        // A single instance goes into both fields, so reset() on buySellPresenter and the calls
        // made through presenter act on the same state.
        HkBuySellPresenter hkPresenter = new HkBuySellPresenter(this, this, getStockMarket());
        buySellPresenter = hkPresenter;
        presenter = hkPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hk_sell;
    }

    @Override
    protected void initView() {
        stockCodeView.setup();
        usableMoneyView = (TextView) mRootView.findViewById(R.id.buy_usable_money);
        orderTypeView.setText(tradeDict.getLabel());
        Button button = (Button) mRootView.findViewById(R.id.button_buy_sell);
        button.setText(R.string.trade_sale_button);
        button.setBackgroundResource(SkinManager.getCurrentSkin().getId(R.color.em_skin_color_23));

        quantityEdit.setmKeyboardType(24);
        priceEdit.setmKeyboardType(44);
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        loadData();
        // The label is set again after loadData, so it follows whatever tradeDict holds once
        // loading has run.
        orderTypeView.setText(tradeDict.getLabel());
    }

    protected abstract void loadData();

    @Override
    protected void submitOrder() {
        // Uses getRealText rather than the shown text of the price and quantity editors, trimmed,
        // together with the current quote.
        presenter.validateEntrust(stockCodeView.getText().toString().trim(), priceEdit.getRealText().toString().trim(), quantityEdit.getRealText().toString().trim(), quote);

    }

    //二次确认对话框
    @Override
    public void showRiskTips() {
        AlertDialog dialog = DialogUtils.createAlertDialogTwoButtons(
                mActivity,
                getString(R.string.hk_trade_dialog_title_prompt),
                getString(R.string.hk_trade_sell_risk_tips),
                getString(R.string.hk_trade_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The risk dialog is dismissed before the second, detailed confirmation
                        // opens, so only one dialog is on screen.
                        confirmSell();
                    }
                },
                getString(R.string.hk_trade_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        );
        dialog.show();
    }

    /**
     * 选择委托类型
     */
    @Override
    protected void showOrderTypePopup(String currentCode) {

        OrderTypePopupView hkTradeRecordSpinnerPopupView = new OrderTypePopupView(
                getContext().getApplicationContext(),
                popupAnchorView.getWidth());
        hkTradeRecordSpinnerPopupView.setOnOrderTypeSelectedListener(new OrderTypePopupView.OnOrderTypeSelectedListener() {
            @Override
            public void onOrderTypeSelected(HkTradeDict order) {
                tradeDict = order;
                orderTypeView.setText(tradeDict.getLabel());
                // Hides the custom keyboard once a type is picked, so the popup choice does not
                // leave the keyboard over the form.
                KeyboardManager.getInstance().hideKeyboard();
            }
        });
        hkTradeRecordSpinnerPopupView.setBackgroundRes(R.drawable.list_popupwindow_blue_stroke_bg);
        hkTradeRecordSpinnerPopupView.setSelectedOrderType(tradeDict);
        hkTradeRecordSpinnerPopupView.show(popupAnchorView, 0, 0);
    }


    /**
     * 显示按比例选择的弹框
     */
    @Override
    protected void showRatioPopup() {
        RatioPopupView ratioPopupView = new RatioPopupView(mActivity,
                popupAnchorView.getWidth());
        ratioPopupView.setOnItemSelectedListener(new BasePopupView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String text) {
                // An empty entry is ignored and the current quantity stays; otherwise the cursor
                // is put after the new text.
                if (!TextUtils.isEmpty(text)) {
                    quantityEdit.setText(text);
                    quantityEdit.setSelection(quantityEdit.length());
                }
            }

        });
        // The presenter builds the ratio entries from 1, 2 and 4 with the flag false; a picked
        // entry is copied into the quantity field.
        ratioPopupView.setData(presenter.getRatioList(new int[]{1, 2, 4}, false), null);
        ratioPopupView.show(popupAnchorView, 0, 0);
    }

    @Override
    public void onStockInfoLoaded(StockInfo stockInfo) {
        // The lot-unit hint is changed and the quantity cleared only when stockInfo and its mMcdw
        // are present; the max-count query below runs in every case.
        if (stockInfo != null && !TextUtils.isEmpty(stockInfo.getmMcdw())) {
            quantityEdit.setHint(getResources().getString(R.string.hk_buy_sell_unit, stockInfo.getmMcdw()));
            quantityEdit.setText("");
        }
        presenter.queryMaxCount("", priceEdit.getRealText().toString().trim(), stockCodeView.getmCurrentCode(), "", "", marketType);
    }


    @Override
    public void onMaxCountLoaded(String available, String cash, String margin) {
        // A null or empty count is shown as "--".
        String text = available == null || available.length() == 0 ? "--" : available;
        maxCountView.setText(buildMaxNumberText(getResources().getString(R.string.hk_trade_stock_sell_max_number, text)));

        maxCountView.setVisibility(View.VISIBLE);
    }


    @Override
    public void queryMaxQuantity(boolean query) {
        // Nothing is queried while the price is invalid; a changed stock or a forced query reloads
        // stock info, which then triggers the max-count query through onStockInfoLoaded.
        if (HkTradeDictHelper.isValidPrice(priceEdit)) {
            if (presenter.isStockChanged(stockCodeView.getmCurrentCode()) || query) {
                presenter.queryStockInfo("", stockCodeView.getmCurrentCode(), "", "", "");
            } else if (presenter.isQueryEnabled()) {
                presenter.queryMaxCount("", priceEdit.getRealText().toString().trim(), stockCodeView.getmCurrentCode(), "", "", marketType);
            }
        }
    }


    /**
     * Colours the characters from index 2 up to but not including the last one; for a value of
     * length 8, characters 2 to 6 are coloured, and values of length 2 or less stay plain.
     */
    protected SpannableString buildMaxNumberText(String value) {
        SpannableString s = new SpannableString(value);
        if (value != null && value.length() > 2) {
            s.setSpan(new ForegroundColorSpan(SkinManager.getCurrentSkin().getColor(R.color.em_skin_color_22)), 2, value.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return s;
    }


    @Override
    protected void resetMaxCountView() {
        // Hides the usable-money line, which a sell screen does not fill, and shows the max count
        // as "--".
        usableMoneyView.setVisibility(View.GONE);
        maxCountView.setGravity(Gravity.CENTER);

        SpannableString tips = buildMaxNumberText(getResources().getString(R.string.hk_trade_stock_sell_max_number, "--"));
        maxCountView.setText(tips);
        maxCountView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClear() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onQuoteUpdate(String salePrice, String buyPrice) {
    }

    @Override
    protected void fillPrice(String stockCode, String stockPrice) {
        // needsPriceUpdate is consumed on the first call, so later quotes do not overwrite a price
        // the user typed. An empty or default stockPrice falls back to yesterday's close when
        // TradeRule allows it, otherwise to latestPrice.
        if (needsPriceUpdate) {
            needsPriceUpdate = false;
            if (DataDefaults.EMPTY_VALUE.equals(stockPrice) || "".equals(stockPrice)) {
                if (TradeRule.isShowYesterdayPrice(latestPrice)) {
                    setPrice(quote.getStrYesterdayClosePrice());
                } else {
                    setPrice(latestPrice);
                }
            } else {
                setPrice(stockPrice);
            }
        }
    }

    @Override
    protected int getSellMode() {
        return -28;
    }

    //卖出确认
    @Override
    public void confirmSell() {
        // Price, quantity and code are captured when the dialog is built, so edits made while it
        // is open do not change what is submitted.
        final String price = priceEdit.getRealText().toString().trim();
        final String number = quantityEdit.getRealText().toString().trim();
        final String stockCode = stockCodeView.getmCurrentCode();
        StringBuilder all = new StringBuilder();
        all.append("交易账户：");
        HkUser u = HkTradeAccountManager.getInstance().getUser();
        // Without a user the account line stays empty after its label.
        if (u != null) {
            all.append(u.getUserId());
        }
        // The body is built as HTML, with <br/> line breaks and the price and quantity wrapped in
        // font tags.
        all.append("<br/>").append("证券代码：").append(stockCode)
                .append("<br/>").append("证券名称：").append(stockCodeView.getmCurrentName())
                .append("<br/>").append("委托方式：").append(orderTypeView.getText())
                .append("<br/>").append("卖出价格：").append("<font color=\"#FF0000\">").append(price).append("</font>")
                .append("<br/>").append("卖出数量：").append("<font color=\"#FF0000\">").append(number).append("</font>");
        AlertDialog dialog = DialogUtils.createAlertDialogWithGravityTwoButtons(
                mActivity,
                "卖出委托",
                all.toString(),
                Gravity.LEFT,
                "确定卖出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The connection is checked at click time; when offline only a toast is
                        // shown and nothing is sent.
                        if (!NetworkUtil.isConnected()) {
                            HkSellBaseFragment.this.showToast(R.string.network_connect_check);
                        } else {
                            // The direction is always sell, while tradeDict is read here at click
                            // time rather than captured with the other values.
                            presenter.submitEntrust("", stockCode, price, HkTradeDict.order_type_sell.getValue(), number, tradeDict.getValue());
                        }
                    }
                },
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        );
        dialog.show();
    }

    public void showMessageDialog(String msg, DialogInterface.OnClickListener listener) {
        // Null or empty messages are dropped, so no blank dialog appears.
        if (msg != null && msg.length() > 0) {
            showAlertDialog(msg, listener);
        }
    }

    @Override
    public void onEntrustSuccess(BuySellEntrust info) {
        // The presenter is reset before the success dialog; the tab is refreshed only when that
        // dialog's button is pressed.
        buySellPresenter.reset();
        showMessageDialog(getContext().getResources().getString(R.string.hk_trade_buy_entrust_success), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (tradeTabFragment != null) {
                    tradeTabFragment.refresh();
                }
            }
        });
    }

    @Override
    public void showMessage(String msg) {
        showMessageDialog(msg, null);
    }

    //刷新
    @Override
    protected void refreshBlocked() {
        // The tab fragment, when present, is refreshed before the stock data is reloaded.
        if (tradeTabFragment != null) {
            tradeTabFragment.refresh();
        }
        refreshStock(true);
    }

    protected String getStockMarket() {
        // The market passed to the presenter is the trade account value from the base class.
        return getTradeAccount();
    }
}
