package com.elveza.android.gubainfo.network.bean;

import java.io.Serializable;

/** A hot stock bar or topic of the discover page: its stock and how much it is read. */
public class GubaListData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String stockCode;
    public String stockName;
    public String stockType;
    public String stockMarket;
    public String stockbarQuote;
    public String stockbarExchange;
    public String postClickCount;
    /** What the bar's row says under its name. */
    public String soDescription;
}
