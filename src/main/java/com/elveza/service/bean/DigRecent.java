package com.elveza.service.bean;

/** A stock that often reaches its limit up: market prefix (SH, SZ), code, name, price, rise (Zdf), its limit-ups in the last month and the last one's date. */
public class DigRecent {

    private String Market;
    private String SecurityCode;
    private String Name;
    private String New;
    private String Zdf;
    private String LimitUpTimes;
    private String LastLimitUpDate;

    public String getMarket() {
        return Market;
    }

    public String getSecurityCode() {
        return SecurityCode;
    }

    public String getName() {
        return Name;
    }

    public String getNew() {
        return New;
    }

    public String getZdf() {
        return Zdf;
    }

    public String getLimitUpTimes() {
        return LimitUpTimes;
    }

    public String getLastLimitUpDate() {
        return LastLimitUpDate;
    }
}
