package com.elveza.service.bean;

/**
 * A convertible bond and its stock: the bond's price and rise, the stock's price and rise, the
 * premium rate, the conversion price (SharePrice) and value (SwapValue), the put and call trigger
 * prices (HSCFJ, QSCFJ), the purchase and listing dates. Codes carry their market (SH113008).
 */
public class ConvertibleBond {

    private String BondCode;
    private String BondName;
    private String BondNewPrice;
    private String BondRisePercent;
    private String SecurityCode;
    private String SecurityName;
    private String NewPrice;
    private String RisePercent;
    private String PremiumRate;
    private String SharePrice;
    private String SwapValue;
    private String HSCFJ;
    private String QSCFJ;
    private String PurchaseDate;
    private String ListDate;

    public String getBondCode() {
        return BondCode;
    }

    public String getBondName() {
        return BondName;
    }

    public String getBondNewPrice() {
        return BondNewPrice;
    }

    public String getBondRisePercent() {
        return BondRisePercent;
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

    public String getRisePercent() {
        return RisePercent;
    }

    public String getPremiumRate() {
        return PremiumRate;
    }

    public String getSharePrice() {
        return SharePrice;
    }

    public String getSwapValue() {
        return SwapValue;
    }

    public String getHSCFJ() {
        return HSCFJ;
    }

    public String getQSCFJ() {
        return QSCFJ;
    }

    public String getPurchaseDate() {
        return PurchaseDate;
    }

    public String getListDate() {
        return ListDate;
    }

    /** The number of BondRisePercent without its percent sign, 0 when there is none. */
    public double getBondRisePercentValue() {
        return toNumber(BondRisePercent);
    }

    /** The number of RisePercent without its percent sign, 0 when there is none. */
    public double getRisePercentValue() {
        return toNumber(RisePercent);
    }

    /** The number of PremiumRate without its percent sign, 0 when there is none. */
    public double getPremiumRateValue() {
        return toNumber(PremiumRate);
    }

    private static double toNumber(String percent) {
        try {
            return Double.parseDouble(percent.replace("%", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
