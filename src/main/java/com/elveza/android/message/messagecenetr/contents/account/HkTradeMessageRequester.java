/*
 * Builds request parameter maps for the trade message center and hands each one to a
 * TradeMessageApi call aimed at the message server URL read at construction. Every method first
 * reads the user id and token from HkTradeAccountManager's current user. It fills a HashMap
 * through putIfNotNull, so null values are left out, and adds the hardware info and the app
 * version name. The two list methods return the list already cached on disk under a key built from
 * the user id, read before the network request is issued; neither returns anything from that
 * request. Apart from the two fields set in the constructor, calls share no state.
 */
package com.elveza.android.message.messagecenetr.contents.account;

import android.os.Build;

import com.elveza.account.AccountManager;
import com.elveza.android.push.PushHelper;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceUtils;
import com.elveza.home.config.HomeConfigManager;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.trade.api.TradeMessageApi;
import com.elveza.service.trade.bean.Message;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.codec.TextEncoder;

import java.util.HashMap;
import java.util.List;

import static com.elveza.android.message.messagecenetr.contents.skip.MessageSkipConfig.loadCachedMessages;
import static com.elveza.android.message.messagecenetr.contents.skip.MessageSkipConfig.putIfNotNull;

public class HkTradeMessageRequester extends MessageRepository {
    private String serverUrl;
    private String appVersion;

    /**
     * Both values are read once here, so a later change to HomeConfigManager's messageServerUrl is
     * not seen by an existing instance.
     */
    public HkTradeMessageRequester() {
        serverUrl = HomeConfigManager.getInstance().messageServerUrl;
        appVersion = DeviceInfo.getVersionName();
    }

    @Override
    public List<Message> getCenterMessages() {
        // The user is re-read on every call, so a switch of account between calls shows up in the
        // next request's zjzh and accessToken.
        String cno = HkTradeAccountManager.getInstance().getUser().getUserId();
        String sessionId = HkTradeAccountManager.getInstance().getUser().getmToken();

        HashMap<String, Object> param = new HashMap();
        // putIfNotNull drops only null, so this ucid entry is always present in the center-message
        // request.
        putIfNotNull(param, "ucid", "");
        putIfNotNull(param, "zjzh", cno);
        putIfNotNull(param, "accessToken", sessionId);
        putIfNotNull(param, "HWareInfo", UserInfo.getInstance().getUser().getHardwareinfo());
        putIfNotNull(param, "FMd5", appVersion);
        // The key is per account: for a user id of "1234" it becomes
        // "KEY_CENTER_MESSAGE_CACHE_1234".
        String cacheMessageKey = "KEY_CENTER_MESSAGE_CACHE_" + cno;
        // The cached list is read before the request is sent, so the caller gets the previously
        // stored messages at once rather than the server's answer to this request.
        List<Message> messages = loadCachedMessages(cacheMessageKey);
        TradeMessageApi.getInstance().requestCenterMessages(serverUrl, param);
        return messages;
    }

    @Override
    public List<Message> getDetailMessages(String fundCode, String readticket, String mno, int type, int count) {
        String cno = HkTradeAccountManager.getInstance().getUser().getUserId();
        String sessionId = HkTradeAccountManager.getInstance().getUser().getmToken();

        HashMap<String, Object> param = new HashMap();
        putIfNotNull(param, "ucid", readticket);
        putIfNotNull(param, "zjzh", cno);
        putIfNotNull(param, "cno", mno);
        // type and count are autoboxed ints and so can never be null; both are always sent, even
        // when zero.
        putIfNotNull(param, "ctype", type);
        putIfNotNull(param, "count", count);
        putIfNotNull(param, "accessToken", sessionId);
        putIfNotNull(param, "HWareInfo", UserInfo.getInstance().getUser().getHardwareinfo());
        putIfNotNull(param, "FMd5", appVersion);

        // Detail caches are kept per account and per type: user id "1234" with type 3 gives
        // "KEY_DETAIL_MESSAGE_CACHE_1234_3", so reading one type never returns another type's
        // list.
        String cacheMessageKey = "KEY_DETAIL_MESSAGE_CACHE_" + cno + "_" + type;
        List<Message> messages = loadCachedMessages(cacheMessageKey);
        TradeMessageApi.getInstance().requestDetailMessages(serverUrl, param);
        return messages;
    }

    @Override
    public void deleteMessage(String ucid) {
        String cno = HkTradeAccountManager.getInstance().getUser().getUserId();
        String sessionId = HkTradeAccountManager.getInstance().getUser().getmToken();

        HashMap<String, Object> param = new HashMap();
        putIfNotNull(param, "ucid", ucid);
        putIfNotNull(param, "zjzh", cno);
        putIfNotNull(param, "accessToken", sessionId);
        putIfNotNull(param, "HWareInfo", UserInfo.getInstance().getUser().getHardwareinfo());
        putIfNotNull(param, "FMd5", appVersion);
        TradeMessageApi.getInstance().deleteMessage(serverUrl, param);
    }

    @Override
    public void updateMessageStatus(int citem, int citemstatus, String ucid) {
        String cno = HkTradeAccountManager.getInstance().getUser().getUserId();
        String sessionId = HkTradeAccountManager.getInstance().getUser().getmToken();

        HashMap<String, Object> param = new HashMap();
        putIfNotNull(param, "ucid", ucid);
        putIfNotNull(param, "zjzh", cno);
        putIfNotNull(param, "citem", citem);
        putIfNotNull(param, "citemstatus", citemstatus);
        putIfNotNull(param, "accessToken", sessionId);
        putIfNotNull(param, "HWareInfo", UserInfo.getInstance().getUser().getHardwareinfo());
        putIfNotNull(param, "FMd5", appVersion);
        TradeMessageApi.getInstance().updateMessageStatus(serverUrl, param);
    }

    @Override
    public void markAllRead() {
        String cno = HkTradeAccountManager.getInstance().getUser().getUserId();
        String sessionId = HkTradeAccountManager.getInstance().getUser().getmToken();

        HashMap<String, Object> param = new HashMap();
        // Here ucid carries the account id, and cno and ctype are fixed at -1 and 0 instead of
        // coming from arguments.
        putIfNotNull(param, "ucid", cno);
        putIfNotNull(param, "zjzh", cno);
        putIfNotNull(param, "cno", -1);
        putIfNotNull(param, "ctype", 0);
        putIfNotNull(param, "accessToken", sessionId);
        putIfNotNull(param, "HWareInfo", UserInfo.getInstance().getUser().getHardwareinfo());
        putIfNotNull(param, "FMd5", appVersion);
        TradeMessageApi.getInstance().markAllRead(serverUrl, param);
    }

    @Override
    public void sendSkipType(String ucid, int type) {
        String cno = HkTradeAccountManager.getInstance().getUser().getUserId();
        String sessionId = HkTradeAccountManager.getInstance().getUser().getmToken();

        HashMap<String, Object> param = new HashMap();
        putIfNotNull(param, "zjzh", cno);
        // mno is fixed at -1; only ctype comes from the caller's type.
        putIfNotNull(param, "mno", -1);
        putIfNotNull(param, "ctype", type);
        putIfNotNull(param, "accessToken", sessionId);
        putIfNotNull(param, "HWareInfo", UserInfo.getInstance().getUser().getHardwareinfo());
        putIfNotNull(param, "FMd5", appVersion);
        TradeMessageApi.getInstance().sendSkipType(serverUrl, param);
    }

    @Override
    public void queryPushStatus(String ucid, int type) {
        String cno = HkTradeAccountManager.getInstance().getUser().getUserId();
        String sessionId = HkTradeAccountManager.getInstance().getUser().getmToken();

        HashMap<String, Object> param = new HashMap();
        putIfNotNull(param, "zjzh", cno);
        putIfNotNull(param, "ctype", type);
        putIfNotNull(param, "accessToken", sessionId);
        putIfNotNull(param, "HWareInfo", UserInfo.getInstance().getUser().getHardwareinfo());
        putIfNotNull(param, "FMd5", appVersion);
        TradeMessageApi.getInstance().queryPushStatus(serverUrl, param);
    }

    @Override
    public void reportDevice() {
        // getBytes() uses the platform default charset; the bytes pass through
        // TextEncoder.ByteEncoder and the result is sent as Did.
        byte[] bytes = DeviceUtils.DeviceIdProvider.getDeviceId(AppContext.getContext()).getBytes();
        String clientInfo = TextEncoder.ByteEncoder.encode(bytes);
        String cno = HkTradeAccountManager.getInstance().getUser().getUserId();
        String sessionId = HkTradeAccountManager.getInstance().getUser().getmToken();
        HashMap<String, Object> param = new HashMap();
        // A logged-in account supplies its UID; otherwise the uid kept by the push helper is sent,
        // so the report still carries an id before login.
        String uId = AccountManager.isLoggedIn() ? AccountManager.AccountInfo.getUID() : PushHelper.PushAccountUtils.getUid(AppContext.getContext());
        // getAppType() comes from the MessageRepository base class.
        String appType = getAppType();
        // The push-channel check picks a fixed vendor label; every other device reports "android".
        String phoneType = PushHelper.PushChannel.isXiaomi() ? "xiaomi" : "android";
        // The session token goes out twice, as SessionId and Token, and the version name twice, as
        // AppVersion and FMd5.
        putIfNotNull(param, "SessionId", sessionId);
        putIfNotNull(param, "FundCode", cno);
        putIfNotNull(param, "Token", sessionId);
        putIfNotNull(param, "Uid", uId);
        putIfNotNull(param, "AppType", appType);
        putIfNotNull(param, "PhoneType", phoneType);
        putIfNotNull(param, "Did", clientInfo);
        putIfNotNull(param, "AppVersion", appVersion);
        putIfNotNull(param, "HWareInfo", UserInfo.getInstance().getUser().getHardwareinfo());
        // Build.MODEL is the device model string reported by the platform.
        putIfNotNull(param, "PhoneName", Build.MODEL);
        putIfNotNull(param, "FMd5", appVersion);
        TradeMessageApi.getInstance().reportDevice(serverUrl, param);
    }

    @Override
    public void requestMessageInfo(String s) {
        String cno = HkTradeAccountManager.getInstance().getUser().getUserId();
        String sessionId = HkTradeAccountManager.getInstance().getUser().getmToken();

        HashMap<String, Object> param = new HashMap();
        // This request uses capitalised Zjzh and Mno keys, and sends Mno and ctype as the strings
        // "-1" and "7" rather than as integers.
        putIfNotNull(param, "Zjzh", cno);
        putIfNotNull(param, "Mno", "-1");
        putIfNotNull(param, "ctype", "7");
        putIfNotNull(param, "accessToken", sessionId);
        putIfNotNull(param, "HWareInfo", UserInfo.getInstance().getUser().getHardwareinfo());
        putIfNotNull(param, "FMd5", appVersion);
        TradeMessageApi.getInstance().requestMessageInfo(serverUrl, param);
    }
}
