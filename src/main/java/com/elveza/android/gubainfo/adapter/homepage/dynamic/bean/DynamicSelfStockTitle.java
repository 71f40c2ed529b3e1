package com.elveza.android.gubainfo.adapter.homepage.dynamic.bean;

/** The head of the self-stock section: its title and its two column names. */
public class DynamicSelfStockTitle {

    private final String title;
    private final String daysColumn;
    private final String priceColumn;

    public DynamicSelfStockTitle(String title, String daysColumn, String priceColumn) {
        this.title = title;
        this.daysColumn = daysColumn;
        this.priceColumn = priceColumn;
    }

    public String getTitle() {
        return title;
    }

    public String getDaysColumn() {
        return daysColumn;
    }

    public String getPriceColumn() {
        return priceColumn;
    }
}
