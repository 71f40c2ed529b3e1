package com.elveza.service.bean;

/** A Hong Kong value-growth stock: its ROE, when it entered the pool and at what price. */
public class HKValueGrowth extends HKPoolStock {

    private String ROE;
    private String InsertTime;
    private String InsertPrice;

    public String getROE() {
        return ROE;
    }

    public String getInsertTime() {
        return InsertTime;
    }

    public String getInsertPrice() {
        return InsertPrice;
    }
}
