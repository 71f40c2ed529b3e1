/*
 * Base for margin sell screens. A subclass supplies the CreditTradePresenter through
 * loadArguments, and initPresenter installs that one object as both the order and the entrust
 * presenter, with a DefaultCalculator. The class also styles the screen for selling and formats
 * the available-amount, estimate and asset labels. confirmOrder builds an HTML-style confirmation
 * dialog whose confirm button checks the network and submits the sell order through the presenter.
 */
package com.elveza.android.trade.fragment.credit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.common.presenter.DefaultCalculator;
import com.elveza.android.trade.R;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import skin.lib.SkinManager;
import com.elveza.service.trade.common.UserInfo;

/**
 * 融资融券卖出基类
 */
public abstract class CreditThunderSellBaseFragment extends CreditThunderBuySellBaseFragment {
    @Override
    public void initPresenter() {
        // Each call takes a fresh presenter from the subclass.
        CreditTradePresenter orderPresenter = loadArguments();
        // With autoRefresh the presenter gets the stock code, secondary code and market. Otherwise
        // its pending state is cleared.
        if (autoRefresh) {
            orderPresenter.setStockInfo(stockCode, secondaryCode, stockMarket);
        } else {
            orderPresenter.clearPending();
        }
        // The same object fills both presenter fields, so setView registers this fragment on it
        // twice.
        this.orderPresenter = orderPresenter;
        this.entrustPresenter = orderPresenter;
        this.orderPresenter.setView(this);
        entrustPresenter.setView(this);

        orderPresenter.setCalculator(new DefaultCalculator());
    }

    @Override
    protected void setupExtraViews() {
        super.setupExtraViews();
        priceEdit.setmKeyboardType(0x2c);
        amountEdit.setmKeyboardType(0x18);
    }

    /**
     * 展示预估金额
     */
    @Override
    protected void showEstimatedAmount(String response) {
        // An empty estimate leaves the label as it was rather than hiding it.
        if (!TextUtils.isEmpty(response)) {
            String message = getResources().getString(R.string.hk_trade_sell_money_amount, response);
            usedMoneyView.setText(message);
            usedMoneyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getPriceKeyId() {
        return -28;
    }

    @Override
    protected void onStateRendered() {
        // Sell styling: the four fraction buttons take skin colour 23, the steppers get the new
        // minus and plus icons, and the action button gets the sell label and the green skin
        // background. Subclasses may relabel it after calling super.
        payAllButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
        payHalfButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
        payThirdButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
        payQuarterButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));

        priceMinusButton.setImageResource(R.drawable.trade_minus_new);
        pricePlusButton.setImageResource(R.drawable.trade_add_new);
        amountMinusButton.setImageResource(R.drawable.trade_minus_new);
        amountPlusButton.setImageResource(R.drawable.trade_add_new);

        buyButton.setText(activity.getResources().getString(R.string.trade_thunder_sell_buy_entrust_bottom_right_sell_btn));
        buyButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_green_btn));
    }

    @Override
    protected  void showAvailableAmount(String response) {
        String format;
        // Bond and stock positions use different templates for the sellable maximum.
        if(isBondsStock()) {
            format = getResources().getString(R.string.trade_bonds_sell_max_number);
        } else {
            format = getResources().getString(R.string.trade_stock_sell_max_number);
        }
        final String message = String.format(format, response);
        SpannableString spannableString = new SpannableString(message);
        // The span colours from index 4 up to, but not including, the last character. For example,
        // a 12-character message has characters 4 to 10 coloured.
        spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.em_skin_color_20)),
                4, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        availableAmountView.setText(spannableString);
        availableAmountView.setVisibility(View.VISIBLE);
    }

    @Override
    public void confirmOrder() {
        // The price and amount are read once here, and these are the values submitSellOrder sends.
        // The dialog text reads the editors again.
        final String price = priceEdit.getRealText().toString().trim();
        final String amount = amountEdit.getRealText().toString().trim();
        StringBuilder message = new StringBuilder();
        message.append("\u4ea4\u6613\u8d26\u6237\uff1a").append(UserInfo.getInstance().getUser().getKhmc())
                .append("(").append(UserInfo.getInstance().getUser().getUserId()).append(")").append("<br/>");
        message.append("\u8bc1\u5238\u4ee3\u7801\uff1a").append(stockCode).append("<br/>");
        message.append("\u8bc1\u5238\u540d\u79f0\uff1a").append(stockName).append("<br/>");
        message.append(activity.getResources().getString(R.string.trade_common_dialog_content_entrust_limit)).append("<br/>");
        // Price lines appear only when the presenter needs a price. When getExtraInfo is "1" and
        // getMaskedAccount is non-empty, two more lines follow: getMaskedAccount and
        // getMaskedAccountFor the entered price.
        if (orderPresenter.isPriceRequired()) {
            message.append("\u5356\u51fa\u4ef7\u683c\uff1a").append("<font color=\"#FF0000\">").append(priceEdit.getRealText().toString().trim()).append("</font><br/>");
            if ("1".equals(orderPresenter.getExtraInfo())
                    && !TextUtils.isEmpty(orderPresenter.getMaskedAccount())) {
                message.append("\u5e94\u8ba1\u5229\u606f\uff1a").append("<font color=\"#FF0000\">").append(orderPresenter.getMaskedAccount()).append("</font>").append("<br/>");
                message.append("\u7ed3\u7b97\u4ef7\u683c\uff1a").append("<font color=\"#FF0000\">").append(orderPresenter.getMaskedAccountFor(priceEdit.getRealText().toString().trim())).append("</font>").append("<br/>");
            }
        }
        message.append("\u5356\u51fa\u6570\u91cf\uff1a").append("<font color=\"#FF0000\">").append(amountEdit.getRealText().toString().trim()).append("</font>");
        Dialog dialog = DialogUtils
                .createAlertDialogWithGravityTwoButtons(
                        activity,
                        getString(R.string.trade_sell_dialog_title),
                        message.toString(),
                        Gravity.LEFT,
                        getString(R.string.trade_sell_dialog_right_btn_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Without a network, only a toast is shown and nothing is
                                // submitted. Exceptions from submitSellOrder are printed and
                                // dropped.
                                if (!NetworkUtil.isNetworkAvailable()) {
                                    showToast(R.string.network_connect_check);
                                } else {
                                    try {
                                        orderPresenter.submitSellOrder(stockCode, price, amount, secondaryCode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, "\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        dialog.show();
    }

    @Override
    public void showPurchasePower(final String availableAssets) {
        // Posted to the UI thread because the presenter may report from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchasePowerView.setText(getResources().getString(R.string.trade_thunder_sell_buy_available_assets_fromat, availableAssets));
                purchasePowerView.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Called on every initPresenter, so it should return the presenter for this particular sell
     * screen.
     */
    abstract protected CreditTradePresenter loadArguments() ;
}
