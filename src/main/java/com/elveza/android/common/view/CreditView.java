package com.elveza.android.common.view;

/** The credit trade entry told of the credit state query under its own names. */
public interface CreditView extends CreditInfoView {

    void onCreditQueryStarted();

    void onCreditQueryFailed(String message);

    void onCreditQueryError(String message);

    void onCreditQueryException(String message);

    @Override
    default void onQueryStart() {
        onCreditQueryStarted();
    }

    @Override
    default void onQueryFailed(String message) {
        onCreditQueryFailed(message);
    }

    @Override
    default void onQueryError(String message) {
        onCreditQueryError(message);
    }

    @Override
    default void onQueryException(String message) {
        onCreditQueryException(message);
    }
}
