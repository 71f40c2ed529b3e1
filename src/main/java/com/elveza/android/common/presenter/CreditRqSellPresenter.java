package com.elveza.android.common.presenter;

/**
 * The credit presenter of a short sell (RQS), as the short sell page names it: the short sale of
 * a lendable stock within the lending limit ({@link CreditLendSellPresenter}).
 */
public class CreditRqSellPresenter extends CreditLendSellPresenter {
}
