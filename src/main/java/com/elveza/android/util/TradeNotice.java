package com.elveza.android.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user that trading is not open in the app, when its trade entry is switched off.
 */
public class TradeNotice {

    public static void show(Activity activity, boolean isUSA) {
        String market = isUSA ? "美股" : "股票";
        new AlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage(market + "交易暂未开放，敬请期待")
                .setPositiveButton("知道了", null)
                .show();
    }

    /** The same notice for a buy (tradeType 0) or sell (1) of the given stock. */
    public static void show(Activity activity, boolean isUSA, int tradeType, String stockMarket, String stockCode, String stockName) {
        String action = tradeType == 1 ? "卖出" : "买入";
        new AlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage(action + (stockName == null ? "" : stockName) + "：" + (isUSA ? "美股" : "股票") + "交易暂未开放，敬请期待")
                .setPositiveButton("知道了", null)
                .show();
    }
}
