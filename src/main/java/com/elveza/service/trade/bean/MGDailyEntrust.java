package com.elveza.service.trade.bean;

/**
 * A row of the credit account's entrusts of the day (1206); the same row as a cancellable one,
 * whose cursor (dwc) pages the list.
 */
public class MGDailyEntrust extends MGDailyEntrustC {
}
