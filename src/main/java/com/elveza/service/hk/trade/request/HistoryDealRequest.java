package com.elveza.service.hk.trade.request;

/** The deals between two dates (yyyyMMdd), a page after the cursor (dwc) of the last one. */
public class HistoryDealRequest extends HkTradeRequest {
    public HistoryDealRequest(String fundId, String queryType, String pageSize, String cursor, String startDate,
                              String endDate, String sort) {
        put("zjzh", fundId);
        put("cxlx", queryType);
        put("count", pageSize);
        put("dwc", cursor);
        put("qsrq", startDate);
        put("zzrq", endDate);
        put("px", sort);
    }
}
