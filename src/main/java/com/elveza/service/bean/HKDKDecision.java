package com.elveza.service.bean;

/** A Hong Kong stock of the DK decision pool: the time of its D point and the price at it. */
public class HKDKDecision extends HKPoolStock {

    private String DPointDateTime;
    private String InsertPrice;

    public String getDPointDateTime() {
        return DPointDateTime;
    }

    public String getInsertPrice() {
        return InsertPrice;
    }
}
