package com.elveza.android.common.constant;

import com.elveza.service.hk.trade.common.HkTradeDict;

/** The market codes the HK/US trade pages trade in, as the HK trade server names them (scdm). */
public final class MarketCode {

    public static final String HK = HkTradeDict.scdm_hk.getValue();
    public static final String USA = HkTradeDict.scdm_usa.getValue();

    private MarketCode() {
    }
}
