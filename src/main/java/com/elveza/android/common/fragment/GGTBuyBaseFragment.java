/*
 * Runs the buy side of the HK connect trade page. It creates one CreditBuyPresenter that fills
 * both presenter fields of the base, and it sets the buy layout, the buy order types and the
 * button label for each channel. A buy moves through several steps. Queries report the most that
 * may be bought, and the reply is shown in tipsView. A risk prompt opens showBuyConfirmDialog, and
 * only that dialog calls submitEntrust. Replies that touch views are posted to the UI thread, and
 * most entry points return at once while notAuthorized is set.
 */
package com.elveza.android.common.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.elveza.android.common.presenter.CreditBuyPresenter;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.hk.trade.util.HkTradeDictHelper;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.TradeUtil;
import com.elveza.android.trade.widget.DictPickerDialog;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import com.elveza.service.hk.trade.bean.StockInfo;
import com.elveza.service.hk.trade.common.HkTradeDict;
import com.elveza.service.trade.common.TradeRule;

import java.util.List;

public abstract class GGTBuyBaseFragment extends GGTBuySellBaseFragment {
    @Override
    public void createPresenter() {
        // One object fills both fields, so the base's buy-sell calls and its trade queries and
        // entrusts reach the same presenter. getMarketType is called during creation, so a
        // subclass's answer must already be ready at that point.
        CreditBuyPresenter presenter = new CreditBuyPresenter(getContext(), this, this,
            getMarketType());
        buySellPresenter = presenter;
        tradePresenter = presenter;
    }

    protected abstract String getMarketType();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ggt_buy;
    }

    @Override
    protected void initViews() {
        // super.initViews binds volumeView and priceView, so it has to run before the keyboard
        // types are set on them.
        super.initViews();
        volumeView.setmKeyboardType(21);
        priceView.setmKeyboardType(41);
    }

    @Override
    protected void updateButtonText() {
        // The label follows the checked radio. When neither radio is checked, as after the base
        // clears the group, the generic buy label is shown.
        if (hgtRadioButton.isChecked()) {
            submitButton.setText(R.string.trade_hgt_buy);
        } else if (sgtRadioButton.isChecked()) {
            submitButton.setText(R.string.trade_sgt_buy);
        } else {
            submitButton.setText(R.string.trade_ggt_buy_button);
        }
    }

    @Override
    public void initHkTradeDict() {
        super.initHkTradeDict();
        // The buy default replaces the default the base just set, and the label is written again
        // so that the entrust type text matches currentDict.
        currentDict = HkTradeDictHelper.getDefaultBuyDict();
        entrustTypeView.setText(currentDict.getLabel());

    }

    @Override
    public void onDataReset() {
        // This risk prompt comes before the order confirmation. Confirm closes it and opens
        // showBuyConfirmDialog, while cancel only closes it, so no order goes out without passing
        // both dialogs.
        String title = getString(R.string.hk_trade_dialog_title_prompt);
        String message = getString(R.string.hk_trade_buy_risk_tips);
        DialogUtils
            .createAlertDialogTwoButtons(mActivity, title, message,
                getString(R.string.hk_trade_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showBuyConfirmDialog();
                    }
                }, getString(R.string.hk_trade_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
            .show();
    }

    @Override
    public void onDataEmpty() {

    }

    @Override
    protected List<HkTradeDict> getHkTradeDicts() {
        // These are the order types the picker offers on the buy page.
        return DictPickerDialog.buyDicts;
    }

    @Override
    public void onStockInfo(final StockInfo stockInfo) {
        // No queries are made while the checked channel lacks authorization.
        if (notAuthorized) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When stockInfo has a non-empty getmMrdw, that value goes into the volume hint
                // and any typed volume is cleared. The max-buy query below runs even when
                // stockInfo is null, and it passes an empty stock name.
                if (stockInfo != null
                    && !TextUtils.isEmpty(stockInfo.getmMrdw())) {
                    volumeView.setHint(getResources()
                        .getString(
                            R.string.hk_buy_sell_unit,
                            stockInfo.getmMrdw()));
                    volumeView.setText("");
                }
                tradePresenter.queryMaxBuyVolume(tradeChannel,
                    priceView.getRealText().toString().trim(),
                    stockCodeView.getmCurrentCode(), "",
                    currentDict.getValue(), marketCode);
            }
        });
    }

    @Override
    protected int getTradeCode() {
        // getTradeType returns this value through the base's getTradeCode.
        return -27;
    }

    @Override
    public void submitBuyOrder(boolean isAddHuiZong) {
        if (notAuthorized) {
            return;
        }

        // Without a price view, or with a price that fails isValidPrice, no query is sent.
        if (priceView == null
            || !HkTradeDictHelper
            .isValidPrice(priceView)) {
            return;
        }

        // A held stock, or a forced call (a channel switch passes true), uses the holding query
        // with the stock name. Otherwise the plain max-buy query runs with marketCode.
        if (tradePresenter.isHoldingStock(stockCodeView.getmCurrentCode())
            || isAddHuiZong) {
            tradePresenter.queryHoldingMaxBuyVolume(tradeChannel,
                stockCodeView.getmCurrentCode(),
                stockCodeView.getmCurrentName(),
                priceView.getRealText()
                    .toString().trim(),
                currentDict.getValue());
        } else {
            tradePresenter.queryMaxBuyVolume(tradeChannel,
                priceView.getRealText().toString().trim(),
                stockCodeView.getmCurrentCode(),
                stockCodeView.getmCurrentName(),
                currentDict.getValue(), marketCode);
        }
    }

    @Override
    public void showBuyConfirmDialog() {
        // Price, quantity and code are read before the dialog shows. The order sent by
        // submitEntrust therefore carries the values the user saw, even if the inputs change while
        // the dialog is open.
        final String price = priceView.getRealText()
            .toString().trim();
        final String quantity = volumeView.getRealText()
            .toString().trim();
        final String code = stockCodeView.getmCurrentCode();
        StringBuilder sb = new StringBuilder();
        // The message is built as markup, with lines joined by <br/> and price and quantity
        // wrapped in red font tags. Any tradeChannel other than "HG" gets the second channel
        // label.
        sb.append("委托通道：")
            .append(tradeChannel.equals("HG") ? "沪港通"
                : "深港通")
            .append("<br/>");
        sb.append("证券代码：").append(code).append("<br/>");
        sb.append("证券名称：")
            .append(stockCodeView.getmCurrentName()).append("<br/>");
        sb.append("委托方式：")
            .append(entrustTypeView.getText())
            .append("<br/>");
        sb.append("买入价格：<font color=\"#FF0000\">")
            .append(price).append("</font>").append("<br/>");
        sb.append("买入数量：<font color=\"#FF0000\">")
            .append(quantity).append("</font>");

        DialogUtils.createAlertDialogWithGravityTwoButtons(
            mActivity, "港股通买入委托", sb.toString(),
            Gravity.LEFT, "确定买入",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();

                    // 无网络时
                    if (!NetworkUtil.isNetworkAvailable()) {
                        showToast(R.string.network_connect_check);
                        return;
                    }

                    // The "0" is passed as it stands, together with the confirmed values and the
                    // value of the current order type.
                    tradePresenter.submitEntrust(tradeChannel, "0",
                        price, quantity, code,
                        currentDict.getValue());
                }
            }, "取消",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                }
            }).show();
    }

    @Override
    protected void onPriceResult(String zxjg, String strZdf) {
        if (needsPriceUpdate) {
            // The flag is cleared before filling, so only the first price after the flag is set
            // fills the input and later quotes leave the user's price alone. For example, with
            // zxjg equal to the default value and isShowYesterdayPrice(latestPrice) true, the
            // quote's yesterday close is filled in.
            this.needsPriceUpdate = false;
            // A default value means there is no latest price. In that case yesterday's close is
            // used when TradeRule allows it, otherwise latestPrice.
            if (DataDefaults.DEFAULT_VALUE.equals(zxjg)) {
                if (TradeRule.isShowYesterdayPrice(latestPrice)) {
                    fillPrice(quote
                        .getStrYesterdayClosePrice());
                } else {
                    fillPrice(latestPrice);
                }

            } else {
                fillPrice(zxjg);
            }
        }
    }

    @Override
    public void showMaxBuyNumber(final String max, String strLimitUnit,
                                 String strNote) {
        if (notAuthorized) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty max hides the tip and leaves the volume untouched.
                if (max == null || max.length() == 0) {
                    tipsView.setVisibility(View.INVISIBLE);
                    return;
                }

                tipsView.setText(getResources()
                    .getString(
                        R.string.hk_trade_stock_buy_max_number,
                        max));
                tipsView.setTextColor(getResources()
                    .getColor(R.color.color_orange7));
                tipsView.setVisibility(View.VISIBLE);

                String volume = volumeView.getRealText()
                    .toString().trim();
                // Only an empty volume is pre-filled, and only with a stored last trade volume
                // above zero, so a typed volume is never replaced.
                if (TextUtils.isEmpty(volume)) {
                    int lastTradeVol = TradeUtil
                        .getLastTradeVolume(mActivity);
                    if (lastTradeVol > 0) {
                        buySellPresenter
                            .setVolume(lastTradeVol);
                    }
                }
            }
        });
    }

    @Override
    protected String getSavedInput() {
        // A stored value of -2 gives an empty input. Any other stored value is formatted by
        // DataDefaults.formatValue to precision decimals.
        if (TradeUtil.getStoredValue(mActivity, buyValueKey) == -2) {
            return "";
        }
        return DataDefaults.formatValue(TradeUtil.getStoredValue(mActivity, buyValueKey), precision);
    }
}
