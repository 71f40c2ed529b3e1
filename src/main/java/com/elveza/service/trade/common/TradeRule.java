package com.elveza.service.trade.common;

import android.text.TextUtils;

import com.elveza.service.trade.bean.StockHolder;
import com.elveza.service.trade.bean.User;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * The trade protocol's rules: fixed-width GBK fields, market codes, holder accounts and the
 * rights each holder account carries.
 * Market codes: "HA" Shanghai A, "SA" Shenzhen A, "HB"/"SB" the B shares, "HK" the HK connect.
 * A holder's rights (khqx) are comma-separated codes: "HGT" and "SGT" for the Shanghai and
 * Shenzhen HK connect, "FJJJ" for graded funds.
 */
public class TradeRule {

    /** What a quote shows for a price that is not known. */
    public static final String PRICE_UNKNOWN = "—";

    /** Currencies, by the names the server uses. */
    public enum BZ {
        RMB, HKD, USD
    }

    private static final String GBK = "GBK";

    /** The text in GBK, cut or padded with zero bytes to exactly length bytes. */
    public static byte[] fillBytes(int length, String text) throws UnsupportedEncodingException {
        byte[] result = new byte[length];
        if (text != null) {
            byte[] bytes = text.getBytes(GBK);
            System.arraycopy(bytes, 0, result, 0, Math.min(length, bytes.length));
        }
        return result;
    }

    /** A GBK field as text, without the zero bytes that pad it. */
    public static String toGbkString(byte[] bytes) throws UnsupportedEncodingException {
        int end = bytes.length;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                end = i;
                break;
            }
        }
        return new String(bytes, 0, end, GBK);
    }

    /** The branch (yybdm) of an account: its first four characters. */
    public static String getBranchCode(String userId) {
        if (userId == null) {
            return "";
        }
        return userId.length() <= 4 ? userId : userId.substring(0, 4);
    }

    /** The trade market of a stock code: Shanghai for 5, 6 and 9, else Shenzhen (B for 2 and 9). */
    public static String getMarketWithCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        char first = code.charAt(0);
        if (first == '9') {
            return "HB";
        }
        if (first == '2') {
            return "SB";
        }
        return first == '5' || first == '6' || code.startsWith("204") || code.startsWith("11") ? "HA" : "SA";
    }

    /** The quote market prefix of a stock code: "SH" or "SZ". */
    public static String getQuoteMarket(String code) {
        return getMarketWithCode(code).startsWith("H") ? "SH" : "SZ";
    }

    /** The account label shown before a holder account for a market. */
    public static String getStockType(String market) {
        if (market == null) {
            return "";
        }
        if (market.startsWith("HK")) {
            return "港股通";
        }
        if (market.startsWith("H") || market.startsWith("SH")) {
            return market.endsWith("B") ? "沪B" : "沪A";
        }
        if (market.startsWith("S")) {
            return market.endsWith("B") ? "深B" : "深A";
        }
        return "";
    }

    /** The currency of a market's trades. */
    public static String marketToCurrency(String market) {
        if (market == null) {
            return BZ.RMB.name();
        }
        if (market.startsWith("HK")) {
            return BZ.HKD.name();
        }
        if ("HB".equals(market)) {
            return BZ.USD.name();
        }
        if ("SB".equals(market)) {
            return BZ.HKD.name();
        }
        return BZ.RMB.name();
    }

    /** The current user's holder account (gddm) for a market, or "" when there is none. */
    public static String getStockHolderWithMarket(String market) {
        StockHolder holder = holderOf(market);
        return holder == null ? "" : holder.getGddm();
    }

    /** The current user's credit holder account for a market, else its fund holder account, or "". */
    public static String getCreditStockHolderWithMarket(String market) {
        User user = UserInfo.getInstance().getUser();
        List<StockHolder> credit = user == null ? null : user.getCreditList();
        for (int i = 0; credit != null && market != null && i < credit.size(); i++) {
            if (credit.get(i) != null && market.equals(credit.get(i).getMarket())) {
                return credit.get(i).getGddm();
            }
        }
        return getStockHolderWithMarket(market);
    }

    private static StockHolder holderOf(String market) {
        User user = UserInfo.getInstance().getUser();
        List<StockHolder> holders = user == null ? null : user.getmHolderList();
        if (holders == null || market == null) {
            return null;
        }
        for (StockHolder holder : holders) {
            if (holder != null && market.equals(holder.getMarket())) {
                return holder;
            }
        }
        return null;
    }

    private static boolean hasRight(String right) {
        User user = UserInfo.getInstance().getUser();
        List<StockHolder> holders = user == null ? null : user.getmHolderList();
        if (holders == null) {
            return false;
        }
        for (StockHolder holder : holders) {
            String rights = holder == null ? null : holder.getKhqx();
            if (rights != null && ("," + rights.replace(" ", "") + ",").contains("," + right + ",")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHgtAuthenticated() {
        return hasRight("HGT");
    }

    public static boolean isSgtAuthenticated() {
        return hasRight("SGT");
    }

    /** Whether the current user may trade through the HK connect. */
    public static boolean isGgtAuthenticated(String key) {
        return isHgtAuthenticated() || isSgtAuthenticated();
    }

    /**
     * Whether an HK connect entrust of this status flag may still be cancelled: not reported (0),
     * waiting to be reported (1), reported (2) or partly dealt (7).
     */
    public static boolean isGGTRevokeable(String flag) {
        return flag != null && java.util.Arrays.asList("0", "1", "2", "7").contains(flag.trim());
    }

    /** Whether graded-fund trading is open: the flag "1", or a holder with that right. */
    public static boolean hasFjjjAuthenticated(String key) {
        return "1".equals(key) || hasRight("FJJJ");
    }

    /** A price that is empty, not a number or zero. */
    public static boolean isZeroValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        try {
            return Double.parseDouble(value) == 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** Whether the last price is unknown, so that the previous close stands for it. */
    public static boolean isShowYesterdayPrice(String lastPrice) {
        return PRICE_UNKNOWN.equals(lastPrice) || isZeroValue(lastPrice);
    }

    /** An account with its middle hidden: the first three and last two characters stay. */
    public static String getHiddenAccount(String account) {
        if (account == null || account.length() <= 5) {
            return account;
        }
        StringBuilder sb = new StringBuilder(account.substring(0, 3));
        for (int i = 5; i < account.length(); i++) {
            sb.append('*');
        }
        return sb.append(account.substring(account.length() - 2)).toString();
    }

    /** A bank card number shown by its last four digits. */
    public static String getHiddenBankcode(String bankcode) {
        if (bankcode == null || bankcode.length() <= 4) {
            return bankcode;
        }
        return "**** " + bankcode.substring(bankcode.length() - 4);
    }
}
