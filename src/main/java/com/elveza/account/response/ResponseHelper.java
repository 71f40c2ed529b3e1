/*
 * Static helpers for account-server replies and requests: they turn an AccountEvent's response
 * text into JSON, read its ReturnCode, Msg, Data and ApiContext fields, and classify codes.
 * handleLoginResult runs the login flow. It parses the event and saves login data when the code is
 * "0". For some request types it maps a failing code either to success or to a follow-up request
 * sent through AccountManager, and otherwise it calls callback.fail. Every string field is read
 * through getStringOrNull, which turns an absent field or a "null" value into Java null. The
 * shared state is AccountInfo.currentUser, whose tokens, names and stored password feed refresh,
 * retry and request-parameter building.
 */
package com.elveza.account.response;

import com.elveza.account.AccountInfo;
import com.elveza.account.callback.AccountCallback;
import com.elveza.account.profile.ProfileKey;
import com.elveza.account.event.AccountEvent;
import com.elveza.account.manager.AccountManager;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.ActionEventLogger;
import com.elveza.android.logevent.BaseActionEvent;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.StringUtils;
import com.elveza.home.config.HomeConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类只有静态方法，属于帐号Response时使用的辅助类
 */
public class ResponseHelper {

    /**
     * 将AccountEvent中的响应字符串包裹为JSONObject对象
     *
     * @return JSONObject，解析失败时为null
     */
    public static JSONObject parseJson(AccountEvent event) {
        String strJson = null;
        JSONObject resultJson = null;
        // The response must be a String, or the cast throws ClassCastException. Invalid JSON is
        // caught and the method returns null, so callers must accept a null result.
        try {
            strJson = (String) event.getResponse();
            resultJson = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    /**
     * @param code int
     * @return 是否当前code码为-999
     */
    public static boolean isCode999Expired(int code) {
        // Compares the decimal text of code with "-999", so only code == -999 is true; for example
        // 999 becomes "999" and gives false.
        return String.valueOf(code).equals("-999");
    }

    /**
     * @param response String from AccountEvent-getResponse()
     * @return 是否当前帐号服务器返回的状态码错误
     */
    public static boolean isReturnCodeInvalid(String response) {
        JSONObject json;
        String code = null;
        try {
            json = new JSONObject(response);
            // A response that is not JSON leaves code null, the same as a response with no
            // ReturnCode field.
            code = getReturnCode(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Three cases count as invalid: unparsable text, a missing ReturnCode and the code "-999".
        return code == null || code.equals("-999");
    }


    /**
     * @param json JSONObject
     * @return 从 JSONObject 中获取 ReturnCode for String
     */
    public static String getReturnCode(JSONObject json) {
        return getStringValue(json, "ReturnCode");
    }


    /**
     * @param json JSONObject from AccountEvent
     * @return 从 JSONObject 中获取 Data for JSONObject
     */
    public static JSONObject getData(JSONObject json) {
        JSONObject data = null;
        if (json != null && json.has("Data"))
            try {
                // A Data value that exists but is not an object makes getJSONObject throw; that
                // error is caught and the method returns null.
                data = json.getJSONObject("Data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return data;
    }


    /**
     * @param json 从 JSONObject 中获取 Msg for String
     */
    public static String getMsg(JSONObject json) {
        return getStringValue(json, "Msg");
    }


    /**
     * @param returnCode 需要判断的 code
     * @return 当前 ReturnCode 是否成功
     */
    public static boolean isSuccessCode(String returnCode) {
        // Only the exact text "0" counts as success; a null, " 0" or "00" does not.
        return (returnCode == null) ? false : returnCode.equals("0");
    }

    /**
     * @param returnCode 帐号服务器的响应码
     * @return 当前码是否=999
     */
    public static boolean isCode999(String returnCode) {
        // The code "999" is the one that handleLoginResult treats as success for request types
        // 1007 to 1010.
        return returnCode == null ? false : returnCode.equals("999");
    }

    /**
     * @param returnCode 帐号服务器的响应码
     * @return 当前码是否=34
     */
    public static boolean isTokenExpired(String returnCode) {
        return returnCode != null && returnCode.equals("34");
    }


    /**
     * @param data       JSONObject 中的 Data for JSONObject
     * @param returnCode 帐号服务器的响应码
     * @return 当前码为34时获取ApiContext字段，否则返回null
     */
    public static String getApiContext(JSONObject data, String returnCode) {
        // ApiContext is read only when the code is "34", the same code isTokenExpired checks; any
        // other code, or a null data object, gives null.
        return (data != null && returnCode != null && returnCode.equals("34")) ? getStringValue(data, "ApiContext") : null;
    }


    /**
     * 手动刷新tokens，没有tokens时用PI重新登录
     */
    public static void refreshLoginState() {
        // The tokens are read from the shared current user at call time.
        String ctoken = AccountInfo.currentUser.getCToken();
        String utoken = AccountInfo.currentUser.getUToken();

        // With both tokens present, the session is refreshed with UID and tokens under the
        // TOKEN_REFRESH timing event. Otherwise it logs in again with the stored PI under
        // PI_LOGIN. handleLoginResult finishes whichever event succeeds.
        if (StringUtils.isNotEmpty(ctoken) && StringUtils.isNotEmpty(utoken)) {
            ActionEventLogger.start(BaseActionEvent.CATEGORY_ACCOUNT, BaseActionEvent.TOKEN_REFRESH);
            AccountManager.getInstance().refreshToken(AccountInfo.currentUser.getUID(), ctoken, utoken);
        } else {
            ActionEventLogger.start(BaseActionEvent.CATEGORY_ACCOUNT, BaseActionEvent.PI_LOGIN);
            AccountManager.getInstance().loginWithPi(AccountInfo.currentUser.getPI());
        }
    }

    /**
     * @param event    响应消息类
     * @param callback 实现的回调接口，用于回调成功或返回信息
     */
    public static void handleLoginResult(AccountEvent event, AccountCallback callback) {
        // A null event or callback makes the call do nothing, so no callback fires.
        if (event != null && callback != null) {
            if (event.isNetworkError()) {
                // 网络错误
                callback.dealNetworkError();
            } else if (event.getRequestType() == 1018) {
                callback.success();
            } else {
                boolean error = false;
                JSONObject json = parseJson(event);
                String returnCode = getReturnCode(json), msg;
                JSONObject data = getData(json);

                // A body with no ReturnCode or no Data object, including text that is not JSON, is
                // reported as a network error, not as a server failure.
                if (returnCode == null || data == null) {
                    callback.dealNetworkError();
                } else {
                    if (isSuccessCode(returnCode)) {
                        // Login data is saved before the user info is parsed, so it stays saved
                        // even when parsing then fails.
                        saveLoginInfo(event);
                        if (PhoneBindChecker.parseUserInfo(data)) {
                            // 成功回调
                            ActionEventLogger.finish(BaseActionEvent.CATEGORY_ACCOUNT, BaseActionEvent.TOKEN_REFRESH, true);
                            ActionEventLogger.finish(BaseActionEvent.CATEGORY_ACCOUNT, BaseActionEvent.PASSWORD_VERIFY, true);
                            ActionEventLogger.finish(BaseActionEvent.CATEGORY_ACCOUNT, BaseActionEvent.PI_LOGIN, true);
                            callback.success();
                        } else {
                            // A fixed message with a null ApiContext is sent when the user info in
                            // Data cannot be parsed.
                            callback.fail("\u89e3\u6790\u7528\u6237\u4fe1\u606f\u5931\u8d25", null);
                        }
                    } else {
                        // A non-zero code is handled by request type. Setting error means the
                        // callback gets Msg and ApiContext below. Leaving error false after a
                        // retry means this event produces no callback.
                        switch (event.getRequestType()) {
                            case 1007:
                                // For 1007, "999" counts as a finished refresh and closes
                                // TOKEN_REFRESH.
                                if (isCode999(returnCode)) {
                                    ActionEventLogger.finish(BaseActionEvent.CATEGORY_ACCOUNT, BaseActionEvent.TOKEN_REFRESH, true);
                                    callback.success();
                                } else {
                                    error = true;
                                    // The user name is used when it is present; if not, the
                                    // nickname; otherwise the name stays empty and the method
                                    // falls through to fail.
                                    String userName = "";
                                    if (StringUtils.isNotEmpty(AccountInfo.currentUser.getUserName())) {
                                        userName = AccountInfo.currentUser.getUserName();
                                    } else if (StringUtils.isNotEmpty(AccountInfo.currentUser.getNickName())) {
                                        userName = AccountInfo.currentUser.getNickName();
                                    }

                                    // A retry needs both a name and a stored password. Clearing
                                    // error after verifyPassword means the caller hears about this
                                    // attempt only through a later event.
                                    if (StringUtils.isNotEmpty(userName) && !StringUtils.isEmpty(AccountInfo.currentUser.getUserPswd())) {
                                        // The stored password is turned into the sent form by
                                        // getLoginPassword, which is told whether an MD5 value was
                                        // saved.
                                        String userPswd = PhoneBindChecker.getLoginPassword(AccountInfo.currentUser.getUserPswd(), AccountInfo.currentUser.isSaveMd5Pswd());
                                        ActionEventLogger.start(BaseActionEvent.CATEGORY_ACCOUNT, BaseActionEvent.PASSWORD_VERIFY);
                                        AccountManager.getInstance().verifyPassword(userName, userPswd);
                                        error = false;
                                    }
                                }
                                break;
                            case 1008:
                                if (isCode999(returnCode)) {
                                    ActionEventLogger.finish(BaseActionEvent.CATEGORY_ACCOUNT, BaseActionEvent.PASSWORD_VERIFY, true);
                                    callback.success();
                                } else {
                                    // For 1008, any code other than "999" fails straight away,
                                    // with no further retry.
                                    error = true;
                                }
                                break;
                            case 1009:
                                if (isCode999(returnCode)) {
                                    ActionEventLogger.finish(BaseActionEvent.CATEGORY_ACCOUNT, BaseActionEvent.PI_LOGIN, true);
                                    callback.success();
                                } else {
                                    // Example: code "12", user name "", nickname "abc" and a
                                    // stored password. The account becomes "abc",
                                    // loginWithPassword is sent with the stored C1 and C2, and no
                                    // callback fires now.
                                    String account = StringUtils.isNotEmpty(AccountInfo.currentUser.getUserName())
                                            ? AccountInfo.currentUser.getUserName()
                                            : StringUtils.isNotEmpty(AccountInfo.currentUser.getNickName()) ? AccountInfo.currentUser.getNickName() : "";
                                    if (StringUtils.isNotEmpty(account) && !StringUtils.isEmpty(AccountInfo.currentUser.getUserPswd())) {
                                        String userPswd = PhoneBindChecker.getLoginPassword(AccountInfo.currentUser.getUserPswd(), AccountInfo.currentUser.isSaveMd5Pswd());
                                        ActionEventLogger.start(BaseActionEvent.CATEGORY_ACCOUNT, BaseActionEvent.PASSWORD_LOGIN);
                                        AccountManager.getInstance().loginWithPassword(account, userPswd,
                                                AccountInfo.currentUser.getC1(), AccountInfo.currentUser.getC2());
                                        error = false;
                                    } else {
                                        error = true;
                                    }
                                }
                                break;
                            case 1010:
                                if (isCode999(returnCode)) {
                                    ActionEventLogger.finish(BaseActionEvent.CATEGORY_ACCOUNT, BaseActionEvent.PASSWORD_LOGIN, true);
                                    callback.success();
                                } else {
                                    // For 1010, anything other than "999" fails with no retry.
                                    error = true;
                                }
                                break;
                            default:
                                // Any other request type with a non-zero code fails directly.
                                error = true;
                                break;
                        }
                        if (error) {
                            msg = getMsg(json);
                            // ApiContext is non-null only when the code is "34"; every other code
                            // passes null to fail.
                            String apiContext = getApiContext(data, returnCode);
                            callback.fail(msg, apiContext);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when all of these hold: the response parses, ReturnCode is "0", the uid
     * field read from Data is not blank, it equals the current UID, and parseUserInfo accepts
     * Data.
     */
    public static boolean isCurrentUid(String response) {
        boolean isCurrentUid = false;
        if (null != response) {
            try {
                JSONObject json = new JSONObject(response);

                String returnCode = getReturnCode(json);

                if (ResponseHelper.isSuccessCode(returnCode)) {
                    JSONObject data = getData(json);

                    // trim=false makes a blank uid count as missing, so the isBlank check also
                    // stops null.
                    String uidCurrent = getStringOrNull(data, "", false);

                    if (!StringUtils.isBlank(uidCurrent)) {
                        // The UID check and the user-info update run under the currentUser lock,
                        // so other code that locks the same object sees them as one step.
                        synchronized (AccountInfo.currentUser) {
                            // 判断入参中的uid跟当前帐号的uid是否一致，以及是否解析到Data
                            if (uidCurrent.equals(AccountInfo.currentUser.getUID()) && PhoneBindChecker.parseUserInfo(data)) {
                                isCurrentUid = true;
                            }
                        }

                    }
                }
            } catch (JSONException e) {
                // A response that does not parse leaves the result false.
                e.printStackTrace();
            }
        }

        return isCurrentUid;
    }


    /**
     * @param event 包含请求参数等信息
     * @see #handleLoginResult(AccountEvent, AccountCallback)
     */
    private static void saveLoginInfo(AccountEvent event) {
        // Runs only after a "0" code. What is saved depends on the request type, and each type
        // expects its own params shape.
        switch (event.getRequestType()) {
            case 1001:
            case 1003:
                // Params must be a String[] of at least two elements, account then password. Any
                // other type throws ClassCastException, and a shorter array throws
                // ArrayIndexOutOfBoundsException.
                String[] phones = (String[]) event.getParams();
                if (phones != null) {
                    PhoneBindChecker.saveAccount(phones[0], phones[1], true);
                    PhoneBindChecker.saveLoginType("eastmoney");
                }
                break;
            case 1006:
                // Params must be an Integer; unboxing a null throws NullPointerException.
                int code = (Integer) event.getParams();
                // The saved account is cleared, and the login type comes from mapErrorCode.
                PhoneBindChecker.saveAccount("", "", false);
                PhoneBindChecker.saveLoginType(mapErrorCode(code));
                break;
            case 1014:
            case 1019:
                // These types take the account from the current user, not from the event params.
                PhoneBindChecker.saveAccount(AccountInfo.currentUser.getUserName(), AccountInfo.currentUser.getUserPswd(), true);
                PhoneBindChecker.saveLoginType("eastmoney");
                break;
            case 1022:
                String[] passData = (String[]) event.getParams();
                if (passData != null) {
                    PhoneBindChecker.saveCheckedAccount(passData[0], passData[1]);
                    PhoneBindChecker.saveLoginType("eastmoney");
                }
                break;
            case 1023:
                // Params is a single String, passed to saveResetAccount with true.
                String phone = (String) event.getParams();
                PhoneBindChecker.saveResetAccount(phone, true);
                break;
            default:
                break;
        }
    }

    /**
     * Only codes 100, 200 and 500 have their own branches; any other code returns the initial
     * value.
     */
    private static String mapErrorCode(int code) {
        String sRet = "";
        if (code == 100) {
            sRet = "";
        } else if (code == 200) {
            sRet = "";
        } else if (code == 500) {
            sRet = "";
        }
        return sRet;
    }


    /**
     * @param json
     * @param key
     * @return key对应的字段不存在时返回null
     */
    public static String getStringValue(JSONObject json, String key) {
        // trim=true keeps blank strings, so only a missing key, a JSON null or the text "null"
        // return null.
        return getStringOrNull(json, key, true);
    }

    /**
     * @param json
     * @param key
     * @param trim if is false filter empty value
     */
    public static String getStringOrNull(JSONObject json, String key, boolean trim) {
        String value = null;

        if (json != null && key != null && json.has(key)) {
            // optString renders non-string values as text, for example a number 12 becomes "12".
            value = json.optString(key);

            // && binds tighter than ||, so blank values are dropped only when trim is false. For
            // example "  " is returned as "  " with trim true and as null with trim false. The
            // value itself is never trimmed.
            if (value == null || value.equals("null") || !trim && value.trim().equals("")) {
                value = null;
            }
        }
        return value;
    }


    /**
     * Builds a new map on each call from the package name, the app version name and the device
     * build data.
     */
    public static Map<String, String> buildRequestHeaders(String uniqueId) {

        Map<String, String> headers = new HashMap<String, String>();

        String productType = getProductType();
        String version = DeviceInfo.getVersionName();
        String deviceModel = android.os.Build.MODEL;
        // No space is added, so an Android release of 9 gives "Android9".
        String deviceType = "Android" + android.os.Build.VERSION.RELEASE;

        // uniqueId is stored as given; HashMap also accepts null.
        headers.put("UniqueId", uniqueId);
        headers.put("ProductType", productType);
        headers.put("Version", version);
        headers.put("DeviceType", deviceType);
        headers.put("DomainName", "EastMoneyApp");
        headers.put("DeviceModel", deviceModel);

        return headers;
    }

    public static Map<String, String> buildRequestParams(String params) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("", params);
        // The nickname comes from the ProfileKey module value; a null is replaced with an empty
        // string.
        String nickName = ModuleRouter.get(ProfileKey.class).getValue();
        requestParams.put("", nickName == null ? "" : nickName);
        return requestParams;
    }

    /**
     * Desc：添加登录的tokens
     */
    public static void addTokens(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // Tokens are read from the current user at call time and overwrite any CToken and UToken
        // entries already in the map.
        params.put("CToken", AccountInfo.currentUser.getCToken());
        params.put("UToken", AccountInfo.currentUser.getUToken());
    }

    /**
     * Desc：添加传入的tokens，而不是当前帐号的tokens
     */
    public static void addTokensWith(Map<String, String> params, String cToken, String uToken) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // The given tokens overwrite existing entries, whatever tokens the current user holds.
        params.put("CToken", cToken);
        params.put("UToken", uToken);
    }

    public static String urlEncode(String urlParam) {
        if (StringUtils.isNotEmpty(urlParam)) {
            try {
                // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c"; an encoding
                // exception leaves the input unchanged.
                urlParam = java.net.URLEncoder.encode(urlParam, "UTF-8");
            } catch (Exception ex) {
            }
        }
        // null becomes ""; an empty string skips encoding and is returned as is.
        return urlParam == null ? "" : urlParam;
    }


    /**
     * @return 产品类型码
     */
    public static String getProductType() {
        String productType = "";
        // The package name is compared with four fixed names; any other package keeps the initial
        // value.
        if (AppContext.getContext().getPackageName().equals("com.elveza.android.gubaproj")) {
            productType = "";
        } else if (AppContext.getContext().getPackageName().equals("com.elveza.android.tokyo")) {
            productType = "";
        } else if (AppContext.getContext().getPackageName().equals("com.elveza.android.hongkong")) {
            productType = "";
        } else if (AppContext.getContext().getPackageName().equals("com.elveza.android.newyork")) {
            productType = "";
        }

        return productType;
    }

    /**
     * @return 程序getFlavorName
     */
    public static String getAppVersion() {
        return DeviceInfo.getFlavorName();
    }

    /**
     * 获取当前主页配置字段值
     */
    public static String getHomeConfigValue() {
        return HomeConfigManager.getInstance().getConfigValue();
    }
}
