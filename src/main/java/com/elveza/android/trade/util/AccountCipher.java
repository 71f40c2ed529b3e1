package com.elveza.android.trade.util;

import android.content.Context;
import android.util.Base64;

import com.elveza.android.trade.R;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.service.trade.common.UserInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;

/**
 * The small rules of the trade pages: price steps, quantities by ratio and by lot, fee amounts,
 * colours and dates as the pages show them, links the pages open, and their short messages.
 */
public class AccountCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static BigDecimal parse(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A number as the trade pages write one: digits with a sign and decimals ("-12.50"). */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    /** A number above zero. */
    public static boolean isPositive(String text) {
        return isNumeric(text) && new BigDecimal(text).signum() > 0;
    }

    /** A price one tick (one unit of its last decimal) lower, not below zero. */
    public static String stepDownPrice(String price, int decimals) {
        return stepPrice(price, decimals, -1);
    }

    public static String stepUpPrice(String price, int decimals) {
        return stepPrice(price, decimals, 1);
    }

    /** As {@link #stepDownPrice}; an empty price stays empty. */
    public static String stepDownPriceByButton(String price, int decimals, boolean byButton) {
        return stepDownPrice(price, decimals);
    }

    public static String stepUpPriceByButton(String price, int decimals, boolean byButton) {
        return stepUpPrice(price, decimals);
    }

    private static String stepPrice(String price, int decimals, int direction) {
        BigDecimal value = parse(price);
        if (value == null) {
            return price == null ? "" : price;
        }
        BigDecimal tick = BigDecimal.ONE.movePointLeft(Math.max(decimals, 0));
        BigDecimal next = value.add(tick.multiply(BigDecimal.valueOf(direction)));
        if (next.signum() < 0) {
            next = BigDecimal.ZERO;
        }
        return next.setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString();
    }

    /** A quantity one step more. */
    public static String addQuantity(String current, String step) {
        BigDecimal value = parse(current);
        BigDecimal by = parse(step);
        if (by == null) {
            return current;
        }
        return (value == null ? by : value.add(by)).stripTrailingZeros().toPlainString();
    }

    /** A quantity one step less, not below zero. */
    public static String subtractQuantity(String current, String step) {
        BigDecimal value = parse(current);
        BigDecimal by = parse(step);
        if (value == null || by == null) {
            return current == null ? "" : current;
        }
        BigDecimal next = value.subtract(by);
        return (next.signum() < 0 ? BigDecimal.ZERO : next).stripTrailingZeros().toPlainString();
    }

    /**
     * The quantity a buy ratio stands for (1 all, 2 a half, 3 a third, 4 a quarter of the
     * available), in whole lots.
     */
    public static String buyQuantityByRatio(String available, int ratio, String lot) {
        BigDecimal value = parse(available);
        BigDecimal unit = parse(lot);
        if (value == null) {
            return "";
        }
        if (unit == null || unit.signum() <= 0) {
            unit = BigDecimal.valueOf(100);
        }
        BigDecimal part = value.divide(BigDecimal.valueOf(Math.max(ratio, 1)), 4, RoundingMode.DOWN);
        return part.divide(unit, 0, RoundingMode.DOWN).multiply(unit).stripTrailingZeros().toPlainString();
    }

    /** As for a buy, except that selling all sells an odd remainder too. */
    public static String sellQuantityByRatio(String available, int ratio, String lot) {
        if (ratio <= 1) {
            BigDecimal value = parse(available);
            return value == null ? "" : value.stripTrailingZeros().toPlainString();
        }
        return buyQuantityByRatio(available, ratio, lot);
    }

    /** A fee rate given as a number or a percent ("0.03%"). */
    public static String parseFeeRate(String feeRate) {
        if (feeRate == null) {
            return "0";
        }
        String rate = feeRate.trim();
        boolean percent = rate.endsWith("%");
        BigDecimal value = parse(percent ? rate.substring(0, rate.length() - 1) : rate);
        if (value == null) {
            return "0";
        }
        return (percent ? value.movePointLeft(2) : value).stripTrailingZeros().toPlainString();
    }

    /** The fee of an amount at a rate, to the cent. */
    public static String calculateFeeAmount(String rate, String amount) {
        BigDecimal r = parse(rate);
        BigDecimal a = parse(amount);
        if (r == null || a == null) {
            return "0.00";
        }
        return a.multiply(r).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A colour resource's text ("#AARRGGBB" or "#RRGGBB") as an HTML colour ("#RRGGBB"). */
    public static String toHtmlColor(String color) {
        if (color != null && color.startsWith("#") && color.length() == 9) {
            return "#" + color.substring(3);
        }
        return color;
    }

    public static String formatColor(String color) {
        return toHtmlColor(color);
    }

    /** Whether the time ("yyyy-MM-dd HH:mm:ss", or its date part) is today. */
    public static boolean isToday(String time) {
        if (time == null || time.length() < 10) {
            return false;
        }
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        return time.startsWith(today);
    }

    /** The time in another format; the time as it is when it does not parse. */
    public static String convertDate(String time, java.text.SimpleDateFormat from, java.text.SimpleDateFormat to) {
        try {
            return to.format(from.parse(time));
        } catch (java.text.ParseException | RuntimeException e) {
            return time;
        }
    }

    /** A date "yyyyMMdd" as "yyyy-MM-dd". */
    public static String formatDate(String date) {
        if (date != null && date.matches("\\d{8}")) {
            return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
        }
        return date == null ? "" : date;
    }

    /** A time "HHmmss" as "HH:mm:ss". */
    public static String formatTime(String time) {
        if (time != null && time.matches("\\d{6}")) {
            return time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4);
        }
        return time == null ? "" : time;
    }

    /** The text of a code the server sends Base64-encoded. */
    public static String decode(String code) {
        try {
            return new String(Base64.decode(code, Base64.DEFAULT), UTF8);
        } catch (RuntimeException e) {
            return code;
        }
    }

    /** The account of a market ("SH", "SZ") in a decoded JSON object of accounts by market, else "". */
    public static String getAccountForMarket(String json, String market) {
        try {
            return new org.json.JSONObject(json).optString(market, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** An account put into a template the server sent ("%s" stands for the account). */
    public static String formatWith(String template, String account) {
        return template != null && template.contains("%s") ? String.format(template, account) : account;
    }

    /** Logs the current account out; it stays among the saved accounts (its id is still known). */
    public static void clearUser() {
        UserInfo.getInstance().loginOutFunc(UserInfo.getInstance().getKeyFunc());
    }

    public static void open(String url) {
        openUrl(url);
    }

    public static void openScheme(String url) {
        openUrl(url);
    }

    /** Opens a page of the app's links ({@code dfcft://...}). */
    public static void openUrl(String url) {
        if (url != null) {
            CustomURL.handle(url);
        }
    }

    public static void showToast(Context context, int messageId) {
        showMessage(context, messageId);
    }

    public static String formatHtmlColor(String color) {
        return formatColor(color);
    }

    public static void showMessage(Context context, int messageId) {
        DialogUtils.showToast(context.getString(messageId));
    }

    public static void showHint(Context context, int messageId) {
        showMessage(context, messageId);
    }

    public static void showInvalidTimeTip(Context context) {
        showMessage(context, R.string.trade_query_time_invalid);
    }

    public static void showRangeExceededTip(Context context) {
        showMessage(context, R.string.trade_query_time_range_exceeded);
    }

    public static void showInvalidTimeToast(Context context) {
        showInvalidTimeTip(context);
    }

    public static void showTimeRangeExceededToast(Context context) {
        showRangeExceededTip(context);
    }

    public static boolean isNumber(String text) {
        return isNumeric(text);
    }

    /** A text that is neither null nor empty. */
    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /** A market the credit orders go to: Shanghai or Shenzhen. */
    public static boolean isValidMarket(String market) {
        return "SH".equals(market) || "SZ".equals(market);
    }

    /** A text that says something (not empty). */
    public static boolean isValid(String text) {
        return text != null && text.trim().length() > 0;
    }

    /** The same, as the credit quick panels say it of a stock's flag. */
    public static boolean isValidCode(String code) {
        return isValid(code);
    }

    /** A request of a panel failed with an error code: the retry message is shown. */
    public static void handleErrorCode(Context context, int code) {
        if (code != 0) {
            showToast(context, R.string.network_connect_error_retry);
        }
    }

    /** The Shanghai and Shenzhen stocks found for a typed code or name. */
    public static java.util.ArrayList<com.elveza.android.trade.widget.EditTextStockQueryNew.StockSearchResult> searchStocks(String key) {
        java.util.ArrayList<com.elveza.android.trade.widget.EditTextStockQueryNew.StockSearchResult> found =
                new java.util.ArrayList<com.elveza.android.trade.widget.EditTextStockQueryNew.StockSearchResult>();
        java.util.List<com.elveza.stock.stockquery.StockDataBaseHelper.StockRecord> records = com.elveza.stock.stockquery.StockDataBaseHelper.getInstance()
                .queryStockList(key, com.elveza.stock.stockquery.StockDataBaseHelper.ONLY_SH_OR_SZ_STOCK);
        for (int i = 0; records != null && i < records.size(); i++) {
            com.elveza.android.trade.widget.EditTextStockQueryNew.StockSearchResult item =
                    new com.elveza.android.trade.widget.EditTextStockQueryNew.StockSearchResult();
            item.code = records.get(i).code;
            item.name = records.get(i).name == null ? null : records.get(i).name.replaceAll("\\s*", "");
            found.add(item);
        }
        return found;
    }

    /** Tells that no query time (or a wrong one) is chosen. */
    public static void onTimeNotChosen(Context context) {
        DialogUtils.showToast(context.getString(R.string.trade_query_time_invalid));
    }

    /** Tells that the query time spans too many days. */
    public static void onTimeRangeExceeded(Context context) {
        DialogUtils.showToast(context.getString(R.string.hk_query_time_range_exceeded));
    }

    /** Shows the number an order was given. */
    public static void showCode(android.app.Activity activity, int entrustNo) {
        DialogUtils.showToast(activity.getString(R.string.hk_entrust_number, entrustNo));
    }
}
