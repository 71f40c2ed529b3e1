package com.elveza.android.common.presenter;

import com.elveza.android.common.view.CreditInfoView;

/** Asks the credit (margin) state of the current account for a page. */
public interface ICreditInfoPresenter {

    void requestCreditInfo();

    void onStop();

    default void setView(CreditInfoView view) {
    }

    default void attachView(Object view) {
        if (view instanceof CreditInfoView) {
            setView((CreditInfoView) view);
        }
    }

    default void queryCreditInfo() {
        requestCreditInfo();
    }

    default void detachView() {
        onStop();
    }
}
