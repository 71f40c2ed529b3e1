package com.elveza.android.berlin.h5.jsmethods;

/**
 * The app's methods for its web pages (JS object "emH5"); each takes the page's JSON text, and
 * one given "callbackname" gets the answer.
 */
public interface H5BaseJsMethods {

    /** The phone binding's result ({"status": 0 bound, "message"}); the page closes. */
    void emH5bind(String json);

    /** The verified-account application's result ({"status": 1 or 0, "message"}). */
    void emH5addV(String json);

    /** Activates the level-2 quote permission. */
    void emactivation();

    /** Reloads the user's permissions. */
    void getUserPermissions();

    /** Opens a stock's page ({"stockName", "stockCode"}). */
    void emH5ToNativePage(String json);

    /** The phone is bound ({"phone", "UMobPhoneActed"}); the page closes. */
    void bindPhoneSuccess(String json);

    /** The user's details changed ({"result": 1, "closeview"}): the account is reloaded. */
    void updateinfoSuccess(String json);

    /** Logs a click event with the page's key. */
    void logEvent(String item);

    /** Shows or hides the remind bar ({"isShow", "content", "url"}). */
    void emH5DisplayRemindBar(String json);

    /** Reloads one of the app's data ({"module": passport, dkPoint, optionalStock, pushCount}). */
    void emH5ReloadData(String json);

    /** The level-2 quote status changed ({"type", "status", "callbackname"}). */
    void onChangeL2Status(String json);

    /** Signs in with the page's tokens ({"ct", "ut", "uid"} or {"apicontext"}). */
    void emH5doLogin(String json);

    /** Opens images ({"images": [{"url", "title"}], "pos"}). */
    void emOpenImages(String json);

    /** Sets the title bar's right button ({"type": refresh, search, share, custom, none; "enable"; "callbackname"}). */
    void emSetTitleRightBtn(String json);

    /** The points earned today ({"type": "zixun,mystock,share", "callbackname"}). */
    void emh5integral(String json);

    /** Shows a short message ({"msg"}). */
    void emToast(String json);

    /** The device's security content ({"callbackname"}). */
    void emGetSecurityEnvContent(String json);

    /** The trade account binding's result ({"status": 1 bound}). */
    void tellAppBindResult(String json);

    /** The trade account unbinding's result ({"status": 1 unbound}). */
    void tellAppUnBindResult(String json);

    /** Shows the page's error view. */
    void ShowH5ErrorView(String event);

    /** Shares a screenshot of the page ({"height", "type": weixin, pengyouquan, weibo, more or all}). */
    void emShareScreenShotImage(String json);

    /** Sets the page's title menu ({"type": custom or none, "options"}). */
    void emh5menu(String json);

    /** The network's state now and at each change ({"callbackname"}). */
    void emGetNetStatus(String json);

    /** Searches stocks ({"input", "limit", "callbackName", "filter": [{"market", "type": []}]}). */
    void stockSearch(String json);
}
