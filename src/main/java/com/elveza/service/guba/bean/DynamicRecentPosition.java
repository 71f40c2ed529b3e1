package com.elveza.service.guba.bean;

/** A user's latest portfolio change: the portfolio, the stock, bought or sold, when. */
public class DynamicRecentPosition {

    private String portfolio_name;
    private String stock_name;
    private String action;
    private String time;

    public String getPortfolioName() {
        return portfolio_name;
    }

    public String getStockName() {
        return stock_name;
    }

    public String getAction() {
        return action;
    }

    public String getTime() {
        return time;
    }
}
