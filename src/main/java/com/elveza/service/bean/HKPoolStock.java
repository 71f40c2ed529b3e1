package com.elveza.service.bean;

/** A Hong Kong stock of a stock-pick pool: its code, name, price, change and rise. */
public class HKPoolStock {

    private String SecurityCode;
    private String SecurityName;
    private String NewPrice;
    private String RiseValue;
    private String RisePercent;

    /** The code with its market, as the quote screens take it (HK|00700). */
    public String getSecurityCodeWithMarket() {
        return "HK|" + SecurityCode;
    }

    public String getSecurityCode() {
        return SecurityCode;
    }

    public String getSecurityName() {
        return SecurityName;
    }

    public String getNewPrice() {
        return NewPrice;
    }

    public String getRiseValue() {
        return RiseValue;
    }

    public String getRisePercent() {
        return RisePercent;
    }
}
