/*
 * Fetches ad placements for a screen and, when the server reports usable assets for a logged-in
 * A-share user, follows up with a user asset request before telling the listener. loadAd registers
 * the controller on the greenrobot EventBus, records the market and sends the ad request; replies
 * return through onEvent, which acts only on events whose requestId equals the last one stored. A
 * parsed ad reply is kept in adResult and either passed to onAdLoaded or chained to requestAssert,
 * whose reply becomes a FundInfo2 passed with that adResult to onAssertLoaded. shouldRequest
 * throttles repeats of the same account, screen and login state, and release must be called when
 * the page goes away so the bus drops the controller.
 */
package com.elveza.android.trade.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.decode.DesUtils;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.LogHelper;
import com.elveza.trade.PlatformChannel;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.hk.trade.manager.HkTradeLocalManager;
import com.elveza.service.trade.api.TradeMessageApi;
import com.elveza.service.trade.codec.TextEncoder;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.event.TradeEvent;
import com.elveza.service.trade.manager.TradeLocalManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 广告接口封装
 * <p>
 * 更新流程： 1. 请求广告 2. 检测可用资产 3. 若有可用资产，请求用户资产，否则直接显示广告
 */
public class TradeQrqmAdController {
    private static final String TAG = TradeQrqmAdController.class.getCanonicalName();

    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000); shouldRequest suppresses a repeat of
     * the same request key inside this window.
     */
    private final int refreshInterval = 300000;
    private Context context;
    /**
     * Both endpoints are read from HomeConfig2 once, when the controller is built, so later config
     * changes do not reach an existing instance.
     */
    private String adRequestMethod = HomeConfig2.getInstance().adUrl;;
    private String assertRequestMethod = HomeConfig2.getInstance().assetUrl;;

    /**
     * Latest parsed replies; adResult is handed out again when the later asset reply arrives, so
     * it must outlive the asset request.
     */
    private FundInfo2 fundInfo;
    private AdResponse adResult;
    /**
     * When true, shouldRequest lets every request through and skips its key bookkeeping.
     */
    private boolean paused = false;
    private AdListener listener = null;

    /**
     * Set when an ad reply parses and reset to 0 when the request key changes; the throttle window
     * is measured from this value.
     */
    private long lastRequestTime = 0;
    /**
     * Concatenated arguments of the last throttled request; empty until shouldRequest first
     * records one.
     */
    private String lastRequestKey = "";
    /**
     * Together with paused, decides whether shouldRequest applies throttling; while false the
     * check is bypassed.
     */
    private boolean adEnabled = false;
    public static enum Market {
        A,
        HKUSA
    }

    /**
     * Id of the request whose reply onEvent will accept, -1 before any request. Ad and asset
     * requests share it, so a newer request causes replies to the older one to be ignored.
     */
    private int requestId = -1;

    /**
     * Chooses the account source and parameter names in requestAd; loadAd overwrites it on each
     * call.
     */
    private Market market = Market.A;

    public TradeQrqmAdController(Context ctx) {
        context = ctx;
    }

    /**
     * onAdLoaded fires when no asset follow-up is made; onAssertLoaded fires after a successful
     * asset reply and also receives the ad result from the earlier reply.
     */
    public interface AdListener {
        void onAdLoaded(AdResponse result);

        void onAssertLoaded(AdResponse result, FundInfo2 fund);
    }

    /** Lets go of the events the controller listens to (the page is gone). */
    public void release() {
        unregisterEvents();
    }

    public void unregisterEvents() {
        // Guarded so that release can be called more than once, or before loadAd has registered
        // anything.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void loadAd(String screenId, Market market) {
        // Registers only once, so repeated loadAd calls on one page do not stack subscriptions.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must be set before requestAd, because both the account lookup and the login flag read
        // this field.
        this.market = market;
        requestAd(screenId);
    }

    // 获取加密后的userid
    private String getEncryptedUserId() throws UnsupportedEncodingException {
        // For the chosen market, takes the logged-in user's id, or, when nobody is logged in, the
        // first locally stored trade function number; its UTF-8 bytes are DES-encrypted and the
        // result encoded as text. The empty string comes back when market is null or no id is
        // found.
        String encryptedUserid = "";
        if (market != null) {
            if (market == Market.A) {
                if (UserInfo.getInstance().isUserAvailable()) {
                    String userId = UserInfo.getInstance().getUser().getUserId();
                    if (userId != null) {
                        encryptedUserid = TextEncoder.ByteEncoder.encode(DesUtils.encrypt(
                                userId.getBytes("UTF-8"), "YOUR_KEY".getBytes("UTF-8")));
                    }
                }else{
                    // Fallback when logged out: only element 0 of the stored array is used, and a
                    // null or empty array leaves the result empty.
                    String[]tradeFuncNumberArray=  TradeLocalManager.getTradeFuncNumberArray(context);
                    if (tradeFuncNumberArray!=null&&tradeFuncNumberArray.length>0)
                    {
                        String funcNumber=tradeFuncNumberArray[0];
                        if (funcNumber!=null){
                            encryptedUserid=TextEncoder.ByteEncoder.encode(DesUtils.encrypt(
                                    funcNumber.getBytes("UTF-8"), "YOUR_KEY".getBytes("UTF-8")));
                        }


                    }
                }
            } else if (market == Market.HKUSA) {
                if (HkTradeAccountManager.getInstance().isUserAvailable()) {
                    HkUser hkUser = HkTradeAccountManager.getInstance().getUser();
                    if (hkUser != null) {
                        String hkUserId = hkUser.getUserId();
                        if (hkUserId != null) {
                            encryptedUserid = TextEncoder.ByteEncoder.encode(DesUtils.encrypt(
                                    hkUserId.getBytes("UTF-8"), "YOUR_KEY".getBytes("UTF-8")));
                        }
                    }
                }else{
                    // Same fallback as the A branch, read from HkTradeLocalManager instead.
                    String[]tradeFuncNumberArray=  HkTradeLocalManager.getTradeFuncNumberArray(context);
                    if (tradeFuncNumberArray!=null&&tradeFuncNumberArray.length>0)
                    {
                        String funcNumber=tradeFuncNumberArray[0];
                        if (funcNumber!=null){
                            encryptedUserid=TextEncoder.ByteEncoder.encode(DesUtils.encrypt(
                                    funcNumber.getBytes("UTF-8"), "YOUR_KEY".getBytes("UTF-8")));
                        }
                    }

                }
            }
        }
        return encryptedUserid;
    }

    /**
     * Only the account of the current market counts: a logged-in Hong Kong user gives false while
     * market is A.
     */
    private boolean isAnyUserAvailable() {
        if (market == null) {
            return false;
        }
        return ((market == Market.A && UserInfo.getInstance().isUserAvailable()) ||
                (market == Market.HKUSA && HkTradeAccountManager.getInstance().isUserAvailable()));
    }

    private void requestAd(String screenId) {
        // Any exception while building or sending, an encoding failure included, is swallowed, and
        // the listener then hears nothing for this call.
        try {
            Map<String, Object> request = new HashMap<String, Object>();
            request.put("method", "marketad");
            request.put("appKey", "");
            request.put("client", "android");
            request.put("clientVersion", DeviceInfo.getVersionName());
            request.put("clientType", PlatformChannel.getPackageChannel());
            // A fresh UUID and the current timestamp make each envelope distinct; both are stored
            // as objects, not strings.
            request.put("randomCode", UUID.randomUUID());
            request.put("reserve", "");
            request.put("timestamp", System.currentTimeMillis());

            Map<String, String> params = new HashMap<String, String>();
            // Sent as the string "true" or "false", and also used as part of the throttle key.
            String isLogin = isAnyUserAvailable() ? "true" : "false";
            // With market null neither branch runs, and args carry only pageid.
            if (market == Market.A) {
                String userid = getEncryptedUserId();
                params.put("fundid", userid);
                params.put("fundLogin", isLogin);
            } else if (market == Market.HKUSA) {
                String userid = getEncryptedUserId();
                params.put("hkFundId", userid);
                params.put("hkFundLogin", isLogin);
            }
            params.put("pageid", screenId);
            request.put("args", params);
            LogHelper.Printer.debug(TAG, request.toString());
            // The throttle key is the encrypted id, screen id and login flag joined with no
            // separator; for id "x", screen "home" and login "true" the key is "xhometrue".
            if (shouldRequest(getEncryptedUserId(), screenId, isLogin)) {
                // Stores the new id so that onEvent accepts only the reply to this request.
                requestId = TradeMessageApi.getInstance().requestMarketAd(adRequestMethod, request).requestId;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends only for an A-share user; it overwrites requestId, so any ad reply still outstanding
     * is ignored afterwards.
     */
    public void requestAssert() {
        if (UserInfo.getInstance().isUserAvailable()) {
            requestId = TradeMessageApi.getInstance().requestUserAsset(assertRequestMethod, TradeRequestHelper.buildUserParamMap()).requestId;
        }
    }

    /**
     * Called by EventBus for each posted TradeEvent once the controller is registered; events for
     * other requests are dropped by the id check below.
     */
    public void onEvent(TradeEvent event) {
        if (event == null) {
            return;
        }
        if (requestId == event.requestId) {
            String result = null;
            switch (event.type) {
                case TradeMessageApi.TYPE_MARKET_AD:
                    // Non-zero error codes and empty bodies are both ignored, with no callback.
                    if (event.errorCode == 0) {
                        result = event.data;
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }

                        LogHelper.Printer.debug(TAG, "Ad Request Data: " + result);
                        adResult = parseAdList(result);
                        if (adResult != null) {
                            // The throttle window starts when a reply parses, not when the request
                            // was sent.
                            lastRequestTime = System.currentTimeMillis();
                            // The asset follow-up happens only for the A market with a logged-in
                            // user; in that branch onAdLoaded is not called, and the ad reaches
                            // the listener only through onAssertLoaded.
                            if (adResult.hasUsableAsset && market == Market.A && UserInfo.getInstance().isUserAvailable()) {
                                requestAssert();
                            } else {
                                if (listener != null) {
                                    listener.onAdLoaded(adResult);
                                }
                            }
                        }
                    }
                    break;
                case TradeMessageApi.TYPE_USER_ASSET:
                    if (event.errorCode == 0) {
                        result = event.data;
                        LogHelper.Printer.debug(TAG, "Assert Request Data: " + result);
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        // parseAssert may log the user out and open the login page when the reply
                        // carries ResultStatus -2; null then comes back and no callback fires.
                        fundInfo = parseAssert(result);
                        if (listener != null && fundInfo != null) {
                            listener.onAssertLoaded(adResult, fundInfo);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Expects code plus data holding exist_usable_asset, close_type and adpositionidlist, an array
     * of objects with adpositioncode and adlist. A code other than 0 gives null, and a missing
     * code reads as 0 through optInt and counts as success. Items are grouped by position code, so
     * a repeated code keeps only the last list.
     */
    private AdResponse parseAdList(String jsonStr) {
        AdResponse result = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj != null) {
                int code = jsonObj.optInt("code");
                if (code == 0) {
                    result = new AdResponse();
                    JSONObject dataJson = jsonObj.optJSONObject("data");
                    if (dataJson != null) {
                        result.hasUsableAsset = dataJson.optBoolean("exist_usable_asset", false);
                        result.usableAssetCount = dataJson.optInt("exist_usable_asset");
                        result.closeType = dataJson.optInt("close_type");

                        JSONArray adpositionidlistJson = dataJson.optJSONArray("adpositionidlist");
                        JSONObject adpositionJson = null;
                        JSONArray adListJson = null;
                        Map<String, List<AdItem>> adListMap = new HashMap<String, List<AdItem>>();
                        // A missing adpositionidlist leaves the map empty; a missing data object
                        // leaves adPositions null, but the response itself is still returned.
                        for (int i = 0; adpositionidlistJson != null && i < adpositionidlistJson.length(); i++) {
                            // getJSONObject throws if an entry is not an object; the catch then
                            // returns the response already created, with adPositions unset.
                            adpositionJson = adpositionidlistJson.getJSONObject(i);
                            if (adpositionJson != null) {
                                String adpositionCode = adpositionJson.optString("adpositioncode");
                                adListJson = adpositionJson.optJSONArray("adlist");

                                List<AdItem> adItemList = new ArrayList<AdItem>();
                                AdItem item = null;
                                for (int j = 0; adListJson != null && j < adListJson.length(); j++) {
                                    JSONObject itemJson = adListJson.getJSONObject(j);
                                    if (itemJson != null) {
                                        item = new AdItem();
                                        item.templateCode = itemJson.optString("ad_template_code", "");
                                        item.eid = itemJson.optString("eid", "");
                                        item.title = itemJson.optString("title", "");
                                        item.label = itemJson.optString("label", "");
                                        item.imageUrl = itemJson.optString("imageurl", "");
                                        item.imageUrl2 = itemJson.optString("imageurl2", "");
                                        item.imageUrl3 = itemJson.optString("imageurl3", "");
                                        item.jumpUrl = itemJson.optString("jumpurl", "");
                                        item.buriedPoint = itemJson.optString("buriedpoint", "");
                                        adItemList.add(item);
                                    }
                                }
                                // A position without adlist still gets an entry, holding an empty
                                // list.
                                adListMap.put(adpositionCode, adItemList);
                            }
                        }
                        result.adPositions = adListMap;
                    }
                } else {
                    result = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inner, non-static classes, so each instance belongs to a controller; parseAdList is where
     * they are filled.
     */
    public class AdResponse {
        public Map<String, List<AdItem>> adPositions;
        public boolean hasUsableAsset;
        public int usableAssetCount;
        public int closeType;
    }

    public class AdItem {
        public String templateCode;
        public String eid;
        public String title;
        public String label;
        public String imageUrl;
        public String imageUrl2;
        public String imageUrl3;
        public String jumpUrl;
        public String buriedPoint;
    }

    /**
     * Static, unlike the ad types, because the static parseFundInfo must create it without a
     * controller. Values stay as the server's strings, and missing ones become empty strings.
     */
    public static class FundInfo2 {
        public String fundId;
        public String fundAll;
        public String fundMktVal;
        public String fundAvl;
        public String fundBal;
        public String fundFrz;
        public String dayProfit;
        public String moneyType;
        public String maxDraw;
    }

    /**
     * ResultStatus 0 means success, and parseFundInfo parses the same string again; -2 triggers
     * handleTimeout; any other status yields null. A missing ResultStatus reads as 0 through
     * optInt.
     */
    private FundInfo2 parseAssert(String jsonStr) {
        FundInfo2 result = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj != null) {
                int resultCode = jsonObj.optInt("ResultStatus");
                if (resultCode == 0) {
                    result = parseFundInfo(jsonStr);
                } else if (resultCode == -2) {
                    handleTimeout();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads only the first element of ResultObj; a missing or empty array returns null.
     */
    public static FundInfo2 parseFundInfo(String jsonStr) {
        FundInfo2 result = null;
        JSONArray jsonArray = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj != null) {
                jsonArray = jsonObj.optJSONArray("ResultObj");
                if (jsonArray != null && jsonArray.length() > 0) {
                    result = new FundInfo2();
                    // If that element is not a JSON object the cast throws, and the catch returns
                    // the FundInfo2 already created, with every field null.
                    JSONObject objItem = (JSONObject) jsonArray.get(0);
                    if (objItem != null) {
                        result.fundId = objItem.optString("FundId", "");
                        result.fundAll = objItem.optString("FundAll", "");
                        result.fundMktVal = objItem.optString("FundMktVal", "");
                        result.fundAvl = objItem.optString("FundAvl", "");
                        result.fundBal = objItem.optString("FundBal", "");
                        result.fundFrz = objItem.optString("FundFrz", "");
                        result.dayProfit = objItem.optString("DayProfit", "");
                        result.moneyType = objItem.optString("MoneyType", "");
                        result.maxDraw = objItem.optString("MaxDraw", "");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null listener is allowed; onEvent then still parses replies but calls nothing.
     */
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The user id is read before loginOutAllFunc so that it comes from the session being ended;
     * the bundle then opens the trade module's login page with the timeout flag set. Any failure,
     * such as having no current user, is only printed.
     */
    private void handleTimeout() {
        try {
            Bundle b = new Bundle();
            b.putBoolean("istimeout", true);
            b.putString("login_funcid", UserInfo.getInstance().getUser().getUserId());
            UserInfo.getInstance().loginOutAllFunc();
            ModuleRouter.open(context, AppModuleConstants.TRADE, "login", b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true to send. When paused or ads are disabled it sends without touching the key.
     * Otherwise a new or changed key, compared ignoring case, is stored and sends at once, while
     * the same key sends only once refreshInterval has passed since lastRequestTime. Example: a
     * reply parsed at 1,000,000 ms; a repeat at 1,200,000 is 200,000 ms later and is suppressed,
     * but one at 1,300,000 goes out.
     */
    private boolean shouldRequest(String... args) {
        if (paused || !adEnabled) {
            return true;
        }

        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (String arg : args) {
                sb.append(arg);
            }
        }
        String requestKey = sb.toString();

        //调用超过5分钟
        boolean isTimeOutOfLimit = false;
        if (TextUtils.isEmpty(lastRequestKey) || !lastRequestKey.equalsIgnoreCase(requestKey)) {
            // With the time zeroed, a repeat of this key sent before any reply parses is measured
            // against 0 and passes the window test.
            lastRequestTime = 0;
            lastRequestKey = requestKey;
            isTimeOutOfLimit = true;
        } else {
            if (System.currentTimeMillis() - lastRequestTime < refreshInterval) {
                isTimeOutOfLimit = false;
            } else {
                isTimeOutOfLimit = true;
            }
        }
        return isTimeOutOfLimit;
    }

    /**
     * Compares year, month and day of month in the default time zone through Calendar, so two
     * times hours apart on the same calendar day match.
     */
    public static boolean isSameDay(long timeStamp1, long timeStamp2) {
        Date date1 = new Date(timeStamp1);
        Date date2 = new Date(timeStamp2);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        boolean isSameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
        return isSameMonth && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Counts calendar-day boundaries using DAY_OF_YEAR plus full year lengths rather than dividing
     * milliseconds, then drops the sign.
     */
    public static int daysBetween(long start, long end) {
        Date date1 = new Date(start);
        Date date2 = new Date(end);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        int day1 = cal.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);
        int year1 = cal.get(Calendar.YEAR);
        int diffDays = 0;
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 != year2) {
            for (int i = year1; i < year2; i++) {
                // Gregorian leap rule: divisible by 4 and not by 100, or divisible by 400.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    diffDays += 366;
                } else {
                    diffDays += 365;
                }
            }
            // Example: from day 365 of a non-leap year to day 1 of the next, 365 + (1 − 365) = 1.
            diffDays += (day2 - day1);
        } else {
            diffDays += (day2 - day1);
        }
        return Math.abs(diffDays);
    }
}
