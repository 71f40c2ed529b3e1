/*
 * Keeps the trade's local state in one private SharedPreferences file, through static methods that
 * hold no state of their own. Accounts live as a JSON array of objects with userId, name, keyFunc
 * and rapidKey, newest last. saveTradeFuncNumber moves an account to the end, the readers reverse
 * or slice that order, and the quick-login calls blank rapidKey in place. Bought and held stock
 * codes are stored as comma-joined text and turned back into stock table records on reading. The
 * remaining values are counters, per-account choices and one-time flags.
 */
package com.elveza.service.trade.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elveza.service.trade.bean.User;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the A-share trade keeps on the device: the accounts used (newest last, with name and
 * quick-login key), the current session, the wrong-password count, the online time chosen per
 * account, the stocks last bought and sold, and the one-time flags of its screens.
 */
public class TradeLocalManager {

    private static final String PREFS = "trade_local";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_USER = "current_user";
    private static final String KEY_PASSWORD_ERRORS = "password_errors";
    private static final String KEY_BUY_STOCKS = "buy_stocks";
    private static final String KEY_SELL_STOCKS = "sell_stocks";
    /**
     * Cap on saved bought codes; the held codes from saveTradeEntrustSellStockInfo have no cap.
     */
    private static final int RECENT_STOCKS = 10;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Missing data reads as "[]", and text that is not valid JSON gives an empty array instead of
     * an exception, so callers never see a parse error.
     */
    private static JSONArray accounts(Context context) {
        try {
            return new JSONArray(prefs(context).getString(KEY_ACCOUNTS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Replaces the whole stored array with the given list; apply writes to disk in the background,
     * while later reads in the same process already see the new value.
     */
    private static void putAccounts(Context context, List<JSONObject> accounts) {
        prefs(context).edit().putString(KEY_ACCOUNTS, new JSONArray(accounts).toString()).apply();
    }

    /**
     * Array entries that are not objects are skipped, and the next putAccounts drops them for
     * good.
     */
    private static List<JSONObject> accountList(Context context) {
        JSONArray array = accounts(context);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject account = array.optJSONObject(i);
            if (account != null) {
                list.add(account);
            }
        }
        return list;
    }

    /**
     * Returns the first account with that id, or null; each call reparses the stored text.
     */
    private static JSONObject account(Context context, String userId) {
        for (JSONObject account : accountList(context)) {
            if (account.optString("userId").equals(userId)) {
                return account;
            }
        }
        return null;
    }

    /** Records an account as the last used; a null rapid key keeps the one saved. */
    public static void saveTradeFuncNumber(Context context, String userId, String name, String keyFunc, String rapidKey) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Looked up before the old entries are removed, so its rapidKey can be carried over.
        JSONObject old = account(context, userId);
        List<JSONObject> list = accountList(context);
        // Walks backwards so that removing an item does not skip the next one; every entry with
        // this id goes, so none is left duplicated.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).optString("userId").equals(userId)) {
                list.remove(i);
            }
        }
        JSONObject account = new JSONObject();
        try {
            account.put("userId", userId);
            account.put("name", name == null ? "" : name);
            account.put("keyFunc", keyFunc == null ? "" : keyFunc);
            // A given rapidKey wins, and a null one keeps the saved key. For example, rapidKey
            // null with a saved "k" gives "k"; null with no saved account gives "".
            String key = rapidKey != null ? rapidKey : old == null ? "" : old.optString("rapidKey");
            account.put("rapidKey", key);
        } catch (JSONException ignored) {
        }
        // Appended last, so this account becomes the newest; getTradeFuncNumberArray and
        // getLatestFiveTradeFuncNumberArray rely on that order.
        list.add(account);
        putAccounts(context, list);
    }

    public static void saveTradeFuncNumber(Context context, String userId, String name, String keyFunc) {
        saveTradeFuncNumber(context, userId, name, keyFunc, null);
    }

    public static void deleteTradeFuncNumber(Context context, String userId) {
        // Removes every entry with the id and rewrites the list even when none matched.
        List<JSONObject> list = accountList(context);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).optString("userId").equals(userId)) {
                list.remove(i);
            }
        }
        putAccounts(context, list);
    }

    /** The saved account ids, the last used first. */
    public static String[] getTradeFuncNumberArray(Context context) {
        List<JSONObject> list = accountList(context);
        String[] ids = new String[list.size()];
        // Reverses the stored order: accounts stored as A, B, C give C, B, A.
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(list.size() - 1 - i).optString("userId");
        }
        return ids;
    }

    /** The last used account id, or null when none is saved. */
    public static String getTradeFuncNumber(Context context) {
        String[] ids = getTradeFuncNumberArray(context);
        return ids.length == 0 ? null : ids[0];
    }

    private static User toUser(JSONObject account) {
        User user = new User();
        // The id serves as both id and key; quick login counts as on exactly when rapidKey is
        // non-empty.
        user.setUserId(account.optString("userId"));
        user.setKey(account.optString("userId"));
        user.setKhmc(account.optString("name"));
        user.setDisplayName(account.optString("name"));
        user.setCustomID(account.optString("keyFunc"));
        user.setmRapidKey(account.optString("rapidKey"));
        user.setmQuickLogin(!TextUtils.isEmpty(account.optString("rapidKey")));
        return user;
    }

    /** Every saved account, oldest first, none of them logged in. */
    public static List<User> getAllTradeFuncNumberArray(Context context) {
        List<User> users = new ArrayList<User>();
        for (JSONObject account : accountList(context)) {
            users.add(toUser(account));
        }
        return users;
    }

    /** The five accounts used last, oldest first. */
    public static User[] getLatestFiveTradeFuncNumberArray(Context context) {
        List<User> users = getAllTradeFuncNumberArray(context);
        // Keeps the tail of the list. With seven accounts, max(0, 2) = 2 gives indexes 2 to 6;
        // with three, max(0, -2) = 0 gives all three. toArray then fills a new array from the
        // view.
        List<User> latest = users.subList(Math.max(0, users.size() - 5), users.size());
        return latest.toArray(new User[latest.size()]);
    }

    public static String getTradeRapidKey(Context context, String userId) {
        JSONObject account = account(context, userId);
        // An unknown account gives "" rather than null.
        return account == null ? "" : account.optString("rapidKey");
    }

    public static void closeQuickLogin(Context context, String userId) {
        List<JSONObject> list = accountList(context);
        // Changes the objects inside the freshly read list, then writes it back; without
        // putAccounts the change would be lost.
        for (JSONObject account : list) {
            if (account.optString("userId").equals(userId)) {
                try {
                    account.put("rapidKey", "");
                } catch (JSONException ignored) {
                }
            }
        }
        putAccounts(context, list);
    }

    public static void closeAllUserQuickLogin(Context context) {
        List<JSONObject> list = accountList(context);
        for (JSONObject account : list) {
            try {
                account.put("rapidKey", "");
            } catch (JSONException ignored) {
            }
        }
        putAccounts(context, list);
    }

    /** Keeps the logged-in user (without password) so that the session can be told apart. */
    public static void saveTradeUserInfo(Context context, User user) {
        // A null user leaves the stored session as it was.
        if (user == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("userId", user.getUserId());
            json.put("name", user.getKhmc());
            json.put("sessionId", user.getSessionId());
            json.put("customId", user.getCustomID());
        } catch (JSONException ignored) {
        }
        prefs(context).edit().putString(KEY_USER, json.toString()).apply();
    }

    public static void delTradeUserInfo(Context context) {
        prefs(context).edit().remove(KEY_USER).apply();
    }

    /** Counts one more wrong password. */
    public static void saveTradePasswordErrorTime(Context context) {
        // Reads the count, 0 when absent, and stores one more: a saved 2 becomes 3.
        prefs(context).edit().putInt(KEY_PASSWORD_ERRORS, getTradePasswordErrorTime(context) + 1).apply();
    }

    public static int getTradePasswordErrorTime(Context context) {
        return prefs(context).getInt(KEY_PASSWORD_ERRORS, 0);
    }

    /**
     * Removing the key makes the next read fall back to 0.
     */
    public static void clearTradePasswordErrorTime(Context context) {
        prefs(context).edit().remove(KEY_PASSWORD_ERRORS).apply();
    }

    /** The online-time choice of an account (an index of the login screen's choices). */
    public static int getTradeOnlineTimePosition(Context context, String userId) {
        // Stored under a key per account id; an account never saved gives 0, the first choice.
        return prefs(context).getInt("online_time_" + userId, 0);
    }

    public static void saveTradeOnlineTimePosition(Context context, String userId, int position) {
        prefs(context).edit().putInt("online_time_" + userId, position).apply();
    }

    /** Remembers a stock bought, the latest first, at most ten. */
    public static void saveTradeEntrustBuyStockInfo(Context context, String stockCode) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        // The new code goes first, then the saved ones minus any duplicate of it, until ten are
        // held. For example, saved "A,B" and buying B gives "B,A".
        List<String> codes = new ArrayList<String>();
        codes.add(stockCode);
        // Empty saved text splits into one empty string, which the isEmpty check skips.
        for (String code : prefs(context).getString(KEY_BUY_STOCKS, "").split(",")) {
            if (!code.isEmpty() && !code.equals(stockCode) && codes.size() < RECENT_STOCKS) {
                codes.add(code);
            }
        }
        prefs(context).edit().putString(KEY_BUY_STOCKS, TextUtils.join(",", codes)).apply();
    }

    /** The stocks bought last, as the stock table knows them. */
    public static List<StockDataBaseHelper.StockRecord> getTradeEntrustBuyStockInfo(Context context) {
        return records(context, KEY_BUY_STOCKS);
    }

    /** The stocks held (as the sell page last saw them), as the stock table knows them. */
    public static List<StockDataBaseHelper.StockRecord> getTradeEntrustSellStockInfo(Context context) {
        return records(context, KEY_SELL_STOCKS);
    }

    public static void clearTradeEntrustSellStockInfo(Context context) {
        prefs(context).edit().remove(KEY_SELL_STOCKS).apply();
    }

    private static List<StockDataBaseHelper.StockRecord> records(Context context, String key) {
        List<StockDataBaseHelper.StockRecord> records = new ArrayList<StockDataBaseHelper.StockRecord>();
        // Looks up each code in the stock table, one query per code, keeps the first match and
        // drops codes it cannot find. The result keeps the saved order but may be shorter.
        for (String code : prefs(context).getString(key, "").split(",")) {
            if (code.isEmpty()) {
                continue;
            }
            List<StockDataBaseHelper.StockRecord> found = StockDataBaseHelper.getInstance().queryStockInfosByCode(code, true);
            if (found != null && !found.isEmpty()) {
                records.add(found.get(0));
            }
        }
        return records;
    }

    public static void clearTradeEntrustBuyStockInfo(Context context) {
        prefs(context).edit().remove(KEY_BUY_STOCKS).apply();
    }

    /** The codes held, which the sell page offers. */
    public static void saveTradeEntrustSellStockInfo(Context context, List<String> stockCodes) {
        // Stored as given, with no cap or duplicate check; a null list is stored as "", which
        // reads back as no codes.
        prefs(context).edit().putString(KEY_SELL_STOCKS, stockCodes == null ? "" : TextUtils.join(",", stockCodes)).apply();
    }

    /**
     * Kept per account id, while the flags below hold for all accounts.
     */
    public static boolean isQuickLoginShow(Context context, String userId) {
        return prefs(context).getBoolean("quick_login_shown_" + userId, false);
    }

    public static void saveQuickLoginFlag(Context context, String userId) {
        prefs(context).edit().putBoolean("quick_login_shown_" + userId, true).apply();
    }

    public static boolean isShowGGTTradeDialog(Context context) {
        return prefs(context).getBoolean("ggt_dialog_shown", false);
    }

    public static void saveGGTTradeDialog(Context context) {
        prefs(context).edit().putBoolean("ggt_dialog_shown", true).apply();
    }

    /** Whether the trade pages were opened once already (their first load shows a loading page). */
    public static boolean isLoadingWebView(Context context) {
        return prefs(context).getBoolean("web_loaded", false);
    }

    public static void saveLoadingWebView(Context context) {
        prefs(context).edit().putBoolean("web_loaded", true).apply();
    }

    /**
     * Defaults to true: the eye counts as open until a false is saved.
     */
    public static boolean isTradeBriefBannerAssetEyeOpen(Context context) {
        return prefs(context).getBoolean("asset_eye_open", true);
    }

    public static void saveTradeBriefBannerAssetEyeOpen(Context context, boolean open) {
        prefs(context).edit().putBoolean("asset_eye_open", open).apply();
    }

    public static boolean isUpgradeGuidePageShow(Context context) {
        return prefs(context).getBoolean("upgrade_guide_shown", false);
    }

    public static void setUpgradeGuidePageShow(Context context) {
        prefs(context).edit().putBoolean("upgrade_guide_shown", true).apply();
    }
}
