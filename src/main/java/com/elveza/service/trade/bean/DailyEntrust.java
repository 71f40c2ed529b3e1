package com.elveza.service.trade.bean;

/**
 * A row of the day's entrust list; same fields as {@link DailyEntrustC}, whose cursor (dwc)
 * pages the list.
 */
public class DailyEntrust extends DailyEntrustC {
}
