/*
 * Builds the request data that identify the logged-in user: JSON strings, query strings, a
 * parameter map, a signed session query, and URLs with these parameters inserted. It also opens a
 * stock page through a view intent. buildHkUserJson and appendTokenParams read the user from
 * HkTradeAccountManager; the other user builders read it from UserInfo. Identifiers are
 * DES-encrypted with DesUtils.getAppointKey(), turned into text by ByteEncoder, and URL-encoded
 * before use. buildUrl runs appendUserQuery, which runs buildUserQuery and then passes the result
 * through HomeConfig2.formatUrl. Most builders catch their exceptions and return partial, empty or
 * unchanged results instead of failing.
 */
package com.elveza.android.trade.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elveza.android.decode.DesUtils;
import com.elveza.android.logevent.helper.PhoneInfoHelper;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.util.encode.ByteEncoder;
import com.elveza.trade.PlatformChannel;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 构造请求的信息<br>
 */
public class TradeRequestHelper {

    public static void openStockPage(Context mContext, String code, String name) {
        try {
            // Only the name is Uri-encoded. The code is concatenated as it is, so it must already
            // be free of characters such as "&".
            String gotoUrl = "dfcft://stock?stockcode=" + code + "&stockname=" + Uri.encode(name);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gotoUrl));
            intent.putExtra("fromGuba", true);
            // Setting the package limits resolution of the intent to this app. Any failure to
            // start the activity is printed and swallowed.
            intent.setPackage(mContext.getPackageName());
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建当前用户信息的json
     *
     * @return String
     */
    public static String buildUserJson(){
        // The builder is filled only after the whole JSON object is done, so any exception makes
        // the method return "" rather than a partial object.
        StringBuilder result = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", UserInfo.getInstance().getUser().getUuid());
            jsonObject.put("token", UserInfo.getInstance().getUser().getmToken());
            byte[] userId = null;
            // The "uuid" key carries the encrypted getUserId(), while "userId" carries getUuid().
            // A null user id puts "" under "uuid".
            if (UserInfo.getInstance().getUser().getUserId() != null) {
                userId = DesUtils.encrypt(UserInfo.getInstance().getUser().getUserId().getBytes("UTF-8"),
                        DesUtils.getAppointKey());
            }
            if (userId != null) {
                String uuid = ByteEncoder.encode(userId);
                jsonObject.put("uuid", uuid);
            } else {
                jsonObject.put("uuid", "");
            }
            jsonObject.put("userName", UserInfo.getInstance().getUser().getKhmc());
            jsonObject.put("mobilephone", UserInfo.getInstance().getUser().getMobile());
            jsonObject.put("yybdm", UserInfo.getInstance().getUser().getYybdm());
            jsonObject.put("mobileimei", UserInfo.getInstance().getUser().getHardwareinfo());
            // 指示后台在session失效时需要重新获取session
            jsonObject.put("needRefreshSession", "1");
            // IsNative is stored as the number 1, while needRefreshSession and isCurrent are the
            // string "1". The types differ in the produced JSON.
            jsonObject.put("IsNative", 1);
            jsonObject.put("appversion", DeviceInfo.getVersionName());
            jsonObject.put("androidosv", PlatformChannel.getPlatformCode());
            jsonObject.put("mobilemac", PhoneInfoHelper.getMacAddress(AppContext.getContext()));
            jsonObject.put("isCurrent", "1");

            result.append(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    //港股账户的用户json
    public static String buildHkUserJson(){
        StringBuilder result = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject();
            // Follows the same pattern as buildUserJson but uses different key names. "Uid"
            // carries the encrypted user id, and getKhmc() is written under both "userName" and
            // "UserNm".
            jsonObject.put("Uuid", HkTradeAccountManager.getInstance().getUser().getUuid());
            jsonObject.put("AccessToken", HkTradeAccountManager.getInstance().getUser().getmToken());
            byte[] userId = null;
            if (HkTradeAccountManager.getInstance().getUser().getUserId() != null) {
                userId = DesUtils.encrypt(HkTradeAccountManager.getInstance().getUser().getUserId().getBytes("UTF-8"),
                        DesUtils.getAppointKey());
            }
            if (userId != null) {
                String uuid = ByteEncoder.encode(userId);
                jsonObject.put("Uid", uuid);
            } else {
                jsonObject.put("Uid", "");
            }
            jsonObject.put("userName", HkTradeAccountManager.getInstance().getUser().getKhmc());
            jsonObject.put("UserNm", HkTradeAccountManager.getInstance().getUser().getKhmc());
            jsonObject.put("mobilephone", HkTradeAccountManager.getInstance().getUser().getMobile());
            jsonObject.put("Yybdm", HkTradeAccountManager.getInstance().getUser().getYybdm());
            jsonObject.put("mobileimei", HkTradeAccountManager.getInstance().getUser().getHardwareinfo());
            // 指示后台在session失效时需要重新获取session
            jsonObject.put("needRefreshSession", "1");
            jsonObject.put("IsNative", 1);
            jsonObject.put("ggkrz", HkTradeAccountManager.getInstance().getUser().getGgkrz());
            jsonObject.put("mgkrz", HkTradeAccountManager.getInstance().getUser().getMgkrz());

            result.append(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }


    /**
     * 将用户信息拼到URL的参数内
     *
     * @param url
     * @return
     */
    public static String appendTokenParams(String url) {
        try {


            StringBuilder sb = new StringBuilder();
            sb.append("token=");
            // The token, user id and HS user id are required. If any of them is null, the
            // exception makes the method return the url unchanged, with no parameters added.
            sb.append(URLEncoder.encode(HkTradeAccountManager.getInstance().getUser().getmToken(), "UTF-8"));
            sb.append("&userid=");
            byte[] userId = DesUtils.encrypt(HkTradeAccountManager.getInstance().getUser().getUserId().getBytes("UTF-8"),
                    DesUtils.getAppointKey());
            sb.append(URLEncoder.encode(ByteEncoder.encode(userId), "UTF-8"));
            sb.append("&HSUserid=");
            byte[] userd = DesUtils.encrypt(HkTradeAccountManager.getInstance().getUser().getHsUserId().getBytes("UTF-8"),
                    DesUtils.getAppointKey());
            sb.append(URLEncoder.encode(ByteEncoder.encode(userd), "UTF-8"));


            String username = HkTradeAccountManager.getInstance().getUser().getKhmc();
            // Username, mobileimei and mobilemac are added only when they are non-empty.
            if (!TextUtils.isEmpty(username)) {
                sb.append("&username=");
                sb.append(URLEncoder.encode(username, "UTF-8"));
            }

            String mobileimei = HkTradeAccountManager.getInstance().getUser().getHardwareinfo();
            if (!TextUtils.isEmpty(mobileimei)) {
                sb.append("&mobileimei=");
                sb.append(URLEncoder.encode(mobileimei, "UTF-8"));
            }

            String mobilemac = PhoneInfoHelper.getMacAddress(AppContext.getContext());
            if (!TextUtils.isEmpty(mobilemac)) {
                sb.append("&mobilemac=");
                sb.append(URLEncoder.encode(mobilemac, "UTF-8"));
            }

            sb.append("&osversion=");
            // osversion, ggkrz and mgkrz are appended without URL encoding. A null value appends
            // the text "null".
            sb.append(HkTradeAccountManager.getInstance().getUser().getVersioncode());

            sb.append("&appversion=");
            sb.append(URLEncoder.encode(DeviceInfo.getVersionName(), "UTF-8"));
            sb.append("&ggkrz=").append(HkTradeAccountManager.getInstance().getUser().getGgkrz());
            sb.append("&mgkrz=").append(HkTradeAccountManager.getInstance().getUser().getMgkrz());

            //按第一个?分隔
            if (url.contains("?")) {
                // The limit of 2 splits only at the first "?", so any later "?" stays in the
                // original query. The new parameters come before the existing ones: "page?a=1"
                // becomes "page?token=...&a=1".
                String[] splits = url.split("\\?", 2);
                url = splits[0] + "?" + sb.toString() + "&" + splits[1];
            } else {
                // Without a "?", the parameters start a new query: "page" becomes
                // "page?token=...".
                url += "?" + sb.toString();
            }
            return url;
        } catch (Exception e) {
            return url;
        }
    }

    public static String appendYjxxParam(String oldUrl) {
        try {


            StringBuilder sb = new StringBuilder();
            sb.append("yjxx=");
            // The device id is only ByteEncoder-encoded and URL-encoded, not encrypted. It is
            // inserted after the first "?" in the same way as in appendTokenParams.
            String yjxx = DeviceIdProvider.getDeviceId(AppContext.getContext());
            // getBytes() here uses the platform default charset, while the other methods use
            // UTF-8.
            byte[] yjxxtemp = yjxx.getBytes();
            sb.append(URLEncoder.encode(ByteEncoder.encode(yjxxtemp), "UTF-8"));

            //按第一个?分隔
            if (oldUrl.contains("?")) {
                String[] splits = oldUrl.split("\\?", 2);
                oldUrl = splits[0] + "?" + sb.toString() + "&" + splits[1];
            } else {
                oldUrl += "?" + sb.toString();
            }
            return oldUrl;
        } catch (Exception e) {
            // A failure, such as a null device id or url, returns oldUrl as it was passed in.
            return oldUrl ;
        }
    }

    public static String buildUserQuery() {
        StringBuilder sb = new StringBuilder();
        try {
            // A null getKhmc() or token makes URLEncoder throw before anything is appended, so the
            // method returns "". A later failure returns the pairs appended so far.
            sb.append("_un=" + URLEncoder.encode(UserInfo.getInstance().getUser().getKhmc(), "UTF-8") + "&");
            sb.append("_sd=" + URLEncoder.encode(UserInfo.getInstance().getUser().getmToken(), "UTF-8") + "&");
            // _ov and _av are appended without URL encoding.
            sb.append("_ov=" + PlatformChannel.getPlatformCode() + "&");
            sb.append("_av=" + DeviceInfo.getVersionName() + "&");

            String mobile = UserInfo.getInstance().getUser().getMobile();
            // Each optional pair ends with "&". _rd comes last and carries no "&", so a complete
            // query has no trailing separator.
            if (!TextUtils.isEmpty(mobile))
                sb.append("_mp=" + URLEncoder.encode(ByteEncoder.encode(DesUtils.encrypt(mobile.getBytes("UTF-8"),
                        DesUtils.getAppointKey())), "UTF-8") + "&");
            String userId = UserInfo.getInstance().getUser().getUserId();
            if (!TextUtils.isEmpty(userId))
                sb.append("_ud=" + URLEncoder.encode(ByteEncoder.encode(DesUtils.encrypt(userId.getBytes("UTF-8"),
                        DesUtils.getAppointKey())), "UTF-8") + "&");

            String mobileimei = UserInfo.getInstance().getUser().getHardwareinfo();
            if (!TextUtils.isEmpty(mobileimei)) {
                sb.append("_me=" + URLEncoder.encode(mobileimei, "UTF-8") + "&");
            }

            String mobilemac = PhoneInfoHelper.getMacAddress(AppContext.getContext());
            if (!TextUtils.isEmpty(mobilemac)) {
                sb.append("_mc=" + URLEncoder.encode(mobilemac, "UTF-8") + "&");
            }

            // URLEncoder leaves "-" as it is, so removing it after encoding turns "ab-cd" into
            // "abcd".
            sb.append("_rd=" + URLEncoder.encode(UserInfo.getInstance().getUser().getUuid(), "UTF-8")
                    .replace("-", ""));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 构建用户user 信息
     *
     * @return
     */
    public static Map<String, Object> buildUserParamMap() {
        // Uses the same keys and values as buildUserQuery, but in an unordered HashMap. The values
        // are stored already URL-encoded, and optional keys are absent when their source is empty.
        Map<String, Object> userParams = new HashMap<String, Object>();
        try {
            userParams.put("_un", URLEncoder.encode(UserInfo.getInstance().getUser().getKhmc(), "UTF-8")); // 加了encode
            userParams.put("_sd", URLEncoder.encode(UserInfo.getInstance().getUser().getmToken(), "UTF-8"));
            userParams.put("_ov", PlatformChannel.getPlatformCode());
            userParams.put("_av", DeviceInfo.getVersionName());
            String mobile = UserInfo.getInstance().getUser().getMobile();
            if (!TextUtils.isEmpty(mobile)) {
                userParams.put("_mp", URLEncoder.encode(ByteEncoder.encode(DesUtils.encrypt(mobile.getBytes("UTF-8"),
                        DesUtils.getAppointKey())), "UTF-8"));
            }
            String userId = UserInfo.getInstance().getUser().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                userParams.put("_ud", URLEncoder.encode(ByteEncoder.encode(DesUtils.encrypt(userId.getBytes("UTF-8"),
                        DesUtils.getAppointKey())), "UTF-8"));
            }
            String mobileimei = UserInfo.getInstance().getUser().getHardwareinfo();
            if (!TextUtils.isEmpty(mobileimei)) {
                userParams.put("_me", URLEncoder.encode(mobileimei, "UTF-8"));
            }

            String mobilemac = PhoneInfoHelper.getMacAddress(AppContext.getContext());
            if (!TextUtils.isEmpty(mobilemac)) {
                userParams.put("_mc", URLEncoder.encode(mobilemac, "UTF-8"));
            }
            userParams.put("_rd", URLEncoder.encode(UserInfo.getInstance().getUser().getUuid(), "UTF-8")
                    .replace("-", ""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After an exception, the map holds only the entries put before it.
        return userParams;
    }

    /**
     * 构建拼在URL后面的请求session
     *
     * @return
     */
    public static String buildSessionParams() {
        // This key goes only into the hash input and never appears in the returned query.
        String key = "YOUR_SESSION_SIGN_KEY";
        String userId = UserInfo.getInstance().getUser().getUserId();
        String token = UserInfo.getInstance().getUser().getmToken();
        String domain = HomeConfig2.tradeDomain;

        // n is 10 random decimal digits kept as text, so leading zeros survive, as in
        // "0471938265".
        Random random = new Random();
        String n = "";
        for (int i = 0; i < 10; i++) {
            n = n + random.nextInt(10);
        }

        // 秒级时间戳
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        // Null id or token becomes "", so s can read "HASH,," with both fields empty.
        userId = userId == null ? "" : userId;
        token = token == null ? "" : token;
        // s joins the hash of key+t+n with the user id and token. It is then DES-encrypted,
        // ByteEncoder-encoded and URL-encoded. t and n are sent in plain text next to it.
        String s = String.format("%s,%s,%s", sha256Hex(t, n, key), userId, token);

        byte[] bs = DesUtils.encrypt(s.getBytes(), DesUtils.getAppointKey());
        String s1 = "";
        try {
            s1 = URLEncoder.encode(ByteEncoder.encode(bs), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The result begins with "?", so it fits a URL that has no query yet. The domain goes
        // through the one-argument URLEncoder.encode, which uses the platform default charset.
        return String.format("?s=%s&t=%s&n=%s&domain=%s", s1, t, n,
                URLEncoder.encode(domain));
    }

    /**
     * Hashes key, t and n concatenated in that order. BigInteger with signum 1 keeps the value
     * positive, and the "%0<n>X" pattern pads it to 64 uppercase hex digits, twice the 32 digest
     * bytes. Any exception leaves the result as "".
     */
    private static String sha256Hex(String t, String n, String key) {
        MessageDigest digest = null;
        String result = "";
        try {
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            digest.reset();
            byte[] digestResult = digest.digest((key + t + n).getBytes());
            result = String.format("%0" + (digestResult.length * 2) + "X",
                    new BigInteger(1, digestResult)).replace("-", "");
        } catch (Exception e) {

        }
        return result;
    }

    /** The trade web page of a path, with the user's query (as the credit quick panels say it). */
    public static String buildUrl(String path) {
        return appendUserQuery(path);
    }

    public static String appendUserQuery(String oldUrl) {
        String query = buildUserQuery();
        // When the URL already has a "?", the query is appended after "&": "a?x=1" becomes
        // "a?x=1&_un=...". If buildUserQuery returns "", the URL ends with a bare "&" or "?".
        if (oldUrl.contains("?")) {
            oldUrl = oldUrl + "&" + query;
        } else {
            oldUrl = oldUrl + "?" + query;
        }
        // The result passes through HomeConfig2.formatUrl, so callers get the formatted URL, not
        // the raw concatenation.
        return HomeConfig2.getInstance().formatUrl(oldUrl);
    }
}
