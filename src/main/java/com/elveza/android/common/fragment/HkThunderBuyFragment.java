/*
 * Runs a quick buy panel through two presenters. HkBuySellPresenter queries the available quantity
 * and places orders. LandTradePresenter fills the price and amount inputs and their tips, using
 * the current lot. Stock info sets the lot and rebuilds LandTradePresenter, then asks again for
 * the available quantity. The requesting flag lets only one such query run at a time. Replies come
 * back through the view callbacks below, which clear the flag, close the progress dialog and
 * refresh the labels. The sell panel reuses all of this, switched by isBuy().
 */
package com.elveza.android.common.fragment;

import android.text.TextUtils;
import android.view.View;

import com.elveza.android.common.presenter.HkBuySellPresenter;
import com.elveza.android.common.presenter.LandTradePresenter;
import com.elveza.android.common.view.InputTipsView;
import com.elveza.android.common.view.TradeBaseView;
import com.elveza.android.common.view.TradeView;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;
import com.elveza.service.hk.trade.bean.StockInfo;

/**
 * The stock page's quick HK/US buy panel: what the cash (and the margin) may buy at the price,
 * the position buttons in whole lots, and the buy order with its checks; the server's refusal of
 * an order is shown in a dialog.
 */
public class HkThunderBuyFragment extends HkThunderBuySellBaseFragment {

    /**
     * Trade unit for the position buttons. It starts at 1 and is replaced from the stock info,
     * never below 1.
     */
    private int lot = 1;

    protected boolean isBuy() {
        return true;
    }

    @Override
    protected void initComponents() {
        // Message ids from the presenter become text through showMessage. isBuy() fixes the order
        // direction, so a subclass returning false gets a sell presenter.
        tradePresenter = new HkBuySellPresenter(this, new TradeBaseView() {
            @Override
            public void showToast(int messageId) {
                showMessage(getString(messageId));
            }
        }, isBuy());
        initPresenter();
        orderCallback = new OrderCallback() {
            @Override
            public void onEntrustClick() {
                // Only the entrust click is logged, with the event name picked by direction.
                EMLogEvent.logClick(hostActivity, isBuy() ? "fx.btn.hk.buy" : "fx.btn.hk.sell");
            }

            @Override
            public void onCancelClick() {
            }

            @Override
            public void onPayAllClick() {
            }

            @Override
            public void onPayHalfClick() {
            }

            @Override
            public void onPayThirdClick() {
            }

            @Override
            public void onPayQuarterClick() {
            }

            @Override
            public void onConfirmClick() {
            }

            @Override
            public void onConfirmCancelClick() {
            }

            @Override
            public void onCloseClick(View closeButton) {
            }
        };
    }

    @Override
    protected void initPresenter() {
        // The old presenter's polling is stopped before it is replaced, so two presenters don't
        // poll at once.
        if (presenter != null) {
            presenter.cancelPolling();
        }
        // Built with the lot as it is now. showStockInfo calls this again after changing lot,
        // which is how the new unit reaches the presenter.
        presenter = new LandTradePresenter(new TradeView() {
            @Override
            public void fillPrice(String price) {
                setPriceText(price);
            }

            @Override
            public void fillAmount(String amount) {
                setAmountText(amount);
            }

            @Override
            public void onOrderAttrClick(String label) {
                HkThunderBuyFragment.this.onOrderAttrClick(label);
            }
        }, new InputTipsView() {
            @Override
            public void showPriceTips(int messageId) {
                priceInput.showTips(getString(messageId));
            }

            @Override
            public void showAmountTips(int messageId) {
                amountInput.showTips(getString(messageId));
            }

            @Override
            public void dismissPriceTips() {
                priceInput.dismissTips();
            }

            @Override
            public void dismissAmountTips() {
                amountInput.dismissTips();
            }
        }, isBuy(), lot);
    }

    @Override
    protected void initKeyboard() {
        priceInput.setmKeyboardType(41);
        amountInput.setmKeyboardType(21);
    }

    @Override
    protected String getEntrustLabel() {
        return getString(R.string.hk_direction_entrust_buy);
    }

    @Override
    protected int getKeyCode() {
        return -27;
    }

    @Override
    protected void placeOrder(String price, String amount, String stockCode, String tradeType) {
        // The dialog stays up until onEntrustFailed, onEntrustSuccess or hideLoading closes it.
        showProgressDialog(R.string.loading_progress_text);
        ((HkBuySellPresenter) tradePresenter).placeOrder(stockCode, price, amount, tradeType);
    }

    @Override
    protected void showAmountResult(String result) {
        usedMoneyView.setText(getString(R.string.hk_thunder_used_money, result));
    }

    @Override
    protected void refreshAvailableAmount() {
        // Skips the query while one is in flight. The flag is cleared by showAvailableQuantity,
        // hideLoading, onEntrustSuccess and showStockInfo.
        if (!requesting) {
            requesting = true;
            ((HkBuySellPresenter) tradePresenter).queryAvailable(stockCode, priceInput.getRealText().toString().trim());
        }
    }

    @Override
    public void showStockInfo(StockInfo stockInfo) {
        try {
            // Buy reads getmMrdw and sell reads getmMcdw. For example "100" gives 100, and "0"
            // gives max(1, 0) = 1. A non-number or a null stockInfo throws, which falls back to 1.
            lot = Math.max(1, Integer.parseInt(isBuy() ? stockInfo.getmMrdw() : stockInfo.getmMcdw()));
        } catch (RuntimeException e) {
            lot = 1;
        }
        initPresenter();
        // Cleared first so the query below runs even if an earlier one has not answered, since the
        // lot and presenter just changed.
        requesting = false;
        refreshAvailableAmount();
    }

    @Override
    public void showAvailableQuantity(String available, String cash, String margin) {
        requesting = false;
        presenter.setAvailableAmount(available);
        // An empty count is shown as "0".
        availableAmountView.setText(getString(isBuy() ? R.string.hk_thunder_can_buy : R.string.hk_thunder_can_sell,
                TextUtils.isEmpty(available) ? "0" : available));
        // The cash line is set only on the buy panel, and only when the layout has that view.
        if (isBuy() && rzrqAvailableAmountView != null) {
            rzrqAvailableAmountView.setText(getString(R.string.hk_thunder_cash_can_buy, TextUtils.isEmpty(cash) ? "0" : cash));
        }
    }

    @Override
    public void hideLoading() {
        requesting = false;
        hideProgressDialog();
    }

    @Override
    public void onEntrustFailed(String message) {
        hideProgressDialog();
        // Tells the price/amount presenter the order has ended before the refusal is shown.
        presenter.onEntrustFinished();
        showMessage(message);
    }

    @Override
    public void onEntrustSuccess(com.elveza.service.hk.trade.bean.BuySellEntrust entrust) {
        hideProgressDialog();
        super.onEntrustSuccess(entrust);
        // Reset so the refresh below is not skipped, showing the available quantity after the
        // order.
        requesting = false;
        refreshAvailableAmount();
    }
}
