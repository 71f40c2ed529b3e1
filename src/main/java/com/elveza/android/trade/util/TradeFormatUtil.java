package com.elveza.android.trade.util;

/**
 * Texts of the HK connect entrust rows: the stock with its channel, the direction, the time.
 */
public final class TradeFormatUtil {

    private TradeFormatUtil() {
    }

    /** The stock's name after its channel's mark (沪 the Shanghai, 深 the Shenzhen connect). */
    public static String formatStockName(String market, String name) {
        String mark = "HG".equals(market) ? "沪" : "S".equals(market) ? "深" : null;
        String stock = name == null ? "" : name;
        return mark == null ? stock : "[" + mark + "]" + stock;
    }

    /** The direction of a direction code: buy (B), sell (S), else the code itself. */
    public static String formatTradeType(String type) {
        String code = type == null ? "" : type.toUpperCase();
        return code.contains("B") ? "买入" : code.contains("S") ? "卖出" : code;
    }

    /** A time of the day (HHmmss) as HH:mm:ss, a date (yyyyMMdd) as yyyy-MM-dd. */
    public static String formatTime(String time) {
        return time != null && time.matches("\\d{8}") ? AccountCipher.formatDate(time) : AccountCipher.formatTime(time);
    }
}
