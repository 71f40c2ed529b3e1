/*
 * Persists trade data in SharedPreferences. Trade URLs and an encrypted mobile number go in the
 * "eastmoney" file, and per-table encrypted entries go in "eastmoney_tradeinfo". Encryption and
 * decryption both use FileUtils.DefaultValues, keyed by the same string resource. Every write uses
 * commit(). Exceptions are logged and swallowed, so reads fall back to "". A lazily built
 * singleton exists, but apart from resetInstance every method is static.
 */
package com.elveza.trade;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elveza.android.module.trade.api.R;
import com.elveza.android.util.FileUtils;
import com.elveza.android.util.LogHelper.Logger;

public class TradeConfigStore {

    TradeConfigStore() {}

    /**
     * getInstance creates this lazily and resetInstance clears it. It is public, so callers can
     * also assign it directly.
     */
    public static TradeConfigStore instance;

    public static TradeConfigStore getInstance() {

        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {

            synchronized (TradeConfigStore.class) {

                if (instance == null) {
                    instance = new TradeConfigStore();
                }
            }
        }

        return instance;
    }

    public void resetInstance() {
        // After this, the next getInstance() call builds a new object.
        instance = null;
    }

    public static void saveTradeUrls(Context context,String tradeUrl,String quickBuyUrl,String quickSellUrl,String eastmoneyUrl){
        SharedPreferences sharedPreferences = context.getSharedPreferences("eastmoney",Context.MODE_PRIVATE);
        // All four URLs go into one editor, and commit() writes them synchronously before this
        // method returns.
        sharedPreferences.edit().putString("key_tongxin_trade_url",tradeUrl).putString("key_tongxin_trade_quick_buy_url",quickBuyUrl).putString("key_tongxin_trade_quick_sell_url",quickSellUrl).putString("key_eastmoney_trade_url",eastmoneyUrl).commit();
    }

    private static String defaultTradeUrl = "";

    public static String getTradeUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("eastmoney",Context.MODE_PRIVATE);
        // A missing key yields defaultTradeUrl, which is "".
        String url = sharedPreferences.getString("key_tongxin_trade_url",defaultTradeUrl);
        return url;
    }

    private static String defaultQuickBuyUrl = "";

    public static String getQuickSellUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("eastmoney",Context.MODE_PRIVATE);
        // defaultQuickSellUrl is declared further down, but static fields are initialised at class
        // load, so it is already "" here.
        String url = sharedPreferences.getString("key_tongxin_trade_quick_sell_url",defaultQuickSellUrl);
        return url;
    }

    private final String prefsName = "sp_lasttradeconfig";
    private String lastTradeUrl = "";
    private String lastQuickSellUrl = "";
    private static String defaultQuickSellUrl = "";
    private static String defaultEastmoneyUrl = "";
    public static void saveTradeMobileSecret(Context context,String mobile){
        try {
            Logger.info("saveTradeMobileSecret","mobile=***");
            // Null or empty input writes nothing, so any previously stored number remains.
            if(!TextUtils.isEmpty(mobile)){
                SharedPreferences sharedPreferences = context.getSharedPreferences("eastmoney",Context.MODE_PRIVATE);
                // The resource string is the key, and the same expression is used in
                // getTradeMobileSecret so that decryption matches.
                String mobileEncrpt = FileUtils.DefaultValues.encrypt(context.getString(R.string.eastmoney_pehaha)+"",mobile);
                sharedPreferences.edit().putString("H5_TRADE_MOBILE_KEY",mobileEncrpt).commit();
                Logger.info("saveTradeMobileSecret","mobile encrpt="+mobileEncrpt);
            }
        } catch (Exception e) {
            // On any exception nothing is committed, and the failure goes only to the log.
            Logger.error("saveTradeMobileSecret",e.toString()+">>>>>");
        }
    }

    public static String getTradeMobileSecret(Context context){
        String mobileStr = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("eastmoney",Context.MODE_PRIVATE);
            String temp = sharedPreferences.getString("H5_TRADE_MOBILE_KEY","");
            Logger.info("getTradeMobileSecret","mobile="+temp);

            // A missing entry returns "" without decrypting; a decryption exception also ends in
            // the "" return.
            if(!TextUtils.isEmpty(temp)){
                String mobileEncrpt = FileUtils.DefaultValues.decrypt(context.getString(R.string.eastmoney_pehaha)+"",temp);
                Logger.info("getTradeMobileSecret","mobile decrypted");

                return mobileEncrpt;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("getTradeMobileSecret",e.toString()+">>>>>");
        }

        return mobileStr;
    }

    public static String getTradeStoreValue(Context context,String tableName, String key){
        String value = "";
        try {
            Logger.info("TradeStoreError",tableName+ ">>>>>" + key);
            SharedPreferences sharedPreferences = context.getSharedPreferences("eastmoney_tradeinfo",Context.MODE_PRIVATE);
            // Entries are keyed by tableName and key concatenated, so ("login", "info") reads
            // "logininfo". A missing entry passes "" to decrypt, and any exception leaves value as
            // "".
            value = FileUtils.DefaultValues.decrypt(context.getString(R.string.eastmoney_pehaha)+"",sharedPreferences.getString(tableName +key,""));
        } catch (Exception e) {
            Logger.error("TradeStoreError",e.toString() + ">>>>>");
        }

        return value;
    }

    public static void putTradeStoreValue(Context context,String tableName, String key, String value){
        try {
            Logger.info("TradeStoreError",tableName+ ">>>>>" + key);
            SharedPreferences sharedPreferences = context.getSharedPreferences("eastmoney_tradeinfo",Context.MODE_PRIVATE);
            // The parameter is overwritten with its ciphertext, so only encrypted text is stored.
            value = FileUtils.DefaultValues.encrypt(context.getString(R.string.eastmoney_pehaha)+"",value);
            sharedPreferences.edit().putString(tableName+key,value).commit();
        } catch (Exception e) {
            Logger.error("TradeStoreError",e.toString() + ">>>>>");
        }
    }

    public static void removeTradeStoreValue(Context context,String tableName, String key){
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("eastmoney_tradeinfo",Context.MODE_PRIVATE);
            // Removal uses the same concatenated key and needs no decryption.
            sharedPreferences.edit().remove(tableName+key).commit();
        } catch (Exception e) {
            Logger.error("TradeStoreError",e.toString() + ">>>>>");
        }
    }

    /** What the web login page is opened with: the account last logged in natively. */
    public static String getLoginInfo(Context context) {
        // Reads the "login" table's "info" entry, which is decrypted through getTradeStoreValue.
        return getTradeStoreValue(context, "login", "info");
    }

    public static void saveLoginInfo(Context context, String account) {
        // Null is stored as an encrypted empty string, so the encryptor always receives a string.
        putTradeStoreValue(context, "login", "info", account == null ? "" : account);
    }
}
