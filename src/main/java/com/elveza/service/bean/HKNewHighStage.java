package com.elveza.service.bean;

/** A Hong Kong stock in its strongest stage: when it entered the pool and at what price. */
public class HKNewHighStage extends HKPoolStock {

    private String InsertTime;
    private String InsertPrice;

    public String getInsertTime() {
        return InsertTime;
    }

    public String getInsertPrice() {
        return InsertPrice;
    }
}
