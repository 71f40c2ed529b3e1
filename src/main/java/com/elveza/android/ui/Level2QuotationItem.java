package com.elveza.android.ui;

/**
 * One row of the level-2 order book: a buy level and a sell level side by side, as shown. The
 * first row of a list holds the totals, with the number of levels on each side.
 */
public class Level2QuotationItem {

    private final String buyNo;
    private final String buyPrice;
    private final String buyVolume;
    private final int buyPriceColor;
    private final String sellNo;
    private final String sellPrice;
    private final String sellVolume;
    private final int sellPriceColor;
    private int buyCount;
    private int sellCount;

    public Level2QuotationItem(String buyNo, String buyPrice, String buyVolume, int buyPriceColor,
            String sellNo, String sellPrice, String sellVolume, int sellPriceColor) {
        this.buyNo = buyNo;
        this.buyPrice = buyPrice;
        this.buyVolume = buyVolume;
        this.buyPriceColor = buyPriceColor;
        this.sellNo = sellNo;
        this.sellPrice = sellPrice;
        this.sellVolume = sellVolume;
        this.sellPriceColor = sellPriceColor;
    }

    /** The totals row: total volumes and how many levels each side has. */
    public static Level2QuotationItem totals(String buyVolume, int buyCount, String sellVolume, int sellCount) {
        Level2QuotationItem item = new Level2QuotationItem("", "", buyVolume, 0, "", "", sellVolume, 0);
        item.buyCount = buyCount;
        item.sellCount = sellCount;
        return item;
    }

    public String getBuyNo() {
        return buyNo;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public String getBuyVolume() {
        return buyVolume;
    }

    public int getBuyPriceColor() {
        return buyPriceColor;
    }

    public String getSellNo() {
        return sellNo;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public String getSellVolume() {
        return sellVolume;
    }

    public int getSellPriceColor() {
        return sellPriceColor;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public int getSellCount() {
        return sellCount;
    }
}
