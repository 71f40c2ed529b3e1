package com.elveza.service.trade.bean;

/**
 * An entrust handed to a trade page to be changed (cancelled and placed again).
 */
public class CommonEntrust extends DailyEntrustC {
}
