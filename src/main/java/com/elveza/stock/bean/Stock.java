package com.elveza.stock.bean;

import java.io.Serializable;

/**
 * A security as the screens hand it on: its code with market ("SH600000", "HK|00700"), its name,
 * its market id in the stock table's numbering (SZ 0, SH 1, board 90, US 105, HK 116), its type
 * and priority there, and the last quote values shown for it.
 */
public class Stock implements Serializable {

    private final String stockNum;
    private String stockName;
    private int marketType;
    private int type;
    private int priority;
    private String pinyin;
    private String searchDisplayName;
    private String currentPrice;
    private String deltaPrice;
    private String deltaRate;
    private int priceColor;

    public Stock(String codeWithMarket, String name) {
        this(codeWithMarket, name, marketId(marketOf(codeWithMarket)), 0, 0);
    }

    public Stock(String codeWithMarket, String name, String currentPrice, String deltaPrice, String deltaRate,
                 int priceColor) {
        this(codeWithMarket, name);
        this.currentPrice = currentPrice;
        this.deltaPrice = deltaPrice;
        this.deltaRate = deltaRate;
        this.priceColor = priceColor;
    }

    public Stock(String codeWithMarket, String name, int market, int type, int priority) {
        this.stockNum = codeWithMarket;
        this.stockName = name;
        this.marketType = market;
        this.type = type;
        this.priority = priority;
    }

    /** The market flag: "SH" for "SH600000", "HK" for "HK|00700"; "" for none. */
    private static String marketOf(String codeWithMarket) {
        if (codeWithMarket == null) {
            return "";
        }
        int bar = codeWithMarket.indexOf('|');
        if (bar > 0) {
            return codeWithMarket.substring(0, bar).toUpperCase();
        }
        if (codeWithMarket.length() > 2 && Character.isLetter(codeWithMarket.charAt(0))
                && Character.isLetter(codeWithMarket.charAt(1))) {
            return codeWithMarket.substring(0, 2).toUpperCase();
        }
        return "";
    }

    private static int marketId(String flag) {
        switch (flag) {
            case "SH":
                return 1;
            case "SZ":
            case "BJ":
                return 0;
            case "BK":
            case "BI":
                return 90;
            case "HK":
                return 116;
            case "US":
                return 105;
            default:
                return -1;
        }
    }

    /** The code with market. */
    public String getStockNum() {
        return stockNum;
    }

    /** The code without market. */
    public String getCode() {
        String market = marketOf(stockNum);
        if (market.isEmpty()) {
            return stockNum;
        }
        int bar = stockNum.indexOf('|');
        return bar > 0 ? stockNum.substring(bar + 1) : stockNum.substring(2);
    }

    /** The market flag, such as "SH". */
    public String getStockMarketStr() {
        return marketOf(stockNum);
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public int getMarketType() {
        return marketType;
    }

    public void setmarketType(int marketType) {
        this.marketType = marketType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSearchDisplayName() {
        return searchDisplayName;
    }

    public void setSearchDisplayName(String searchDisplayName) {
        this.searchDisplayName = searchDisplayName;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getDeltaPrice() {
        return deltaPrice;
    }

    public void setDeltaPrice(String deltaPrice) {
        this.deltaPrice = deltaPrice;
    }

    public String getDeltaRate() {
        return deltaRate;
    }

    public void setDeltaRate(String deltaRate) {
        this.deltaRate = deltaRate;
    }

    public int getPriceColor() {
        return priceColor;
    }

    public void setPriceColor(int priceColor) {
        this.priceColor = priceColor;
    }

    private boolean inMarket(String... flags) {
        String market = marketOf(stockNum);
        for (String flag : flags) {
            if (flag.equals(market)) {
                return true;
            }
        }
        return false;
    }

    /** A-shares: Shanghai, Shenzhen and Beijing. */
    private boolean isHuShen() {
        return inMarket("SH", "SZ", "BJ");
    }

    /** The market flag without the separator, as "HK" for "HK|00700". */
    public String getClearStockMarketStr() {
        return marketOf(stockNum);
    }

    public boolean isGangGu() {
        return inMarket("HK");
    }

    public boolean isUSA() {
        return inMarket("US");
    }

    /** A board (sector) rather than a security. */
    public boolean isBankuai() {
        return inMarket("BK");
    }

    /** Foreign exchange. */
    public boolean isWaiHui() {
        return inMarket("FX");
    }

    /** International futures. */
    public boolean isGJQH() {
        return inMarket("NYMEX", "COMEX", "CBOT", "LME", "IPE");
    }

    /** Domestic commodity futures. */
    public boolean isSPQH() {
        return inMarket("SHFE", "DCE", "CZCE");
    }

    /** Spot goods, such as the gold exchange's. */
    public boolean isSpot() {
        return inMarket("SGE");
    }

    /** Treasury bond futures: T, TF and TS contracts of CFFEX. */
    public boolean isTreasuryGZQH() {
        return inMarket("CFFEX") && getCode().startsWith("T");
    }

    /** Quotes of everything but A-shares and boards come from the second (Windows) quote server. */
    public boolean isToWindowsServer() {
        return !isHuShen() && !isBankuai();
    }

    /** Futures show their change against yesterday's settlement price. */
    public boolean isUseYesterdaySettle() {
        return isSPQH() || isGJQH() || inMarket("CFFEX");
    }

    /** Funds listed in Shanghai (5xxxxx) and Shenzhen (15, 16, 18xxxx). */
    public boolean isJiJin() {
        String code = getCode();
        return (inMarket("SH") && code.startsWith("5")) || (inMarket("SZ") && (code.startsWith("15")
                || code.startsWith("16") || code.startsWith("18")));
    }

    /**
     * Bonds: Shanghai 01xxxx, 02xxxx, 1xxxxx (repos 204xxx among them) and Shenzhen 10xxxx to
     * 13xxxx; traded by the hundred yuan of face value.
     */
    public boolean isZhaiQuan() {
        String code = getCode();
        return (inMarket("SH") && (code.startsWith("01") || code.startsWith("02") || code.startsWith("1")
                || code.startsWith("204"))) || (inMarket("SZ") && (code.startsWith("10") || code.startsWith("11")
                || code.startsWith("12") || code.startsWith("13")));
    }

    /** Exchange options have eight-digit codes. */
    public boolean isStockOptions() {
        return inMarket("SH", "SZ") && getCode().length() == 8;
    }

    /** The index of the whole market (Shanghai 000xxx, Shenzhen 399xxx). */
    public boolean isDaPan() {
        String code = getCode();
        return (inMarket("SH") && code.startsWith("000")) || (inMarket("SZ") && code.startsWith("399"));
    }

    /** Shares of the National Equities Exchange (the third board). */
    public boolean isSBStock() {
        return inMarket("SB");
    }

    /** A single A-share: not an index, fund or option. */
    public boolean isHuShenGeGu() {
        return isHuShen() && !isDaPan() && !isJiJin() && !isStockOptions();
    }

    /** Shanghai and Shenzhen shares that the app's A-share trading can buy and sell. */
    public boolean isSupportTrade() {
        return isHuShen() && !isDaPan() && !isStockOptions();
    }
}
