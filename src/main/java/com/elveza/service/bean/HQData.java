package com.elveza.service.bean;

/**
 * A stock's quote as the stock-pick pages show it: its price as text, and its rise in hundredths
 * of a percent (162 is 1.62%) with the decimals it is given in.
 */
public class HQData {

    private final String displayPrice;
    private final long change;

    public HQData(String displayPrice, long change) {
        this.displayPrice = displayPrice;
        this.change = change;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    /** The rise in hundredths of a percent. */
    public long getChange() {
        return change;
    }

    /** The decimals of {@link #getChange()}. */
    public int getDecimal() {
        return 2;
    }

    /** The rise as text, such as "1.62%" or "-0.50%". */
    public String getDisplayChange() {
        return String.format(java.util.Locale.US, "%.2f%%", change / 100.0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HQData && ((HQData) o).change == change
                && String.valueOf(((HQData) o).displayPrice).equals(String.valueOf(displayPrice));
    }

    @Override
    public int hashCode() {
        return String.valueOf(displayPrice).hashCode() * 31 + (int) change;
    }
}
