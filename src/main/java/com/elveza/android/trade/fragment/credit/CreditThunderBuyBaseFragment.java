/*
 * Abstract base for credit buy order screens; a subclass only supplies the presenter through
 * loadArguments. initPresenter uses that one presenter for both the order role and the entrust
 * role and attaches an OrderValidator. The class sets the keyboard types and buy-side colours and
 * icons, and fills the available-amount, estimated-amount and available-assets texts.
 * showConfirmDialog builds an HTML summary of the order. Its confirm button checks the network,
 * submits through the presenter and then stores the stock code with TradeLocalManager.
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
import com.elveza.android.common.presenter.OrderValidator;
import com.elveza.android.trade.R;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;

import skin.lib.SkinManager;

public abstract class CreditThunderBuyBaseFragment extends CreditThunderBuySellBaseFragment {

    @Override
    public void initPresenter() {
        // orderPresenter and entrustPresenter hold the same instance, so setView reaches that one
        // object twice.
        CreditTradePresenter presenter = loadArguments();
        orderPresenter = presenter;
        entrustPresenter = presenter;
        orderPresenter.setView(this);
        entrustPresenter.setView(this);
        // 校验器
        presenter.setValidator(new OrderValidator());
    }


    /**
     * Called once per initPresenter; the presenter returned is used for every later validation and
     * submission.
     */
    protected abstract CreditTradePresenter loadArguments();

    @Override
    protected void setupExtraViews() {
        super.setupExtraViews();
        priceEdit.setmKeyboardType(41);
        amountEdit.setmKeyboardType(21);
    }

    @Override
    protected int getPriceKeyId() {
        return -27;
    }

    @Override
    protected void showEstimatedAmount(String money) {
        // Null or empty money leaves the view's current text and visibility unchanged.
        if(!TextUtils.isEmpty(money)){
            String estimatedAmountTips = getResources().getString(R.string.hk_trade_buy_money_amount, money);
            usedMoneyView.setText(estimatedAmountTips);
            usedMoneyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStateRendered() {
        // All four fraction buttons share the same buy colour; the plus and minus icons and the
        // buy button's text and background are switched to the red set.
        payAllButton.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_20));
        payHalfButton.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_20));
        payThirdButton.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_20));
        payQuarterButton.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_20));
        priceMinusButton.setImageResource(R.drawable.trade_minus_red);
        pricePlusButton.setImageResource(R.drawable.trade_add_red);
        amountMinusButton.setImageResource(R.drawable.trade_minus_red);
        amountPlusButton.setImageResource(R.drawable.trade_add_red);

        String buyText = activity.getResources().getString(R.string.trade_thunder_sell_buy_entrust_bottom_right_buy_btn);
        buyButton.setText(buyText);
        buyButton.setBackgroundResource(SkinManager.getSkinResources().getId(R.drawable.shape_trade_thunder_sell_buy_red_btn));
    }

    @Override
    protected void showAvailableAmount(String number) {
        String tips;
        if (isBondsStock()) {
            tips = getResources().getString(R.string.trade_bonds_buy_max_number);
        } else {
            tips = getResources().getString(R.string.trade_stock_buy_max_number);
        }
        // The format string takes the number as its single argument; bond codes and stock codes
        // use different templates.
        String largestAmount = String.format(tips, number);
        SpannableString ss = new SpannableString(largestAmount);
        // Colours from index 4 up to, but not including, the last character. Example: a
        // 12-character string colours indices 4 to 10. The formatted text must be at least 5
        // characters long, or setSpan rejects the range.
        ss.setSpan(new ForegroundColorSpan(SkinManager.getSkinResources().getColor(R.color.em_skin_color_20)), 4, ss.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        availableAmountView.setText(ss);
        availableAmountView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAvailableAssets(final String amount) {
        // Posted to the UI thread so that the call is safe to make from a thread other than the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchasePowerView.setText(getResources().getString(R.string.trade_thunder_sell_buy_available_assets_fromat, amount));
                purchasePowerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showConfirmDialog() {
        // Price and amount are captured when the dialog is built; confirming submits these values
        // even if the fields are edited while the dialog is open.
        final String price = priceEdit.getRealText().toString().trim();
        final String amount = amountEdit.getRealText().toString().trim();
        StringBuilder messageBuilder = new StringBuilder();

        // The message uses br line breaks and font colour tags, so it is built as HTML rather than
        // plain text.
        messageBuilder.append("交易账户：")
                .append(UserInfo.getInstance().getUser().getKhmc())
                .append("(" + UserInfo.getInstance().getUser().getUserId() + ")")
                .append("<br/>");
        messageBuilder.append("证券代码：").append(stockCode).append("<br/>");
        messageBuilder.append("证券名称：").append(stockName).append("<br/>");
        messageBuilder.append(activity.getResources().getString(R.string.trade_common_dialog_content_entrust_limit)).append("<br/>");
        // The price line appears only when the presenter reports a price. The interest and
        // settlement lines also need the interest flag to be "1" and a non-empty accrued interest.
        if (orderPresenter.hasPrice()) {
            messageBuilder.append("买入价格：").append("<font color=\"#FF0000\">").append(priceEdit.getRealText().toString().trim()).append("</font>").append("<br/>");
            if ("1".equals(orderPresenter.getInterestFlag()) && !TextUtils.isEmpty(orderPresenter.getAccruedInterest())) {
                messageBuilder.append("应计利息：").append("<font color=\"#FF0000\">").append(orderPresenter.getAccruedInterest()).append("</font>").append("<br/>");
                // The presenter derives the settlement price from the entered price text.
                messageBuilder.append("结算价格：").append("<font color=\"#FF0000\">").append(orderPresenter.getSettlementPrice(priceEdit.getRealText().toString().trim())).append("</font>").append("<br/>");
            }
        }
        messageBuilder.append("买入数量：").append("<font color=\"#FF0000\">").append(amountEdit.getRealText().toString().trim()).append("</font>");

        String title = getString(R.string.trade_buy_dialog_title);
        String rightText = getString(R.string.trade_buy_dialog_right_btn_text);

        // 创建对话框
        Dialog dialog = DialogUtils.createAlertDialogWithGravityTwoButtons(activity, title, messageBuilder.toString(), Gravity.LEFT,
                rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog is closed before the network check, so a failed check leaves
                        // only the toast and submits nothing.
                        dialogInterface.dismiss();
                        // 网络检测
                        if (!NetworkUtil.isNetworkAvailable()) {
                            showToast(R.string.network_connect_check);
                            return;
                        }
                        // 如果网络没问题
                        try {
                            // Exceptions from submitOrder are printed and swallowed; the stock
                            // code is still saved on the next line afterwards.
                            orderPresenter.submitOrder(stockCode, price, amount, secondaryCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TradeLocalManager.saveTradeEntrustBuyStockInfo(activity, stockCode);

                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only closes the dialog; no order is sent and nothing is saved.
                        dialogInterface.dismiss();
                    }
                }
        );

        dialog.show();
    }

}
