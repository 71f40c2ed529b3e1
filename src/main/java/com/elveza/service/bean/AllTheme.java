package com.elveza.service.bean;

/**
 * A theme of the theme list: its code, name and rise (Zdf), and its leading stock (market prefix such as SH, code, name).
 */
public class AllTheme {

    private String CategoryCode;
    private String CategoryName;
    private String Zdf;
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
