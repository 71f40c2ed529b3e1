/*
 * Builds a sell order screen on top of GGTBuySellBaseFragment. It fixes the two connect flags and
 * wires one GGTSellPresenter as both basePresenter and tradePresenter. With a valid price,
 * requestMaxNumber either reloads stock info or queries the maximum sellable amount directly. A
 * reload goes through onStockInfoLoaded, which then queries the maximum, and onMaxNumberUpdated
 * shows the result on the UI thread. An order passes through the risk dialog, then the confirm
 * dialog, then a network check before submitEntrust. Presenter callbacks do nothing while
 * notAuthorized is set.
 */
package com.elveza.android.common.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.elveza.android.common.presenter.GGTSellPresenter;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.hk.trade.util.HkTradeDictHelper;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.HuGangTongFlag;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.ShenGuTongFlag;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.TradeUtil;
import com.elveza.android.trade.widget.DictPickerDialog;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import com.elveza.service.hk.trade.bean.StockInfo;
import com.elveza.service.hk.trade.common.HkTradeDict;
import com.elveza.service.trade.common.TradeRule;

import java.util.List;

public abstract class GGTSellBaseFragment extends GGTBuySellBaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so any value the parent sets for these flags during its
        // own onCreate is overwritten.
        huGangTongFlag = HuGangTongFlag.HGT;
        shenGuTongFlag = ShenGuTongFlag.SGT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ggt_sell;
    }

    @Override
    public void createPresenter() {
        // One instance fills both presenter fields, so basePresenter and tradePresenter always
        // refer to the same object; openQuickTrade() is called here, so a subclass must be able to
        // answer it when the presenter is created.
        GGTSellPresenter sellPresenter = new GGTSellPresenter(getContext(), this, this, openQuickTrade());
        basePresenter = sellPresenter;
        tradePresenter = sellPresenter;
    }

    /**
     * Supplies the extra value handed to GGTSellPresenter's constructor; it is read once per
     * createPresenter call.
     */
    protected abstract String openQuickTrade();

    @Override
    protected void initViews() {
        super.initViews();
        submitButton.setBackgroundResource(R.drawable.trade_sell_button_gradient_blue_bg);
        amountInput.setmKeyboardType(24);
        priceInput.setmKeyboardType(44);
    }

    @Override
    protected void updateButtonText() {
        // The radio buttons are tested in order, so HGT wins if both report checked; with neither
        // checked the generic sell label is used.
        if(hgtRadioButton.isChecked()){
            submitButton.setText(R.string.trade_hgt_sell);
        }else if(sgtRadioButton.isChecked()){
            submitButton.setText(R.string.trade_sgt_sell);
        }else{
            submitButton.setText(R.string.trade_ggt_sell_button);
        }
    }

    @Override
    protected int getTradeType() {
        return -28;
    }

    @Override
    public void refreshTradeChannel(){
        // Runs the parent's refresh first, then resets the entrust type to the default dict. Any
        // type picked before a channel change is discarded, and the label always matches
        // currentDict afterwards.
        super.refreshTradeChannel();
        currentDict = HkTradeDictHelper.getDefaultDict();
        entrustTypeText.setText(currentDict.getLabel());
    }

    @Override
    protected void onFlagsChanged(HuGangTongFlag hgtFlag,ShenGuTongFlag sgtFlag){
        // do nothing
    }

    @Override
    public void showRiskDialog() {
        String title = getString(R.string.hk_trade_dialog_title_prompt);

        // Confirming the risk prompt chains straight into showConfirmDialog, so an order needs two
        // confirmations; cancelling only dismisses.
        DialogUtils.createAlertDialogTwoButtons(mActivity, title,
                getString(R.string.hk_trade_sell_risk_tips),
                getString(R.string.hk_trade_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        GGTSellBaseFragment.this.showConfirmDialog();
                    }
                }, getString(R.string.hk_trade_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,  int which) {
                        dialog.dismiss();
                    }
                }
        ).show();
    }

    @Override
    protected List<HkTradeDict> getHkTradeDicts(){
        // The entrust types offered in the picker come from the shared sell list.
        return DictPickerDialog.SELL_DICTS;
    }

    @Override
    protected void resetMaxNumberHint(){
        super.resetMaxNumberHint();
        // After the parent's reset, hides the usable-amount view and primes the max-sell text with
        // "0". The text is kept INVISIBLE, so it still holds its layout space, until
        // onMaxNumberUpdated receives a non-empty value.
        usableAmountView.setVisibility(View.GONE);
        maxNumberText.setGravity(Gravity.CENTER);
        maxNumberText.setText(getResources().getString(R.string.trade_stock_sell_max_number,"0"));
        maxNumberText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStockInfoLoaded(final StockInfo info){
        // Ignored while notAuthorized. The UI work is posted through runOnUiThread, so it runs on
        // the main thread whatever thread delivers the callback.
        if(notAuthorized){
            return;
        }
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-empty lot text from getmMrdw becomes the amount hint and clears the amount
                // box. With null info or an empty value the inputs are left alone, but the
                // max-sell query below still runs, with an empty stock name.
                if (info != null && !TextUtils.isEmpty(info.getmMrdw())) {
                    amountInput
                            .setHint(getResources().getString(
                                    R.string.hk_buy_sell_unit, info.getmMrdw()));
                    amountInput.setText("");
                }
                // 加载最大可卖
                tradePresenter.queryMaxNumber(tradeChannel, priceInput
                        .getRealText().toString().trim(), stockCodeInput
                        .getmCurrentCode(), "", currentDict.getValue(),queryExtra);
            }
        });
    }

    @Override
    public void onStockCleared() {

    }

    @Override
    public void requestMaxNumber(boolean forced) {
        // Nothing is requested while notAuthorized, nor when isValidPrice rejects priceInput.
        if(notAuthorized){
            return;
        }
        if (priceInput != null
                && HkTradeDictHelper
                .isValidPrice(priceInput )) {
            // 最大可卖
            if (tradePresenter.isStockChanged(
                    stockCodeInput.getmCurrentCode()) || forced) {
                // A stock code the presenter reports as changed, or a forced call, reloads stock
                // info first; onStockInfoLoaded then issues the max query.
                tradePresenter
                        .loadStockInfo(tradeChannel, stockCodeInput
                                        .getmCurrentCode(), stockCodeInput
                                        .getmCurrentName(), priceInput
                                        .getRealText().toString().trim(),
                                currentDict.getValue());
            } else {
                // Same stock as before, so the maximum is queried directly, this time passing the
                // current stock name.
                tradePresenter.queryMaxNumber(tradeChannel, priceInput
                        .getRealText().toString().trim(), stockCodeInput
                        .getmCurrentCode(), stockCodeInput.getmCurrentName(),
                        currentDict
                                .getValue(), queryExtra);
            }
        }
    }

    @Override
    public void showConfirmDialog() {
        // Price, amount and code are captured when the dialog is built, so the order sent on
        // confirm uses these values, not later edits.
        final String price = priceInput.getRealText().toString().trim();
        final String amount = amountInput
                .getRealText().toString().trim();
        // 证券代码
        final String stockCode = stockCodeInput.getmCurrentCode();

        StringBuilder sb = new StringBuilder();
        // Builds an HTML body. A tradeChannel of "HG" shows the first channel label and any other
        // value the second; price and amount are wrapped in red font tags.
        sb.append("委托通道：")
                .append(tradeChannel.equals("HG")?"沪港通":"深港通")
                .append("<br/>");
        sb.append("证券代码：").append(stockCode).append("<br/>");
        sb.append("证券名称：").append(stockCodeInput.getmCurrentName())
                .append("<br/>");
        sb.append("委托方式：").append(entrustTypeText.getText())
                .append("<br/>");
        sb.append("卖出价格：<font color=\"#FF0000\">").append(price)
                .append("</font>");
        sb.append("<br/>");
        sb.append("卖出数量：<font color=\"#FF0000\">").append(amount)
                .append("</font>");

        // The body is left-aligned. On confirm the network is checked first: offline shows a toast
        // and sends nothing, otherwise the captured values go to submitEntrust with currentDict's
        // value.
        DialogUtils.createAlertDialogWithGravityTwoButtons(mActivity,
                "港股通卖出委托", sb.toString(), Gravity.LEFT, "确定卖出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        if (!NetworkUtil.isNetworkAvailable()) {
                            GGTSellBaseFragment.this.showToast(R.string.network_connect_check);
                        } else {
                            // 股票买卖
                            tradePresenter.submitEntrust(tradeChannel, "0", price, amount,
                                    stockCode, currentDict.getValue());
                        }
                    }
                },
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onPriceUpdated(String mCurrentCode, String price) {
        // needsPriceUpdate makes this a one-shot fill, because it is cleared before any price is
        // written. If price equals DataDefaults.EMPTY_VALUE,
        // TradeRule.isShowYesterdayPrice(latestPrice) chooses between the quote's yesterday close
        // and latestPrice. Any other value, including an empty string, is written as given.
        if (needsPriceUpdate) {
            needsPriceUpdate = false;
            String sellingprice = "";

            if (DataDefaults.EMPTY_VALUE.equals(price)) {
                if (TradeRule.isShowYesterdayPrice(latestPrice)) {
                    sellingprice = quote.getStrYesterdayClosePrice();
                } else {
                    sellingprice = latestPrice;
                }
            } else {
                sellingprice = price;
            }

                setPriceText(sellingprice);

        }
    }

    @Override
    public void onMaxNumberUpdated(final String maxnum, String amount,final String usableDw) {
        if(notAuthorized){
            return;
        }
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For a non-empty maxnum, shows the formatted max-sell text in orange. If the
                // amount box is still empty and TradeUtil.getEntrustNumber returns a value above
                // 0, that number is handed to the presenter. A null or empty maxnum hides the text
                // but keeps its space.
                if (maxnum != null && maxnum.length() != 0) {
                    maxNumberText.setText(getResources().getString(
                            R.string.trade_stock_sell_max_number, maxnum));
                    maxNumberText.setTextColor(getResources().getColor(
                            R.color.color_orange7));
                    maxNumberText.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(amountInput
                            .getRealText().toString().trim())) {
                        final int entrustNumber = TradeUtil.getEntrustNumber(mActivity);
                        if (entrustNumber > 0) {
                            basePresenter.setEntrustNumber(entrustNumber);
                        }
                    }
                } else {
                    maxNumberText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected String getStoredSellValue(){
        // A stored value of -2 yields an empty string; any other stored value is formatted with
        // valueScale.
        return TradeUtil.getStoredValue(mActivity,sellValueKey) == -2 ? "" : DataDefaults.formatValue(
                TradeUtil.getStoredValue(mActivity, sellValueKey),
                valueScale);
    }
}
