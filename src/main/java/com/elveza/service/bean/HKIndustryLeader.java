package com.elveza.service.bean;

/** A Hong Kong industry leader: its industry, revenue (YS), when it entered the pool, at what price, and its rise since. */
public class HKIndustryLeader extends HKPoolStock {

    private String Industry;
    private String YS;
    private String InsertTime;
    private String InsertPrice;
    private String PerfmRiseRate;

    public String getIndustry() {
        return Industry;
    }

    public String getYS() {
        return YS;
    }

    public String getInsertTime() {
        return InsertTime;
    }

    public String getInsertPrice() {
        return InsertPrice;
    }

    public String getPerfmRiseRate() {
        return PerfmRiseRate;
    }
}
