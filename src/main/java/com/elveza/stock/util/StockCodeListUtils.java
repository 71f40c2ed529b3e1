package com.elveza.stock.util;

import java.util.List;
import java.util.Vector;

/**
 * 自选股服务器的代码格式与本地 codeWithMarket 之间的转换。服务器代码形如"600000.sh"、"00700.hk"、"AAPL.us"，
 * 多个代码以逗号分隔；本地代码形如"SH600000"、"HK|00700"、"US|AAPL"（沪深京市场和板块不带"|"）。
 */
public class StockCodeListUtils {
    private static final String[] PLAIN_MARKETS = {"SH", "SZ", "BJ", "BI", "BK", "SO", "FO"};

    private static boolean isPlainMarket(String market) {
        for (String m : PLAIN_MARKETS) {
            if (m.equals(market)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "600000.sh" gives "SH600000" and "00700.hk" gives "HK|00700". A code without a single dot
     * is returned unchanged; null stays null.
     */
    public static String convertSecuCode(String secuCode) {
        if (secuCode == null) {
            return null;
        }
        String[] parts = secuCode.trim().split("\\.");
        if (parts.length != 2 || parts[0].length() == 0 || parts[1].length() == 0) {
            return secuCode;
        }
        String market = parts[1].toUpperCase();
        return isPlainMarket(market) ? market + parts[0] : market + "|" + parts[0].toUpperCase();
    }

    /**
     * "SH600000" gives "600000.sh" and "HK|00700" gives "00700.hk". A code without a market
     * prefix is returned unchanged.
     */
    public static String fromCode(String codeWithMarket) {
        if (codeWithMarket == null) {
            return null;
        }
        int bar = codeWithMarket.indexOf('|');
        if (bar > 0) {
            return codeWithMarket.substring(bar + 1) + "." + codeWithMarket.substring(0, bar).toLowerCase();
        }
        if (codeWithMarket.length() > 2 && isPlainMarket(codeWithMarket.substring(0, 2))) {
            return codeWithMarket.substring(2) + "." + codeWithMarket.substring(0, 2).toLowerCase();
        }
        return codeWithMarket;
    }

    public static String fromCodes(List<String> codesWithMarket) {
        StringBuilder sb = new StringBuilder();
        if (codesWithMarket != null) {
            for (String code : codesWithMarket) {
                if (code == null || code.length() == 0) continue;
                if (sb.length() > 0) sb.append(",");
                sb.append(fromCode(code));
            }
        }
        return sb.toString();
    }

    /**
     * Splits a comma list of server codes into local codes, skipping empty entries; null or an
     * empty string gives an empty list.
     */
    public static Vector<String> parseCodes(String codes) {
        Vector<String> result = new Vector<String>();
        if (codes == null) {
            return result;
        }
        for (String code : codes.split(",")) {
            code = code.trim();
            if (code.length() > 0) {
                result.add(convertSecuCode(code));
            }
        }
        return result;
    }

    /**
     * The plain code without its market: "SH600000" gives "600000", "HK|00700" gives "00700". A
     * server code such as "600000.sh" is converted first.
     */
    public static String formatStockCode(String code) {
        if (code == null) {
            return null;
        }
        String codeWithMarket = code.contains(".") ? convertSecuCode(code) : code;
        int bar = codeWithMarket.indexOf('|');
        if (bar > 0) {
            return codeWithMarket.substring(bar + 1);
        }
        if (codeWithMarket.length() > 2 && isPlainMarket(codeWithMarket.substring(0, 2))) {
            return codeWithMarket.substring(2);
        }
        return codeWithMarket;
    }
}
