package com.elveza.service.trade.bean.credit;

/** A repayment's result (1203): the amount actually repaid and what is left unpaid. */
public class CreditRepayResult {
    public String mSjhkje;
    public String mWhje;
}
