/*
 * Restores the trade-server login environment and stores login users. refreshServers picks the
 * server lists for a data center from the home configuration and connects in the background. On
 * each server switch the presenter fetches an RSA public key if none is held, then exchanges a DES
 * key. Both requests name this presenter as listener, so onResponse chains the RSA reply (id 96)
 * into the DES exchange and the DES reply (id 97) into onLoginRecovered. Every error path ends in
 * loginEnvRecoveryFailed, which logs out all functions and deletes the saved trade user.
 * NetworkManager registration and every send happen only when canConnect accepts this device.
 */
package com.elveza.android.common.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.elveza.android.decode.RsaUtils;
import com.elveza.android.message.messagecenetr.contents.cons.MessageConst;
import com.elveza.android.message.messagecenetr.contents.presenter.MessageDataPresenter;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.ResponseInterceptor;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeResponseListener;
import com.elveza.android.trade.network.DesKeyReplyHandler;
import com.elveza.android.trade.network.ExchangeDesKeyCommand;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.network.RsaPubKeyCommand;
import com.elveza.android.trade.network.RsaPubKeyReplyHandler;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.DeviceUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.bean.StockHolder;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.codec.TextEncoder;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.threadpool.EMThreadFactory;
import com.elveza.threadpool.ThreadPriority;
import com.elveza.trade.TradeConfigStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ALoginBasePresenter implements TradeResponseListener {

    /**
     * Timeout choices in seconds (900, 1800, 3600, 10800, 10800), indexed by the saved online-time
     * position in getTimeoutByPosition and returned as a user's timeout.
     */
    protected static final int[] RETRY_INTERVALS = new int[]{15 * 60, 30 * 60, 60 * 60, 3 * 60 * 60, 3 * 60 * 60};

    protected final String tag = getClass().getSimpleName();

    protected Handler handler = new Handler();

    /**
     * Renegotiates keys after every server switch: without a cached RSA public key the chain
     * starts at the key request, otherwise it goes straight to the DES exchange.
     */
    protected com.elveza.android.trade.network.ServerConnector.ServerChangeListener networkCallback = new com.elveza.android.trade.network.ServerConnector.ServerChangeListener() {
        @Override
        public void onServerChanged(int serverIndex) {
            if (TextUtils.isEmpty(RsaUtils.getInstance().getRsaPubKey())) {
                initRsaPublicKey();
            } else {
                exchangeDesKey(true);
            }

        }

        @Override
        public void onServerFailed(String exception) {
            // A failed server connect is routed into onError with an empty HttpHandler, so it ends
            // in the same logout and cleanup as any other error.
            ALoginBasePresenter.this.onError(new Exception(exception), new HttpHandler(null));
        }
    };

    /**
     * Registration is skipped for devices canConnect rejects; unregister repeats the same check so
     * the two calls stay paired.
     */
    public ALoginBasePresenter() {
        if (canConnect())
            NetworkManager.getInstance().addListener(this);
    }


    public enum CACHE_KIND{
        QUICK_LOGIN_OPEN     //快速登录且开通
        ,QUICK_LOGIN         //快速登录且未开通
        ,TRADITIONAL_LOGIN   //传统登录
    }

    public void unregister() {
        if (canConnect())
            NetworkManager.getInstance().removeListener(this);
    }

    @Override
    public boolean accept(ResponseInterceptor helper) {
        //后台自动连接交易服务器所有结果都接收
        return true;
    }

    @Override
    public void onError(Exception exception, HttpHandler handler) {
        LogHelper.Logger.info(tag, "exception:" + exception.getMessage());
        loginEnvRecoveryFailed();
    }

    @Override
    public void onResponse(TradeResponse response) {
        // Replies are told apart by message id, which matches the id each request was built with:
        // 96 for the RSA key request, 97 for the DES exchange. Other ids and non-network responses
        // are ignored.
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse responseTemp = (TradeNetworkResponse) response;
            LogHelper.Logger.info(tag, responseTemp.getHeader().getmPkgSize() + ">>>>>>>" + (int) responseTemp.getHeader().getmMsgId());
            if (responseTemp.getHeader().getmMsgId() == 96) {
                // The reply handler is created from the response and not kept; the DES exchange is
                // sent right after, because it is the next step of the key chain.
                new RsaPubKeyReplyHandler(responseTemp);
                exchangeDesKey(true);
            } else if (responseTemp.getHeader().getmMsgId() == 97) {
                new DesKeyReplyHandler((TradeNetworkResponse) response);
                onLoginRecovered();
            }
        }
    }

    private void initRsaPublicKey() {
        LogHelper.Logger.info(tag, "initRsaPublicKey");
        // The short id passed here (96) is the id onResponse uses to recognise this request's
        // reply.
        RsaPubKeyCommand getRsaPublicKey = new RsaPubKeyCommand((short) 96);
        TradeRequest request = getRsaPublicKey.createRequest();
        // Key requests go out with this presenter as listener, so their replies arrive in
        // onResponse.
        TradeNetworkRequest delayRequest = new TradeNetworkRequest(request, 0, null, true, false, false, null);
        delayRequest.setImmediate(true);
        if (canConnect())
            NetworkManager.getInstance().send(delayRequest, false, this);
    }

    private
    ResponseInterceptor exchangeDesKey(boolean newIdentification) {
        LogHelper.Logger.info(tag, "exchangeDesKey");
        ExchangeDesKeyCommand exchangeDesKey = new ExchangeDesKeyCommand();
        TradeRequest exchangeRequest = exchangeDesKey.createRequest();
        // The DES key generated by the command is attached to the request before sending. The
        // request is returned whether or not canConnect let it be sent.
        TradeNetworkRequest delayRequest = new TradeNetworkRequest(exchangeRequest, 0, null, true, false, false, null);
        delayRequest.setDesKey(exchangeDesKey.getDesKey());
        delayRequest.setImmediate(true);

        if (canConnect())
            NetworkManager.getInstance().send(delayRequest, false, this);

        return delayRequest;
    }

    protected boolean canConnect() {
        // Encodes the device id with the same TextEncoder call that saveLoginUser uses for
        // hardware info, then asks the configuration whether that encoded id is allowed. It is
        // checked again on every register, unregister and send.
        final String deviceId = DeviceUtils.DeviceIdProvider.getDeviceId(AppContext.getContext());
        return HomeConfig2.getInstance().isDeviceAllowed(TextEncoder.ByteEncoder.encode(deviceId.getBytes()));
    }

    /**
     * 将登录信息保持到超级管理者中
     *
     * @param userId
     * @param password
     * @param displayName
     * @param holderList
     */
    protected void saveLoginUser(String userId, String password, String token, String displayName, List<StockHolder> holderList, String randomcode, String extraMsgTips, String customid, CACHE_KIND cacheKind, String rapiKey, int timeout) {
        final User loginUser = new User();

        // Every cache kind stores the timeout. Only the two quick-login kinds set the quick-login
        // flag, and only QUICK_LOGIN_OPEN keeps the rapid key.
        if (cacheKind == CACHE_KIND.QUICK_LOGIN){
            loginUser.setmQuickLogin(true);
            loginUser.setmTimeout(timeout);
        }else if (cacheKind == CACHE_KIND.QUICK_LOGIN_OPEN){
            loginUser.setmQuickLogin(true);
            loginUser.setmTimeout(timeout);
            loginUser.setmRapidKey(rapiKey);
        }else {
            loginUser.setmQuickLogin(false);
            loginUser.setmTimeout(timeout);
        }
        loginUser.setLoginTimeoutStatus(false);
        loginUser.setLoginStatus(true);
        // The user id is used as the key-function id, the user key and the input for the branch
        // code, so one string ties these together.
        UserInfo.getInstance().setKeyFunc(userId);
        loginUser.setUserId(userId);
        loginUser.setKey(userId);
        loginUser.setPassword(password);
        String yybdm = TradeRule.getBranchCode(userId);
        loginUser.setYybdm(yybdm);
        String mobile = TradeConfigStore.getTradeMobileSecret(AppContext.getContext());
        String mac = DeviceInfoUtil.getMacAddress();
        loginUser.setMac(mac);
        loginUser.setMobile(mobile);
        String versionCode = String.valueOf(DeviceInfo.getVersionCode());
        loginUser.setVersioncode(versionCode);
        final String deviceId = DeviceUtils.DeviceIdProvider.getDeviceId(AppContext.getContext());
        loginUser.setHardwareinfo(TextEncoder.ByteEncoder.encode(deviceId.getBytes()));
        loginUser.setDisplayName(displayName);
        loginUser.setKhmc(displayName);
        loginUser.setType((short) 1);
        loginUser.setmRandomCode(randomcode);
        loginUser.setmExtraMsgTips(extraMsgTips);
        loginUser.setmToken(token);
        // The same token is stored both as token and as session id. A fresh random UUID is created
        // on each call, so saving the same user twice gives two different UUIDs.
        loginUser.setSessionId(token);
        loginUser.setUuid(UUID.randomUUID().toString());
        loginUser.setCustomID(customid);
        loginUser.setmHolderList(holderList);
        UserInfo.getInstance().addUser(loginUser);
        // For QUICK_LOGIN_OPEN the user is held only in UserInfo in memory. Every other kind is
        // also written through TradeLocalManager.
        if (cacheKind != CACHE_KIND.QUICK_LOGIN_OPEN)
            TradeLocalManager.saveTradeUserInfo(AppContext.getContext(), UserInfo.getInstance().getUser());
    }

    /**
     * Builds trade, H5 and hybrid server lists from the configured server groups. The group with
     * code "0000" supplies the defaults, and any group whose code contains dataCenter supplies the
     * chosen servers. It is synchronized so concurrent calls build their lists one at a time.
     */
    protected synchronized void refreshServers(String dataCenter, final com.elveza.android.trade.network.ServerConnector.ServerChangeListener callback) {
        final ArrayList<String> serverList = new ArrayList<>();
        ArrayList<String> defaultServerList = new ArrayList<>();
        final ArrayList<String> h5ServerList = new ArrayList<>();
        ArrayList<String> defaultH5ServerList = new ArrayList<>();
        final ArrayList<String> hybridServerList = new ArrayList<>();
        ArrayList<String> defaultHybridServerList = new ArrayList<>();

        if (HomeConfig2.getInstance().tradeServerConfigs != null) {
            for (final HomeConfig2.ServerGroup serverItem : HomeConfig2.getInstance().tradeServerConfigs) {
                if ("0000".equals(serverItem.code)) {
                    //mark station0 as default server
                    for (int i = 0; i < serverItem.servers.size(); i++) {
                        // Keys are numbered from 1: the entry at i = 0 is read with
                        // "tradeserver-1", "h5server-1" and "hybirdserver-1".
                        defaultServerList.add(serverItem.servers.get(i).get("tradeserver-" + (i + 1)));
                        defaultH5ServerList.add(serverItem.servers.get(i).get("h5server-" + (i + 1)));
                        defaultHybridServerList.add(serverItem.servers.get(i).get("hybirdserver-" + (i + 1)));
                    }
                } else if (serverItem.code.contains(dataCenter)) {
                    //servers of the matching data center
                    for (int i = 0; i < serverItem.servers.size(); i++) {
                        serverList.add(serverItem.servers.get(i).get("tradeserver-" + (i + 1)));
                        h5ServerList.add(serverItem.servers.get(i).get("h5server-" + (i + 1)));
                        hybridServerList.add(serverItem.servers.get(i).get("hybirdserver-" + (i + 1)));
                    }
                }
            }
        }
        //current server empty info ,mark  default server
        if (serverList.size() == 0) {
            serverList.addAll(defaultServerList);
        }
        if (h5ServerList.size() == 0) {
            h5ServerList.addAll(defaultH5ServerList);
        }
        if (hybridServerList.size() == 0) {
            hybridServerList.addAll(defaultHybridServerList);
        }

        for (int i = 0; i < serverList.size(); i++) {
            LogHelper.Logger.info(tag, "serverList.get(" + i + ")=" + serverList.get(i));
        }
        for (int i = 0; i < h5ServerList.size(); i++) {
            LogHelper.Logger.info(tag, "h5ServerList.get(" + i + ")=" + h5ServerList.get(i));
        }

        // The connection runs on a new IMMEDIATE-priority thread, so this method returns before
        // any server is chosen and the callback fires later on that thread.
        EMThreadFactory.newThread(ThreadPriority.IMMEDIATE).start(new Runnable() {
            @Override
            public void run() {
                com.elveza.android.trade.network.ServerConnector.ServerChangeListener postCallback = new com.elveza.android.trade.network.ServerConnector.ServerChangeListener() {

                    @Override
                    public void onServerChanged(int serverIndex) {
                        if (callback != null) {
                            callback.onServerChanged(serverIndex);
                        }
                        // The index chosen from the trade server list also indexes the H5 and
                        // hybrid lists, so the three lists must keep the same order and length.
                        HomeConfig2.TRADE_BASE_URL = h5ServerList.get(serverIndex);
                        HomeConfig2.HYBRID_BASE_URL = hybridServerList.get(serverIndex);

                        LogHelper.Logger.info(tag, "onServerChanged serverIndex=" + serverIndex + ",TRADE_BASE_URL=" + HomeConfig2.TRADE_BASE_URL);


                    }

                    @Override
                    public void onServerFailed(String exception) {
                        if (callback != null) {
                            callback.onServerFailed(exception);
                        }
                    }
                };
                NetworkManager.getInstance().connectServers(serverList, postCallback);
            }
        });
    }

    protected void loginEnvRecoveryFailed() {
        // Clears the whole login state: all logged-in functions are logged out and the saved trade
        // user is deleted, so the next login starts from scratch.
        LogHelper.Logger.error(tag, "loginEnvRecoveryFailed");

        UserInfo.getInstance().loginOutAllFunc();
        TradeLocalManager.delTradeUserInfo(AppContext.getContext());
    }

    /**
     * Empty hook that subclasses override; it runs after the DES key reply, the last step of the
     * key chain.
     */
    protected void onLoginRecovered() {
    }

    //根据用户保存的在线时长档位获取超时时间
    protected int getTimeoutForUser(String accountId) {
        // Looks up the online-time position saved for this account and turns it into seconds
        // through getTimeoutByPosition.
        int position = TradeLocalManager.getTradeOnlineTimePosition(AppContext.getContext(), accountId);
        LogHelper.Logger.info(tag, "getCurrentFuncidTimeout userId=" + accountId);
        return getTimeoutByPosition(position);
    }

    protected int getTimeoutByPosition(int position) {
        // Positions past the table fall back to index 3. Position 1 gives 1800 seconds, and
        // position 7 gives RETRY_INTERVALS[3] = 10800.
        if (position >= RETRY_INTERVALS.length) {
            position = 3;//10800 3小时
        }
        return RETRY_INTERVALS[position];
    }

    protected void refreshMessages() {
        // Refreshes the shared message presenter for market type A.
        final MessageDataPresenter messageDataPresenter = MessageDataPresenter.getInstance(MessageConst.MessageMarketType.A);
        messageDataPresenter.refresh();
    }
}
