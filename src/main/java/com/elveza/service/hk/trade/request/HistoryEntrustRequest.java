package com.elveza.service.hk.trade.request;

/** The orders between two dates (yyyyMMdd), a page after the cursor (dwc) of the last one. */
public class HistoryEntrustRequest extends HkTradeRequest {
    public HistoryEntrustRequest(String queryType, String pageSize, String cursor, String startDate, String endDate) {
        put("cxlx", queryType);
        put("count", pageSize);
        put("dwc", cursor);
        put("qsrq", startDate);
        put("zzrq", endDate);
    }
}
