package com.elveza.service.trade.bean;

/** An entrust of the day of the credit (margin) account: the same row as an A-share entrust. */
public class MGDailyEntrustC extends DailyEntrustC {
}
