package com.elveza.android.common.view;

import com.elveza.android.base.stock.StockInputListener;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.service.hk.trade.bean.BuySellEntrust;

/**
 * An HK quick buy or sell panel over the stock page: what its presenters fill in (price, amount,
 * the position's amount), the order's answers, and its custom keyboard's states (the keys of the
 * keyboard follow the inputs, {@link #updateKeyboardKeys}).
 */
public interface BuySellView extends StockInputListener, EditTextWithDel.KeyBoardStateCallback {

    void setAmountText(String text);

    void setPriceText(String text);

    void showPositionAmount(String text);

    void showConfirmDialog();

    void onOrderCancelled();

    void onEntrustSuccess(BuySellEntrust entrust);

    void showMessage(String message);

    void showResultCode(int entrustNo);

    void onOrderAttrClick(String label);

    void showToastRes(int resourceId);

    void onStatusCode(int code);

    void setStockSelectListener(StockInputListener.CloseListener listener);

    @Override
    default void setCloseListener(StockInputListener.CloseListener listener) {
        setStockSelectListener(listener);
    }

    @Override
    default void onKeyboardAttached(EditTextWithDel view) {
        updateKeyboardKeys(view);
    }

    default void updateKeyboardKeys(EditTextWithDel editText) {
    }

    default void onKeyboardRefresh() {
    }

    default void onKeyboardShown() {
    }

    default void onKeyboardHidden() {
    }

    default void onKeyboardReset() {
    }

    default void onKeyboardClosed() {
    }

    default void onTextEntered(String text) {
    }
}
