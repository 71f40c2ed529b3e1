package com.elveza.android.message.messagecenetr.contents.account;

import android.text.TextUtils;

import com.elveza.android.message.messagecenetr.contents.skip.MessageSkipConfig;
import com.elveza.android.util.DeviceInfo;
import com.elveza.home.config.HomeConfigManager;
import com.elveza.service.trade.api.TradeMessageApi;
import com.elveza.service.trade.bean.Message;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message center of the A-share account logged in: each call names the account (zjzh), its
 * session and the device, and is sent to the message server of the home config; the answers come
 * on the event bus ({@link TradeMessageApi}).
 */
public class TradeMessageRequester extends MessageRepository {

    private String server() {
        String url = HomeConfigManager.getInstance().messageServerUrl;
        return url == null ? "" : url;
    }

    private static User user() {
        return UserInfo.getInstance().getUser();
    }

    /** The account, session and device, and the call's own fields (name, value, ...). */
    private static Map<String, Object> params(Object... fields) {
        User user = user();
        Map<String, Object> param = new HashMap<String, Object>();
        MessageSkipConfig.putIfNotNull(param, "zjzh", user.getUserId());
        MessageSkipConfig.putIfNotNull(param, "accessToken",
                TextUtils.isEmpty(user.getmToken()) ? user.getSessionId() : user.getmToken());
        MessageSkipConfig.putIfNotNull(param, "HWareInfo", user.getHardwareinfo());
        MessageSkipConfig.putIfNotNull(param, "FMd5", DeviceInfo.getVersionName());
        for (int i = 0; i + 1 < fields.length; i += 2) {
            MessageSkipConfig.putIfNotNull(param, (String) fields[i], fields[i + 1]);
        }
        return param;
    }

    private static String cacheKey(String kind) {
        return "KEY_" + kind + "_MESSAGE_CACHE_" + user().getUserId();
    }

    @Override
    public List<Message> getCenterMessages() {
        TradeMessageApi.getInstance().requestCenterMessages(server(), params("ucid", ""));
        return MessageSkipConfig.loadCachedMessages(cacheKey("CENTER"));
    }

    @Override
    public List<Message> getDetailMessages(String fundCode, String readticket, String mno, int type, int count) {
        TradeMessageApi.getInstance().requestDetailMessages(server(),
                params("ucid", readticket, "cno", mno, "ctype", type, "count", count));
        return MessageSkipConfig.loadCachedMessages(cacheKey("DETAIL") + "_" + type);
    }

    @Override
    public void deleteMessage(String ucid) {
        TradeMessageApi.getInstance().deleteMessage(server(), params("ucid", ucid));
    }

    @Override
    public void updateMessageStatus(int citem, int citemstatus, String ucid) {
        TradeMessageApi.getInstance().updateMessageStatus(server(),
                params("ucid", ucid, "citem", citem, "citemstatus", citemstatus));
    }

    @Override
    public void markAllRead() {
        TradeMessageApi.getInstance().markAllRead(server(), params("ucid", user().getUserId(), "cno", -1, "ctype", 0));
    }

    @Override
    public void sendSkipType(String ucid, int type) {
        TradeMessageApi.getInstance().sendSkipType(server(), params("mno", -1, "ctype", type));
    }

    @Override
    public void queryPushStatus(String ucid, int type) {
        TradeMessageApi.getInstance().queryPushStatus(server(), params("ctype", type));
    }

    @Override
    public void reportDevice() {
        TradeMessageApi.getInstance().reportDevice(server(), params("AppType", getAppType()));
    }

    @Override
    public void requestMessageInfo(String s) {
        TradeMessageApi.getInstance().requestMessageInfo(server(), params("Mno", "-1", "ctype", "7"));
    }
}
