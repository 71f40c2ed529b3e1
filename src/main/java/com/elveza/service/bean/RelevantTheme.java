package com.elveza.service.bean;

/**
 * A theme related to another one: its code, name, rise (Zdf), page address and its leading stock.
 */
public class RelevantTheme {

    private String CategoryCode;
    private String CategoryName;
    private String Zdf;
    private String CategoryUrl;
    private String Market;
    private String SecuCode;
    private String SecuName;

    public String getCategoryCode() {
        return CategoryCode;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public String getZdf() {
        return Zdf;
    }

    public String getCategoryUrl() {
        return CategoryUrl;
    }

    public String getMarket() {
        return Market;
    }

    public String getSecuCode() {
        return SecuCode;
    }

    public String getSecuName() {
        return SecuName;
    }

    public String getCodeWithMarket() {
        return Market + SecuCode;
    }

    /** Whether the row names a stock whose quote can be asked for. */
    public boolean isSendHQStockDataValid() {
        return Market != null && !Market.isEmpty() && SecuCode != null && !SecuCode.isEmpty();
    }
}
