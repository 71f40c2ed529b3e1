/*
 * Margin short-sell screen on top of the sell base class. It supplies a CreditLendSellPresenter,
 * relabels the action button, logs each control tap under its own fixed event id, cancels the
 * state's order on every state change and shows the remaining stock amount in the other-info
 * label.
 */
package com.elveza.android.trade.fragment.credit;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.common.presenter.CreditLendSellPresenter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;
import skin.lib.SkinManager;

public class CreditThunderSellLendFragment extends CreditThunderSellBaseFragment  {
    @Override
    protected CreditTradePresenter loadArguments() {
        // A new presenter on each call, so nothing carries over between initPresenter calls.
        return new CreditLendSellPresenter();
    }

    @Override
    protected void onStateRendered() {
        // The base sell styling runs first, and then this label replaces the one the base class
        // set.
        super.onStateRendered();
        buyButton.setText(getString(R.string.trade_credit_margin_sell));
    }

    @Override
    protected void setupSubclassViews() {
        // Each callback logs one fixed event id. getLogEventId returns the id rather than logging
        // it.
        logger =  new TradeActionLogger() {
            @Override
            public String getLogEventId() {
                return "fx.btn.rzrqfinancingsell.switch";
            }

            @Override
            public void logCloseClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.close");
            }

            @Override
            public void logViewEntrustClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.ckwt");
            }

            @Override
            public void logPriceUpClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.priceraise");
            }

            @Override
            public void logPriceDownClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.pricefall");
            }

            @Override
            public void logPriceFocus() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.price");
            }

            @Override
            public void logAmountUpClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.numberraise");
            }

            @Override
            public void logAmountDownClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.numberfall");
            }

            @Override
            public void logAmountFocus() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.number");
            }

            @Override
            public void logPayAllClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.all");
            }

            @Override
            public void logPayHalfClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.half");
            }

            @Override
            public void logPayThirdClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.third");
            }

            @Override
            public void logPayQuarterClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.quarter");
            }

            @Override
            public void logCancelClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.cancel");
            }

            @Override
            public void logBuyClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqfinancingsell.financingsell");
            }
        };
    }

    @Override
    protected void onStateChanged() {
        // Any state change asks again what of the stock may be sold short.
        state.cancelOrder();
    }

    @Override
    public void showRemainStockAmount(final String response) {
        // Posted to the UI thread because the presenter may report from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty amount leaves the label unchanged.
                if (!TextUtils.isEmpty(response)) {
                    final String message = String.format(getResources().getString(R.string.credit_remain_stock_amount), response);
                    SpannableString spannableString = new SpannableString(message);
                    // The span colours from index 3 up to, but not including, the last character.
                    // For example, a 10-character message has characters 3 to 8 coloured.
                    spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.em_skin_color_20)),
                            3, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    otherInfoView.setText(spannableString);
                    otherInfoView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
