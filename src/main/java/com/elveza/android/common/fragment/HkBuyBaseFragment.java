/*
 * Base for a buy order screen on BuySellBaseFragment that also serves as the IHkBuyView for one
 * HkBuyPresenter, which is kept as both basePresenter and presenter. Subclasses supply the trade
 * code and the submit button text. The chosen entrust type lives in selectedDict and is changed
 * through HkDictPopup, while HkAmountPopup fills the amount. requestMaxNumber either reloads stock
 * info, whose callback loads a quote and queries the maximum, or queries directly.
 * onMaxNumberUpdated then fills the cash line and, for accounts where isRzrqAccount() holds, the
 * financing line. A confirmed order goes to submitEntrust, and success resets the inputs and later
 * refreshes tradeTabFragment.
 */
package com.elveza.android.common.fragment;

import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.common.constant.MarketCode;
import com.elveza.android.common.presenter.HkBuyPresenter;
import com.elveza.android.common.presenter.IHkBuyPresenter;
import com.elveza.android.common.view.IHkBuyView;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.hk.trade.util.HkTradeDictHelper;
import com.elveza.android.hk.trade.widget.HkAmountPopup;
import com.elveza.android.hk.trade.widget.HkDictPopup;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.HtmlColorUtil;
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
 * @desc : 港股买入基类
 */

public abstract class HkBuyBaseFragment extends BuySellBaseFragment implements IHkBuyView {

    /**
     * The entrust type in use. It must be set before initViews and refreshTradeChannel, which read
     * its label without a null check, and its value goes with every max query and entrust.
     */
    protected HkTradeDict selectedDict;
    /**
     * The same object as basePresenter, typed as IHkBuyPresenter for the buy-specific calls.
     */
    protected IHkBuyPresenter presenter;
    /**
     * The cash buying-power line, looked up in initViews; resetMaxNumberHint and
     * onMaxNumberUpdated write to it, so they depend on initViews having run.
     */
    private TextView usableMoneyView;
    /**
     * The tab host refreshed after a successful entrust and in refreshBlocked. refreshBlocked
     * checks it for null, while the success dialog's handler expects it to be set.
     */
    protected TradeTabBaseFragment tradeTabFragment;

    @Override
    public void createPresenter() {
        // getTradeCode() is called during presenter creation, so subclasses must be able to answer
        // it at that point.
        HkBuyPresenter buyPresenter = new HkBuyPresenter(this, this, getTradeCode());
        basePresenter = buyPresenter;
        presenter = buyPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hk_buy;
    }

    @Override
    protected void initViews() {
        stockCodeInput.init();
        // Looks up the cash line and shows the current entrust label, so selectedDict must already
        // hold a value.
        usableMoneyView = mRootView.findViewById(R.id.buy_usable_money);
        entrustTypeText.setText(selectedDict.getLabel());
        // 重新设置输入框的软键盘类型
        amountInput.setmKeyboardType(21);
        priceInput.setmKeyboardType(41);
    }


    @Override
    protected int getTradeType() {
        return -27;
    }

    @Override
    public void refreshTradeChannel(){
        // Parent refresh first, then the subclass button text, then the label of selectedDict; the
        // chosen entrust type is kept across a channel refresh.
        super.refreshTradeChannel();
        updateSubmitButtonText();
        entrustTypeText.setText(selectedDict.getLabel());
    }

    @Override
    protected void submitOrder() {
        // Sends the raw code text from getText() with the trimmed price, the amount and the
        // current quote; validation and any follow-up are left to the presenter.
        presenter.checkAndSubmit(stockCodeInput
                        .getText().toString().trim(),
                // price
                priceInput.getRealText().toString().trim(),
                // number
                amountInput.getRealText().toString().trim(), quote);
    }

    /**
     * 风险提示弹框
     */
    @Override
    public void showRiskDialog() {

        String title = getString(R.string.hk_trade_dialog_title_prompt);

        // Confirming the risk prompt chains into showConfirmDialog; cancel only dismisses.
        DialogUtils.createAlertDialogTwoButtons(mActivity, title,
                getString(R.string.hk_trade_buy_risk_tips),
                getString(R.string.hk_trade_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        HkBuyBaseFragment.this.showConfirmDialog();
                    }
                }, getString(R.string.hk_trade_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        ).show();
    }

    /**
     * 展示委托方式弹窗
     */
    @Override
    protected void showDictPopup(String type) {

        // The popup is as wide as popupAnchorView and opens below it; it starts with the current
        // selectedDict marked.
        final HkDictPopup hkDictPopup = new HkDictPopup(
                getContext().getApplicationContext(),
                popupAnchorView.getWidth());

        hkDictPopup
                .setOnDictSelectedListener(new HkDictPopup.OnDictSelectedListener() {

                    @Override
                    public void onDictSelected(HkTradeDict dict) {
                        // A pick updates selectedDict and its label together, then hides the
                        // custom keyboard.
                        HkBuyBaseFragment.this.selectedDict = dict;
                        HkBuyBaseFragment.this.entrustTypeText.setText(HkBuyBaseFragment.this.selectedDict
                                .getLabel());
                        KeyboardManager.getInstance().dismiss();
                    }
                });
        hkDictPopup.setBackgroundResId(R.drawable.list_popupwindow_blue_stroke_bg);
        hkDictPopup.setSelectedDict(selectedDict);
        hkDictPopup.showBelow(popupAnchorView, 0, 0);
    }

    @Override
    protected void showPricePopup(){

        // Each non-empty pick is written into amountInput with the cursor at its end; empty picks
        // are ignored.
        final HkAmountPopup popup = new HkAmountPopup(this.mActivity,
                popupAnchorView.getWidth());

        popup.setOnAmountSelectedListener(new HkAmountPopup.OnAmountSelectedListener() {

            @Override
            public void onAmountSelected(String param) {
                if (!TextUtils.isEmpty(param)) {
                    HkBuyBaseFragment.this.amountInput.setText(param);
                    HkBuyBaseFragment.this.amountInput.setSelection(HkBuyBaseFragment.this.amountInput.length());
                }
            }
        });
        // True only when getTradeCode() equals MarketCode.HK.
        popup.setHkMarket(MarketCode.HK
                .equals(getTradeCode()));

        // Both option lists are built from the same array {1, 2, 4}; the first comes from the call
        // with true, the second from the call with false.
        popup.setAmountOptions(presenter.getAmountOptions(new int[]{1, 2, 4}, true), presenter.getAmountOptions(
                new int[]{1, 2, 4}, false));

        popup.showBelow(popupAnchorView, 0, 0);
    }

    /**
     * These view callbacks need no action on this screen.
     */
    @Override
    public void onSubmitCompleted(String message, String sessionId) {

    }

    @Override
    public void onRefreshDone() {

    }

    @Override
    public void onStockCleared() {

    }

    @Override
    public void onTipShown(final String tip) {

    }

    @Override
    protected void onPriceUpdated(String price, String extra) {
        // A one-shot fill: needsPriceUpdate is cleared first. DataDefaults.EMPTY_VALUE and "" both
        // count as missing, and then isShowYesterdayPrice(latestPrice) chooses the quote's
        // yesterday close or latestPrice; any other price is written as given.
        if (needsPriceUpdate) {
            needsPriceUpdate = false;
            if (DataDefaults.EMPTY_VALUE.equals(price) || "".equals(price)) {
                if (TradeRule.isShowYesterdayPrice(latestPrice)) {
                    setPriceText(quote.getStrYesterdayClosePrice());
                } else {
                    setPriceText(latestPrice);
                }
            } else {
                setPriceText(price);
            }
        }
    }

    @Override
    public void onStockInfoLoaded(StockInfo stockInfo) {
        // A non-empty lot text becomes the amount hint and clears the amount. The quote load and
        // the max-buy query still run when stockInfo is null or has no lot text.
        if (stockInfo != null && !TextUtils.isEmpty(stockInfo.getmMrdw())) {
            amountInput
                    .setHint(getResources().getString(
                            R.string.hk_buy_sell_unit, stockInfo.getmMrdw()));
            amountInput.setText("");
        }
        // 加载最大可买
        presenter.loadQuote(stockCodeInput.getmCurrentCode());
        presenter.queryMaxNumber("", priceInput.getRealText()
                .toString().trim(), stockCodeInput.getmCurrentCode(), "", selectedDict.getValue(),queryExtra);
    }

    @Override
    protected void resetMaxNumberHint(){
        // Resets both lines to "--". The cash line uses skin color 20 here and color 22 once
        // onMaxNumberUpdated fills it. The financing text is set either way but is shown only when
        // isRzrqAccount() holds, and is GONE otherwise.
        usableMoneyView.setText(Html.fromHtml(mActivity.getResources()
                .getString(
                        R.string.hk_trade_cash_buy_max_number_format,
                        HtmlColorUtil.toHtmlColor(mActivity.getResources().getString(SkinManager.getInstance()
                                .getId(R.color.em_skin_color_20))), "--")));
        usableMoneyView.setVisibility(View.VISIBLE);
        if(isRzrqAccount()){
            maxNumberText.setText(Html.fromHtml(mActivity
                    .getResources().getString(
                            R.string.hk_trade_financing_buy_max_number_format, HtmlColorUtil
                                    .toHtmlColor(mActivity.getResources().getString(
                                            SkinManager.getInstance()
                                                    .getId(R.color.em_skin_color_22))), "--")));
            maxNumberText.setVisibility(View.VISIBLE);
        }else{
            maxNumberText.setText(Html.fromHtml(mActivity
                    .getResources().getString(
                            R.string.hk_trade_financing_buy_max_number_format, HtmlColorUtil
                                    .toHtmlColor(mActivity.getResources().getString(
                                            SkinManager.getInstance()
                                                    .getId(R.color.em_skin_color_22))), "--")));
            maxNumberText.setVisibility(View.GONE);
        }
    }

    private boolean isRzrqAccount(){
        // The account check follows the trade code: MarketCode.HK asks isHkRzrqAccount, and any
        // other code asks isUSARzrqAccount.
        return MarketCode.HK
                .equals(getTradeCode())? HkTradeAccountManager.getInstance().isHkRzrqAccount() :
                HkTradeAccountManager.getInstance().isUSARzrqAccount();
    }

    @Override
    public void onMaxNumberUpdated(String usableDw, String maxBuyCash, String maxBuyFinance) {
        // A null or empty maxBuyCash shows as "--", and any other value, for example "12000", is
        // inserted as given into the formatted HTML.
        String usablemoney = TextUtils.isEmpty(maxBuyCash) ? "--" : maxBuyCash;
        usableMoneyView.setText(Html.fromHtml(mActivity.getResources()
                .getString(
                        R.string.hk_trade_cash_buy_max_number_format,
                        HtmlColorUtil.toHtmlColor(mActivity.getResources().getString(SkinManager.getInstance()
                                .getId(R.color.em_skin_color_22))), usablemoney)));

        // The financing line appears only when isRzrqAccount() holds; its value falls back to "--"
        // when maxBuyFinance is null or empty.
        if(!isRzrqAccount()){
            maxNumberText.setVisibility(View.GONE);
        }else{
            final String rz = maxBuyFinance == null || maxBuyFinance.length() == 0 ? "--"
                    : maxBuyFinance;

            maxNumberText.setText(Html.fromHtml(mActivity
                    .getResources().getString(
                            R.string.hk_trade_financing_buy_max_number_format, HtmlColorUtil
                                    .toHtmlColor(mActivity.getResources().getString(
                                            SkinManager.getInstance()
                                                    .getId(R.color.em_skin_color_22))), rz)));
            maxNumberText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String appendFinancingTips(String extraTips){
        // Adds the financing tip when the presenter says the entered amount would use financing;
        // otherwise it defers to the parent.
        return presenter.isUsingFinancing(amountInput.getRealText().toString()) ? extraTips + getString(R.string.hk_use_financing_tips):super.appendFinancingTips(extraTips);
    }

    @Override
    public void requestMaxNumber(boolean isForced){
        // Runs only when isValidPrice accepts priceInput. A changed stock or forced call reloads
        // stock info with an empty channel, name, price and dict, and onStockInfoLoaded then sends
        // the max query. Otherwise the query goes out at once with selectedDict's value.
        if (priceInput != null
                && HkTradeDictHelper
                .isValidPrice(priceInput)) {
            // 最大可买
            if (presenter.isStockChanged(stockCodeInput
                    .getmCurrentCode()) || isForced) {
                presenter.loadStockInfo("", stockCodeInput
                                .getmCurrentCode(), "", // 证券名称
                        "", "");
            } else {

                presenter.queryMaxNumber("", priceInput
                        .getRealText().toString().trim(), stockCodeInput.getmCurrentCode(),
                        "", selectedDict
                                .getValue(),queryExtra);
            }
        }
    }

    @Override
    public void showConfirmDialog(){
        // The inputs are read when the dialog is built and captured by the confirm handler, so
        // later edits do not change the submitted order.
        String price = priceInput.getRealText().toString().trim();
        String number = amountInput.getRealText().toString().trim();

        String stockCode = stockCodeInput.getmCurrentCode();
        StringBuilder sb = new StringBuilder();
        sb.append("交易账户：");
        // The account line stays blank when getUser() returns null.
        HkUser hkUser = HkTradeAccountManager.getInstance().getUser();
        if (hkUser != null) {
            sb.append(hkUser.getUserId());
        }
        sb.append("<br/>");
        sb.append("证券代码：").append(stockCode).append("<br/>");
        sb.append("证券名称：").append(stockCodeInput.getmCurrentName())
                .append("<br/>");
        sb.append("委托方式：").append(entrustTypeText.getText())
                .append("<br/>");
        sb.append("买入价格：<font color=\"#FF0000\">").append(price)
                .append("</font>");
        sb.append("<br/>");
        sb.append("买入数量：<font color=\"#FF0000\">").append(number)
                .append("</font>");

        // When the presenter reports that the amount would use financing, a risk note in an orange
        // font is appended after a blank line.
        if (this.presenter.isUsingFinancing(amountInput.getRealText().toString())) {
            sb.append("<br/>").append("<br/>").append("<font size=\"10\" color=\"#ff5000\">").append("风险提示：").append("委托金额超出现金购买力，买入将使用到融资，并增加负债。").append("</font>");
        }

        // On confirm the network is checked first: offline shows a toast, otherwise the order goes
        // out with HkTradeDict.order_type_buy as its type and selectedDict's value.
        DialogUtils.createAlertDialogWithGravityTwoButtons(mActivity,
                "买入委托", sb.toString(), Gravity.LEFT, "确定买入",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        if (!NetworkUtil.isNetworkAvailable()) {
                            showToast(R.string.network_connect_check);
                        } else {
                            // 买卖
                            presenter
                                    .submitEntrust("", stockCode,
                                            // price
                                            price,
                                            // order type
                                            HkTradeDict.order_type_buy.getValue(),
                                            // number
                                            number, selectedDict.getValue());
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

    /**
     * The market code for this screen, passed to the presenter and compared with MarketCode.HK to
     * choose the account check and the popup mode.
     */
    protected abstract String getTradeCode();

    /**
     * Called by refreshTradeChannel after the parent's refresh.
     */
    protected abstract void updateSubmitButtonText();

    @Override
    public void onEntrustSuccess(BuySellEntrust buySellEntrust){
        // The inputs are cleared before the success message appears; the tab refresh waits until
        // the user taps the dialog button.
        basePresenter.resetInput();
        String message = getContext().getResources().getString(R.string.hk_trade_buy_entrust_success);
        showMessageDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tradeTabFragment.refreshTab();
            }
        });
    }

    @Override
    public void showErrorMessage(String message){
        // A null listener is passed, so dismissing the error does nothing more.
        showMessageDialog(message, null);
    }

    public void showMessageDialog(String s, DialogInterface.OnClickListener dialogInterface) {
        // Null or empty messages are dropped without showing anything.
        if(s != null && s.length() > 0){
            showAlert(s,dialogInterface);
        }
    }

    @Override
    protected void refreshBlocked(){
        // Refreshes the tab only when one is attached, then always forces a data refresh with
        // true.
        if(tradeTabFragment != null){
            tradeTabFragment.refreshTab();
        }
        refreshData(true);
    }

}
