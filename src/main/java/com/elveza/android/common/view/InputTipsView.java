package com.elveza.android.common.view;

/**
 * A trade panel whose inputs show tips above them: a price outside the day's limits, an amount
 * over what may be entrusted.
 */
public interface InputTipsView {

    void showPriceTips(int messageId);

    void showAmountTips(int messageId);

    void dismissPriceTips();

    void dismissAmountTips();
}
