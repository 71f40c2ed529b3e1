package com.elveza.service.bean;

/** A stock of good limit-up genes: market prefix (SH, SZ), code, name, price, rise (Zdf) and its gene score (DNA). */
public class DigDNA {

    private String Market;
    private String SecurityCode;
    private String Name;
    private String New;
    private String Zdf;
    private String DNA;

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

    public String getDNA() {
        return DNA;
    }
}
