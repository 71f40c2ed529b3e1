package com.elveza.service.bean;

/** A stock that reached its limit up on a day: market prefix (SH, SZ), code, name, price, rise, its limit-up gene score and when the limit was sealed. */
public class LimitUpMonitor {

    private String Market;
    private String SecurityCode;
    private String Name;
    private String New;
    private String Zf;
    private String LimitUpGene;
    private String SealedDateTime;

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

    public String getZf() {
        return Zf;
    }

    public String getLimitUpGene() {
        return LimitUpGene;
    }

    public String getSealedDateTime() {
        return SealedDateTime;
    }
}
