/*
 * Logs in with a locally stored quick-login key. startQuickLogin records the account, shows
 * progress and refreshes servers for its first four characters; onLoginRecovered then sends a
 * QuickLoginRequest built from the device data and the rapid key stored for that account. A reply
 * with message id 164 either caches the session and reports success, or closes quick login for
 * that user, runs loginEnvRecoveryFailed and passes the account id and server message to the
 * view's onDataReady. Network errors reach the view as onLoginError.
 */
package com.elveza.android.common.presenter;

import android.text.TextUtils;

import com.elveza.android.common.view.QuickLoginView;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.service.trade.codec.TextEncoder;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.holder.RapidMsgHolderResult;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.service.trade.req.AbstractTradeReq;
import com.elveza.service.trade.req.fund.QuickLoginRequest;
import com.elveza.trade.TradeConfigStore;

import java.util.HashMap;
import java.util.Map;

public class QuickLoginPresenter extends ALoginBasePresenter implements QuickLoginContract {

    private QuickLoginView view;
    private String userId;
    private String password;

    @Override
    public void setView(QuickLoginView view) {
        this.view = view;
    }

    @Override
    public void onResponse(TradeResponse response) {
        super.onResponse(response);

        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse res = (TradeNetworkResponse) response;

            // Only message id 164 is handled; other ids fall through the switch untouched.
            switch (res.getHeader().getmMsgId()) {
                case 164:
                    final RapidMsgHolderResult result = new RapidMsgHolderResult((TradeNetworkResponse) response);

                    if (result.isSuccess()) {
                        // The session is cached before refreshMessages and before the success
                        // callback is posted.
                        cacheQuickLoginAccount(result);
                        refreshMessages();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.onLoginSuccess();
                            }
                        });
                    } else {
                        // On failure, quick login is closed for the matching stored user before
                        // loginEnvRecoveryFailed runs.
                        UserInfo.getInstance().closeQuickLogin(UserInfo.getInstance().getCurrentUser(userId));
                        loginEnvRecoveryFailed();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Failure is reported through onDataReady with the account id and
                                // the server text, not through showLoginFailed.
                                view.onDataReady(userId, result.getMessage());
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * 初始化快速登录缓存数据
     *
     * @param result 快速登录信息返回包
     */
    private void cacheQuickLoginAccount(RapidMsgHolderResult result) {
        LogHelper.Logger.log(tag, "initAccountToCache start");

        String userId = this.userId;
        String password = this.password;

        // Saved as the QUICK_LOGIN kind, with the account code in the account-name slot and
        // getReserved1 in the slot where the other presenters pass a serial number; the reply's
        // submit time fills the timeout argument.
        saveLoginUser(userId, password, result.getSessionId(), result.getAccountCode(), result.getHolderList(), result
                .getReserved1(), result.getMessage(), "", CACHE_KIND.QUICK_LOGIN, "", result.getSubmitTime());

        LogHelper.Logger.log(tag, "initAccountToCache end : " + userId);
    }

    @Override
    public void onError(Exception error, HttpHandler handler) {
        super.onError(error, handler);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                view.onLoginError();
            }
        });
    }

    @Override
    public void startQuickLogin(String userId) {
        // An empty account or one shorter than four characters returns without progress or a
        // request.
        if (TextUtils.isEmpty(userId) || userId.length() < 4) {
            return;
        }
        this.userId = userId;

        handler.post(new Runnable() {
            @Override
            public void run() {
                view.showProgress();
            }
        });

        // The first four characters pick the server set that is refreshed before the request is
        // sent.
        refreshServers(userId.substring(0, 4), networkCallback);
    }

    /**
     * Builds the quick-login packet from the stored account, mobile secret and encoded device id,
     * with Timeout fixed at "0", and sends it with this presenter as the callback.
     */
    private void initRsaPublicKey() {
        Map<AbstractTradeReq.ParamsKey, String> params = new HashMap<AbstractTradeReq.ParamsKey, String>();
        params.put(AbstractTradeReq.ParamsKey.UserId, userId);
        params.put(AbstractTradeReq.ParamsKey.Sjhm, TradeConfigStore
                .getTradeMobileSecret(AppContext.get()));
        params.put(AbstractTradeReq.ParamsKey.Yjxx, TextEncoder.ByteEncoder.encode(DeviceUtils.DeviceIdProvider.getDeviceId
                (AppContext.get()).getBytes()));
        params.put(AbstractTradeReq.ParamsKey.Timeout, "0");
        // The rapid key stored locally for this account is passed to the request separately from
        // the parameter map.
        String trdPassword = TradeLocalManager.getTradeRapidKey(AppContext.get(), userId);

        TradeRequest request = new QuickLoginRequest(params, trdPassword).toPacket();
        TradeNetworkRequest req = new TradeNetworkRequest(request, 0, null);
        // Sent without the canConnect check that QuickLoginOpenPresenter2 performs.
        NetworkManager.getInstance().send(req, false, this);
    }

    @Override
    protected void onLoginRecovered() {
        initRsaPublicKey();
    }
}
