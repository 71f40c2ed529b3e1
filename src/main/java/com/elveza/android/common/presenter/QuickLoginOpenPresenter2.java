/*
 * Turns on quick login for an account. quickLogin checks and stores the account, password and
 * timeout text, shows progress and refreshes servers for the account's first four characters;
 * onLoginRecovered then sends a QuickLoginOpenRequest built from those fields. A reply with
 * message id 163 either saves the account together with the returned rapid key and reports
 * success, or runs loginEnvRecoveryFailed and shows the server message. Network errors reach the
 * view as onLoginError.
 */
package com.elveza.android.common.presenter;

import android.text.TextUtils;

import com.elveza.android.common.view.QuickLoginOpenView;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceUtils;
import com.elveza.service.trade.codec.TextEncoder;
import com.elveza.service.trade.holder.RapidKeyHolderResult;
import com.elveza.service.trade.req.AbstractTradeReq;
import com.elveza.service.trade.req.fund.QuickLoginOpenRequest;
import com.elveza.trade.TradeConfigStore;

import java.util.HashMap;
import java.util.Map;

public class QuickLoginOpenPresenter2 extends ALoginBasePresenter implements QuickLoginOpenContract {

    private QuickLoginOpenView view;
    private String userId;
    private String password;
    /**
     * Kept as the caller's raw text; it is sent unchanged and parsed into a number only when the
     * account is saved.
     */
    private String timeout;

    @Override
    public void setView(QuickLoginOpenView view) {
        this.view = view;
    }

    @Override
    public void quickLogin(String userId, String pwd, String timeout) {
        // An empty account or password, or an account shorter than four characters, returns
        // without showing progress or sending anything.
        if (TextUtils.isEmpty(userId) || userId.length() < 4 || TextUtils.isEmpty(pwd)) {
            return;
        }
        this.userId = userId;
        this.password = pwd;
        this.timeout = timeout;
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.showProgress();
            }
        });
        // The first four characters pick the server set; for example "12345678" refreshes servers
        // for "1234".
        refreshServers(userId.substring(0, 4), networkCallback);
    }


    @Override
    public void onResponse(TradeResponse response) {
        super.onResponse(response);
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse res = (TradeNetworkResponse) response;

            switch (res.getHeader().getmMsgId()) {
                case 163:
                    final RapidKeyHolderResult result = new RapidKeyHolderResult((TradeNetworkResponse) response);
                    // The saved entry is of the QUICK_LOGIN_OPEN kind and carries the rapid key
                    // from the reply; for example a timeout of "30" is saved as 30.
                    if(result.isSuccess())
                    {
                        // Timeout text that is empty or not all digits is saved as 0.
                        saveLoginUser(userId, password, result.getSessionId(), result.getAccountName(), result.getHolderList(), result.getSerialNo(), result.getMessage(), "", CACHE_KIND.QUICK_LOGIN_OPEN, result.getRapidKey(), !TextUtils.isEmpty(timeout) && TextUtils.isDigitsOnly(timeout)
                                ?
                                Integer.valueOf(timeout)
                                :
                                0);
                        // Messages are refreshed only after the account has been saved.
                        refreshMessages();

                        if(view != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onLoginSuccess();
                                }
                            });
                        }
                    }
                    else{
                        // On failure, loginEnvRecoveryFailed runs before the message is posted, and
                        // nothing is saved.
                        loginEnvRecoveryFailed();
                        if(view != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.showLoginFailed(result.getMessage());
                                }
                            });
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onLoginRecovered() {
        // The request is built from a key-to-text map: the stored account and password, the mobile
        // secret, the encoded device id and the raw timeout text.
        Map<AbstractTradeReq.ParamsKey, String> params = new HashMap<AbstractTradeReq.ParamsKey, String>();
        params.put(AbstractTradeReq.ParamsKey.UserId, userId);
        params.put(AbstractTradeReq.ParamsKey.Jymm, password);
        params.put(AbstractTradeReq.ParamsKey.Sjhm, TradeConfigStore
                .getTradeMobileSecret(AppContext.get()));
        params.put(AbstractTradeReq.ParamsKey.Yjxx, TextEncoder.ByteEncoder.encode(DeviceUtils.DeviceIdProvider.getDeviceId
                (AppContext.get()).getBytes()));
        params.put(AbstractTradeReq.ParamsKey.Timeout, timeout);

        TradeRequest loginPacket = new QuickLoginOpenRequest(params).toPacket();
        TradeNetworkRequest request = new TradeNetworkRequest(loginPacket, 0, null);
        // The request is always built, but it is sent only when canConnect returns true; otherwise
        // this method gives the view no feedback.
        if (canConnect()) {
            NetworkManager.getInstance().send(request, false, this);
        }
    }

    @Override
    public void onError(Exception error, HttpHandler handler) {
        super.onError(error, handler);
        // Base error handling runs first; onLoginError is then posted to the view.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                view.onLoginError();
            }
        });
    }
}
