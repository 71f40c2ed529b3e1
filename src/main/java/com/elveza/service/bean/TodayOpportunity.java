package com.elveza.service.bean;

/**
 * A theme of today's opportunities: its code, name, rise (Zdf), why it is one (Reason), whether the user follows it, and its leading stock.
 */
public class TodayOpportunity {

    private String CategoryCode;
    private String CategoryName;
    private String Zdf;
    private String Reason;
    private boolean Focused;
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

    public String getReason() {
        return Reason;
    }

    public boolean isFocused() {
        return Focused;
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

    public void setFocused(boolean focused) {
        Focused = focused;
    }
}
