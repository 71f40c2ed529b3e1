package com.elveza.service.trade.bean.credit;

/** A credit entrust placed (1201): its entrust number. */
public class CreditEntrustResult {
    public String mWtbh;
}
