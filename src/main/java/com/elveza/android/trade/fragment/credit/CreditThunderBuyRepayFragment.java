/*
 * Buy-and-repay credit order screen built on the buy base. It supplies a RepayPresenter and
 * relabels the buy button. It attaches a logger that reports each control with its own fixed event
 * id. On every state change it asks the state object for borrow data, and it shows the amount
 * still to repay with its middle part coloured.
 */
package com.elveza.android.trade.fragment.credit;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.common.presenter.RepayPresenter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;

import skin.lib.SkinManager;

public class CreditThunderBuyRepayFragment extends CreditThunderBuyBaseFragment {

    @Override
    protected CreditTradePresenter loadArguments() {
        // A new presenter is created on each call, so re-running initPresenter does not share
        // state with an earlier instance.
        return new RepayPresenter();
    }

    @Override
    protected void onStateRendered() {
        // The base first sets the generic buy text and styling; the label is replaced afterwards,
        // so this order must be kept.
        super.onStateRendered();
        buyButton.setText(getString(R.string.trade_credit_buy_repay));
    }

    @Override
    protected void setupSubclassViews() {
        // Every method logs one fixed event id from the same family. getLogEventId returns the id
        // used for the switch event, and each other method fires the id for its control.
        logger = new TradeActionLogger() {
            @Override
            public String getLogEventId() {
                return "fx.btn.rzrqbuyandreturn.switch";
            }

            @Override
            public void logCloseClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.close");
            }

            @Override
            public void logViewEntrustClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.ckwt");
            }

            @Override
            public void logPriceUpClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.priceraise");
            }

            @Override
            public void logPriceDownClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.pricefall");
            }

            @Override
            public void logPriceFocus() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.price");
            }

            @Override
            public void logAmountUpClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.numberraise");
            }

            @Override
            public void logAmountDownClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.numberfall");
            }

            @Override
            public void logAmountFocus() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.number");
            }

            @Override
            public void logPayAllClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.all");
            }

            @Override
            public void logPayHalfClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.half");
            }

            @Override
            public void logPayThirdClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.third");
            }

            @Override
            public void logPayQuarterClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.quarter");
            }

            @Override
            public void logCancelClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.cancel");
            }

            @Override
            public void logBuyClick() {
                EMLogEvent.logEvent(activity, "fx.btn.rzrqbuyandreturn.buyandreturn");
            }
        };
    }

    @Override
    protected void onStateChanged() {
        // Unlike the base flow, every state change here triggers the borrow request on the state
        // object.
        state.requestBorrow();
    }

    @Override
    public void showNeedRepayAmount(final String amount) {
        // Posted to the UI thread so that the call is safe to make from a thread other than the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null amount leaves the view's previous text and visibility as they were.
                if (amount != null) {
                    String tips = getResources().getString(R.string.credit_need_repay_amount);
                    String content = String.format(tips, amount);
                    SpannableString ss = new SpannableString(content);
                    // Same colouring as the available amount: index 4 up to the last character.
                    // The formatted text needs at least 5 characters.
                    ss.setSpan(new ForegroundColorSpan(SkinManager.getSkinResources().getColor(R.color.em_skin_color_20)), 4,
                            ss.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    otherInfoView.setText(ss);
                    otherInfoView.setVisibility(View.VISIBLE);
                }

            }
        });
    }
}
