package com.elveza.service.bean;

/** A Hong Kong stock of the rated pool: its rating, when it entered the pool and at what price. */
public class HKStockRate extends HKPoolStock {

    private String StockRate;
    private String InsertTime;
    private String InsertPrice;

    public String getStockRate() {
        return StockRate;
    }

    public String getInsertTime() {
        return InsertTime;
    }

    public String getInsertPrice() {
        return InsertPrice;
    }
}
