package com.elveza.android.trade.h5;

/**
 * What the broker's trade web pages ask of the app: the saved trade values and accounts, the
 * session's user info, a stock's quote and minute data, the trade login, messages, the page's
 * history and title, and a screenshot to share. Answers go back to the page as JS calls.
 */
public interface TradeWebContract {

    void setMobileToCache(String secret);

    @Deprecated
    void getLocalQuoteData(String stockCode, String stockType);

    @Deprecated
    void refereshQuoteData();

    @Deprecated
    void openZSTradeClient();

    void capture(int height);

    void getMinuteDataReq(String stockCode, String stockType, int timeOfPlaying);

    void getTradeInfoWithKey(String type, String key);

    void saveTradeInfoWithKey(String type, String key, String value);

    void delteTradeInfoWithKey(String type, String key, String value);

    void getHkTradeInfoWithKey(String type, String key);

    void saveHkTradeInfoWithKey(String type, String key, String value);

    void deleteHkTradeInfoWithKey(String type, String key, String value);

    @Deprecated
    void initTitleBarText(String title);

    void getLocalCurrentFuncidV2();

    @Deprecated
    void openNativeTradeClientV2(int type, String code, String name);

    @Deprecated
    void openNativeWebFragmentV2(String url, String title, int refresh);

    void openNativeLoginV2();

    void opennativejumpurllogin(String url);

    void openNativeDialogV2(String message);

    void currentAccountFinished(String uid, String isFinished);

    void goback(String historyurl);

    void initH5Funcids(String fundIds);

    void getTradeInfo();
}
