package com.elveza.service.bean;

import android.text.TextUtils;

/**
 * A news item of a theme: its title, time and address, and the stock it is about (code, market
 * prefix such as SH or HK|, name), whose quote is shown beside it.
 */
public class InvestNewsItem {

    private String title;
    private String showTime;
    private String url;
    private String secuCode;
    private String secuName;
    private String market;

    public String getTitle() {
        return title;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getUrl() {
        return url;
    }

    public String getSecuCode() {
        return secuCode;
    }

    public String getSecuName() {
        return secuName;
    }

    public String getMarket() {
        return market;
    }

    public String getCodeWithMarket() {
        return market + secuCode;
    }

    /** Whether the item names a stock whose quote can be asked for. */
    public boolean isSendHQStockDataValid() {
        return !TextUtils.isEmpty(secuCode) && !TextUtils.isEmpty(market);
    }
}
