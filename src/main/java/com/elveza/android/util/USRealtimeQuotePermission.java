/*
 * Grants the realtime quote permission exactly when the routed TradeEntry reports a real trade;
 * any failure in the lookup or the call yields false.
 */
package com.elveza.android.util;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.entry.TradeEntry;

/**
 * 美港股实时行情权限
 *
 */
public class USRealtimeQuotePermission {

    public static final boolean hasUSRealtimeQuotePermission(){
        boolean result = false;
        try{
            TradeEntry tradeEntry = ModuleRouter.get(TradeEntry.class);
            result = tradeEntry.isRealTrade();
        }catch(Throwable t){
            result = false;
        }
        return result;
    }


}
