package com.elveza.stock.util;

/**
 * 股票代码（codeWithMarket）的解析：沪深京市场和板块为"市场标记+代码"（如"SH600000"、"SZ000001"、"BJ830001"、
 * 板块"BI0475"），其余市场为"市场标记|代码"（如"HK|00700"、"US|AAPL"）。码表中的市场编号：深圳 0、上海 1、
 * 北京 0、板块 90、港股 116、美股 105（纳斯达克）、106（纽约）、107（美国交易所）。
 */
public class StockCodeUtil {
    public static final int MARKET_SZ = 0;
    public static final int MARKET_SH = 1;
    public static final int MARKET_BK = 90;
    public static final int MARKET_HK = 116;
    public static final int MARKET_US = 105;

    private static final String[] PLAIN_FLAGS = {"SH", "SZ", "BJ", "BI", "BK", "SO", "FO"};

    private static boolean isPlainFlag(String flag) {
        for (String f : PLAIN_FLAGS) {
            if (f.equals(flag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The market flag of a code with market: "SH600000" gives "SH", "HK|00700" gives "HK"; null
     * when it has none.
     */
    public static String getMarket(String codeWithMarket) {
        if (codeWithMarket == null) {
            return null;
        }
        int bar = codeWithMarket.indexOf('|');
        if (bar > 0) {
            return codeWithMarket.substring(0, bar).toUpperCase();
        }
        if (codeWithMarket.length() > 2 && isPlainFlag(codeWithMarket.substring(0, 2).toUpperCase())) {
            return codeWithMarket.substring(0, 2).toUpperCase();
        }
        return null;
    }

    public static String getMarketCode(String codeWithMarket) {
        return getMarket(codeWithMarket);
    }

    /**
     * The code without its market: "SH600000" gives "600000", "HK|00700" gives "00700"; a code
     * without market comes back as it is.
     */
    public static String getStockCode(String codeWithMarket) {
        if (codeWithMarket == null) {
            return null;
        }
        int bar = codeWithMarket.indexOf('|');
        if (bar > 0) {
            return codeWithMarket.substring(bar + 1);
        }
        return getMarket(codeWithMarket) != null ? codeWithMarket.substring(2) : codeWithMarket;
    }

    public static String getPlainCode(String codeWithMarket) {
        return getStockCode(codeWithMarket);
    }

    public static String getPureCode(String codeWithMarket) {
        return getStockCode(codeWithMarket);
    }

    public static String toDisplayCode(String codeWithMarket) {
        return getStockCode(codeWithMarket);
    }

    /**
     * The market id of a code with market in the stock table's numbering; -1 for none.
     */
    public static int getMarketId(String codeWithMarket) {
        return parseMarketId(getMarket(codeWithMarket));
    }

    /**
     * The market id of a market flag, in any case: "SH" gives 1, "hk" gives 116; -1 for none.
     */
    public static int parseMarketId(String flag) {
        if (flag == null) {
            return -1;
        }
        switch (flag.toUpperCase()) {
            case "SH":
                return MARKET_SH;
            case "SZ":
            case "BJ":
                return MARKET_SZ;
            case "BI":
            case "BK":
                return MARKET_BK;
            case "HK":
                return MARKET_HK;
            case "US":
                return MARKET_US;
            default:
                return -1;
        }
    }

    /**
     * The market flag of a market id: "1" gives "SH", "105" to "107" give "US"; null for an
     * unknown id. withBar is kept for the callers and changes nothing.
     */
    public static String getMarketFlag(String marketId, boolean withBar) {
        int id;
        try {
            id = Integer.parseInt(marketId.trim());
        } catch (Exception e) {
            return null;
        }
        switch (id) {
            case MARKET_SZ:
                return "SZ";
            case MARKET_SH:
                return "SH";
            case MARKET_BK:
                return "BI";
            case MARKET_HK:
                return "HK";
            case MARKET_US:
            case 106:
            case 107:
                return "US";
            default:
                return null;
        }
    }

    /**
     * "SH" and "600000" give "SH600000"; "HK" and "00700" give "HK|00700".
     */
    public static String getCodeWithMarket(String flag, String code) {
        if (flag == null || code == null) {
            return null;
        }
        String f = flag.toUpperCase();
        return isPlainFlag(f) ? f + code : f + "|" + code;
    }

    /**
     * A plain code as the stock table keeps it for the market id: Hong Kong codes are five digits
     * ("700" gives "00700"), letters are upper case.
     */
    public static String formatStockCode(String marketId, String code) {
        if (code == null) {
            return null;
        }
        String c = code.trim().toUpperCase();
        if (String.valueOf(MARKET_HK).equals(marketId) && c.matches("\\d{1,4}")) {
            c = String.format("%05d", Integer.parseInt(c));
        }
        return c;
    }

    /**
     * A code as a user writes it, with or without market: "600000" gives "SH600000", "000001"
     * gives "SZ000001", "00700" gives "HK|00700", a code with market stays; null when none fits.
     */
    public static String toCodeWithMarket(String code) {
        if (code == null) {
            return null;
        }
        String c = code.trim().toUpperCase();
        if (getMarket(c) != null) {
            return c;
        }
        if (c.matches("\\d{6}")) {
            if (c.startsWith("6") || c.startsWith("5") || c.startsWith("9")) {
                return "SH" + c;
            }
            if (c.startsWith("8") || c.startsWith("4")) {
                return "BJ" + c;
            }
            return "SZ" + c;
        }
        if (c.matches("\\d{5}")) {
            return "HK|" + c;
        }
        if (c.matches("[A-Z.]+")) {
            return "US|" + c;
        }
        return null;
    }

    /** The code in the form above ({@link #toCodeWithMarket}); a code that fits none is kept. */
    public static String normalize(String code) {
        String withMarket = toCodeWithMarket(code);
        return withMarket != null ? withMarket : code;
    }

    /** Whether a code with its market ("SH204001") is a treasury reverse repo, traded by its yield. */
    public static boolean isValidStockCode(String codeWithMarket) {
        return codeWithMarket != null && (codeWithMarket.startsWith("SH204") || codeWithMarket.startsWith("SZ1318"));
    }

    /**
     * Codes whose quotes come by the price-quote protocol (P5502) rather than the self-stock one
     * (P5059): Beijing stocks and boards.
     */
    public static boolean isValidCode(String codeWithMarket) {
        return isBJMarket(codeWithMarket) || isAShareBlock(codeWithMarket);
    }

    public static boolean isSHMarket(String codeWithMarket) {
        return "SH".equals(getMarket(codeWithMarket));
    }

    public static boolean isSZMarket(String codeWithMarket) {
        return "SZ".equals(getMarket(codeWithMarket));
    }

    public static boolean isBJMarket(String codeWithMarket) {
        return "BJ".equals(getMarket(codeWithMarket));
    }

    public static boolean isShCode(String codeWithMarket) {
        return isSHMarket(codeWithMarket);
    }

    /**
     * Shanghai indexes are SH000xxx, Shenzhen ones SZ399xxx; Hong Kong and US indexes are those
     * of isHkIndex and isUsIndex.
     */
    public static boolean isIndex(String codeWithMarket) {
        String code = getStockCode(codeWithMarket);
        if (isSHMarket(codeWithMarket)) {
            return code.startsWith("000");
        }
        if (isSZMarket(codeWithMarket)) {
            return code.startsWith("399");
        }
        return isHkIndex(codeWithMarket) || isUsIndex(codeWithMarket);
    }

    /** Hong Kong index codes are letters, such as HK|HSI. */
    public static boolean isHkIndex(String codeWithMarket) {
        return "HK".equals(getMarket(codeWithMarket)) && getStockCode(codeWithMarket).matches("[A-Z]+");
    }

    public static boolean isHkStock(String codeWithMarket) {
        return "HK".equals(getMarket(codeWithMarket)) && !isHkIndex(codeWithMarket);
    }

    public static boolean isHKIndex(String codeWithMarket) {
        return isHkIndex(codeWithMarket);
    }

    public static boolean isHKStock(String codeWithMarket) {
        return isHkStock(codeWithMarket);
    }

    /** Stocks traded through the Hong Kong connect are Hong Kong stocks. */
    public static boolean isGgtStock(String codeWithMarket) {
        return isHkStock(codeWithMarket);
    }

    /** US index codes start with a dot, such as US|.DJI. */
    public static boolean isUsIndex(String codeWithMarket) {
        return "US".equals(getMarket(codeWithMarket)) && getStockCode(codeWithMarket).startsWith(".");
    }

    public static boolean isUsStock(String codeWithMarket) {
        return "US".equals(getMarket(codeWithMarket)) && !isUsIndex(codeWithMarket);
    }

    public static boolean isUSIndex(String codeWithMarket) {
        return isUsIndex(codeWithMarket);
    }

    public static boolean isUSStock(String codeWithMarket) {
        return isUsStock(codeWithMarket);
    }

    /** Anything outside the Shanghai, Shenzhen and Beijing markets. */
    public static boolean isNonAShare(String codeWithMarket) {
        String market = getMarket(codeWithMarket);
        return !"SH".equals(market) && !"SZ".equals(market) && !"BJ".equals(market);
    }

    /** Boards (BI0475, BK0475). */
    public static boolean isAShareBlock(String codeWithMarket) {
        String market = getMarket(codeWithMarket);
        return "BI".equals(market) || "BK".equals(market);
    }

    /** A board's code is not shown under its name. */
    public static boolean isCodeHidden(String codeWithMarket) {
        return isAShareBlock(codeWithMarket);
    }

    public static boolean isFutures(String codeWithMarket) {
        String market = getMarket(codeWithMarket);
        return "SHFE".equals(market) || "DCE".equals(market) || "CZCE".equals(market) || "CFFEX".equals(market);
    }

    public static boolean isForex(String codeWithMarket) {
        return "FX".equals(getMarket(codeWithMarket));
    }

    /** A-share codes that belong to no industry or concept board: indexes, funds and bonds. */
    public static boolean isExcludedFromBk(String codeWithMarket) {
        return isIndex(codeWithMarket) || isListedFund(codeWithMarket) || isFundCode(codeWithMarket) || isBonds(codeWithMarket);
    }

    /** Funds listed in Shanghai (5xxxxx) and Shenzhen (15, 16, 18xxxx). */
    private static boolean isListedFund(String codeWithMarket) {
        String code = getStockCode(codeWithMarket);
        if (isSHMarket(codeWithMarket)) {
            return code.startsWith("5");
        }
        return isSZMarket(codeWithMarket) && (code.startsWith("15") || code.startsWith("16") || code.startsWith("18"));
    }

    /** Codes whose deals come without an order count: indexes, funds and bonds. */
    public static boolean isWithoutOrder(String codeWithMarket) {
        return isExcludedFromBk(codeWithMarket);
    }

    /** Futures, and spot goods that trade like them (the gold exchange's). */
    public static boolean isFuturesLike(String codeWithMarket) {
        return isFutures(codeWithMarket) || "SGE".equals(getMarket(codeWithMarket));
    }

    /**
     * Codes that lend funds: the treasury reverse repos of Shanghai (204xxx) and Shenzhen
     * (1318xx). The stock screen opens the fund trade (reverse repo) panel for them.
     */
    public static boolean isFundCode(String codeWithMarket) {
        String code = getStockCode(codeWithMarket);
        return isSHMarket(codeWithMarket) ? code.startsWith("204") : isSZMarket(codeWithMarket) && code.startsWith("1318");
    }

    /** Bonds: Shanghai 1xxxxx and Shenzhen 10 to 13xxxx. */
    public static boolean isBonds(String codeWithMarket) {
        String code = getStockCode(codeWithMarket);
        if (isSHMarket(codeWithMarket)) {
            return code.startsWith("1");
        }
        return isSZMarket(codeWithMarket) && code.length() > 1 && code.charAt(0) == '1' && code.charAt(1) <= '3';
    }

    /**
     * Funds and bonds trade in thousandths: Shanghai 5xxxxx and 1xxxxx, Shenzhen 1xxxxx.
     */
    public static boolean needsExtraDecimal(String codeWithMarket) {
        String code = getStockCode(codeWithMarket);
        if (isSHMarket(codeWithMarket)) {
            return code.startsWith("5") || code.startsWith("1");
        }
        return isSZMarket(codeWithMarket) && code.startsWith("1");
    }

    /** Hong Kong stocks and indexes (the first market counted against a group's limit). */
    public static boolean matchesFirstMarket(String codeWithMarket) {
        return isHkStock(codeWithMarket);
    }

    public static boolean matchesSecondMarket(String codeWithMarket) {
        return isHkIndex(codeWithMarket);
    }

    /** A market given as flag ("SH", "hk") or as market id ("1", "116"): its flag, or null. */
    public static String getMarketPrefix(String market) {
        if (market == null) {
            return null;
        }
        String flag = getMarketFlag(market, false);
        return flag != null ? flag : market.trim().toUpperCase();
    }

    /** A market (flag or id) and a plain code: "1" or "SH" and "600000" give "SH600000". */
    public static String buildStockCode(String market, String code) {
        return getCodeWithMarket(getMarketPrefix(market), code);
    }

    public static String joinCode(String flag, String code) {
        return getCodeWithMarket(flag, code);
    }

    /** {flag, code}: "SH600000" gives {"SH", "600000"}, "HK|00700" gives {"HK", "00700"}. */
    public static String[] splitCodeWithMarket(String codeWithMarket) {
        return new String[]{getMarket(codeWithMarket), getStockCode(codeWithMarket)};
    }

    public static String getMarketName(String marketId, boolean withBar) {
        return getMarketFlag(marketId, withBar);
    }

    public static int getMarketType(String flag) {
        return parseMarketId(flag);
    }

    public static String parseMarket(String codeWithMarket) {
        return getMarket(codeWithMarket);
    }

    public static String getMarketFromCode(String codeWithMarket) {
        return getMarket(codeWithMarket);
    }

    public static String getCode(String codeWithMarket) {
        return getStockCode(codeWithMarket);
    }

    public static String getCodeWithoutMarket(String codeWithMarket) {
        return getStockCode(codeWithMarket);
    }

    public static String getDisplayCode(String codeWithMarket) {
        return getStockCode(codeWithMarket);
    }

    /** Codes of a market that has a market id (A shares, boards, Hong Kong, US). */
    public static boolean isSupported(String codeWithMarket) {
        return getMarketId(codeWithMarket) >= 0;
    }

    public static boolean isAShare(String codeWithMarket) {
        return getMarket(codeWithMarket) != null && !isNonAShare(codeWithMarket);
    }

    public static boolean isSH(String codeWithMarket) {
        return isSHMarket(codeWithMarket);
    }

    public static boolean isSZ(String codeWithMarket) {
        return isSZMarket(codeWithMarket);
    }

    public static boolean isHk(String codeWithMarket) {
        return "HK".equals(getMarket(codeWithMarket));
    }

    /** Quotes of all but A shares and boards come from the Windows quote servers (Stock.isToWindowsServer). */
    public static boolean isWindowsMarket(String codeWithMarket) {
        return isNonAShare(codeWithMarket) && !isAShareBlock(codeWithMarket);
    }

    public static boolean shouldHideCode(String codeWithMarket) {
        return isCodeHidden(codeWithMarket);
    }

    /**
     * The search result category of a market, type and priority (StockSearchQuery's category).
     */
    public static String getTypeName(int market, int type, int priority) {
        switch (market) {
            case MARKET_SH:
                return type == 1 ? "沪指" : "沪A";
            case MARKET_SZ:
                return type == 5 ? "深指" : "深A";
            case MARKET_BK:
                return "板块";
            case MARKET_HK:
                return "港股";
            case MARKET_US:
            case 106:
            case 107:
                return "美股";
            default:
                return "其他";
        }
    }
}
