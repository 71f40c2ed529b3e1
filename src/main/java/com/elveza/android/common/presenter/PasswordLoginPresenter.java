/*
 * Runs password login for a trading account and passes a nested quick-login presenter's callbacks
 * on to the same PasswordLoginView. login checks the account, stores userId, password and the
 * view's verification code in fields, shows progress and asks the base class to refresh servers
 * for the account's first four characters. The request itself is built in onLoginRecovered from
 * those fields, so login must have run first. onResponse handles only message id 2002. On success
 * it keeps the response, caches the account and clears the saved password-error time; on failure
 * it may record a password error and always shows the server message.
 */
package com.elveza.android.common.presenter;

import android.content.pm.PackageManager;

import com.elveza.account.AccountManager;
import com.elveza.android.common.view.PasswordLoginView;
import com.elveza.android.common.view.QuickLoginView;
import com.elveza.android.push.channel.PushAccountUtils;
import com.elveza.android.push.PushHelper;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.ResponseInterceptor;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.service.trade.codec.TextEncoder;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.holder.LoginResponse2;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.service.trade.req.fund.FundTradeReq;
import com.elveza.trade.TradeConfigStore;

public class PasswordLoginPresenter extends ALoginBasePresenter implements PasswordLoginContract, QuickLoginView {

    protected PasswordLoginView view;
    /**
     * Nested presenter whose view is this object; this class only creates and unregisters it.
     */
    private QuickLoginContract quickLoginPresenter;
    private String userId;
    private String password;
    private String verCode;
    /**
     * Set to 0 by login and sent as the multiLoginFlag argument of the login packet.
     */
    private byte loginType;
    /**
     * Holds the last accepted login reply; cacheAccount reads it, so it must be set before that
     * call.
     */
    private LoginResponse2 loginResponse;

    public PasswordLoginPresenter() {
        // Registering this object as the nested presenter's view sends its progress, success and
        // error callbacks to the QuickLoginView methods at the end of this class, which forward
        // them to the password view.
        this.quickLoginPresenter = new QuickLoginPresenter();
        this.quickLoginPresenter.setView(this);
    }

    @Override
    public void setView(PasswordLoginView view) {
        this.view = view;
    }

    @Override
    public void login(String username, String password) {

        LogHelper.Logger.log(tag, "login................." + username);

        // A null account or one shorter than four characters is dropped with no progress or error
        // shown, because the server refresh below needs four characters; for example "123456"
        // refreshes servers for "1234".
        if (username == null || username.length() < 4) {
            return;
        }
        this.userId = username;
        this.password = password;

        // With no view attached, the verification code is stored as an empty string and sent that
        // way.
        verCode = view == null ? "" : view.getVerCodeText();

        loginType = (byte) 0;

        // The progress call is posted to the handler rather than made directly, and is skipped if
        // the view was cleared by the time it runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null)
                    view.showProgress();
            }
        });

        // No request is sent from here; onLoginRecovered builds it later from the fields set
        // above.
        refreshServers(username.substring(0, 4), networkCallback);
    }

    @Override
    public void unregister() {
        super.unregister();
        // The nested presenter is unregistered along with this one, so it does not keep receiving
        // callbacks after this presenter is torn down.
        this.quickLoginPresenter.unregister();
    }

    @Override
    public void onError(Exception error, HttpHandler handler) {
        // Base error handling runs first, then the view gets onLoginError; the null check is
        // repeated inside the posted task because the view may be cleared before it runs.
        super.onError(error, handler);
        if (view != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null)
                        view.onLoginError();
                }
            });
        }
    }

    @Override
    public void onResponse(TradeResponse response) {
        super.onResponse(response);
        if (response instanceof TradeNetworkResponse) {
            final TradeNetworkResponse res = (TradeNetworkResponse) response;
            LogHelper.Logger.log(tag, res.getHeader().getmPkgSize() + ">>>>>>>" + (int) res.getHeader().getmMsgId());

            // Only message id 2002 is handled; any other id is logged above and then ignored.
            switch (res.getHeader().getmMsgId()) {
                case 2002:
                    final LoginResponse2 loginResponse = new LoginResponse2((TradeNetworkResponse) response);
                    LogHelper.Logger.log(tag, "MSG_ID_LOGIN_MERGE RtnCode=" + loginResponse.getRtnCode() + ",status=" + (int) loginResponse.getStatus()
                            + ">>>>>>>");
                    // A reply counts as success only if isSuccess holds and the session id is not
                    // "-"; a successful return code with session id "-" takes the failure path.
                    if (loginResponse.isSuccess() && !"-".equals(loginResponse.getSessionId())) {

                        // The field is set before cacheAccount runs because cacheAccount reads the
                        // session, account name, holders and serial number from it.
                        this.loginResponse = loginResponse;
                        cacheAccount();
                        refreshMessages();

                        // A successful login clears the stored time of the last wrong password,
                        // which the failure branch saves when status is -1.
                        TradeLocalManager.clearTradePasswordErrorTime(AppContext.get());

                        if (view != null)
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null) {
                                        view.onLoginSuccess();
                                        view.refreshView();
                                    }
                                }
                            });
                    } else {
                        //密码错误
                        if(loginResponse.getStatus() == -1) {
                            // When status is -1, the view gets onPasswordError first and then the
                            // general showLoginFailed posted below, in that order.
                            TradeLocalManager.saveTradePasswordErrorTime(AppContext.get());

                            if (view != null)
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.onPasswordError();
                                    }
                                });
                        }

                        // Every failure goes through loginEnvRecoveryFailed and shows the server
                        // message.
                        loginEnvRecoveryFailed();
                        if (view != null)
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.showLoginFailed(loginResponse.getMessage());
                                }
                            });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the login packet and wraps it in a TradeNetworkRequest; it is sent with this
     * presenter as the callback only when send is true, and the request is returned either way.
     */
    private ResponseInterceptor sendLoginRequest(boolean send, int msgId, String macMd5, String AESKey, String UseFlag, String desKey,
                                                 String keyinit1, String keyinit2, String userId, String jymm, String branchNo,
                                                 String secondVerifyType, int timeout, String loginMode, String verifyCode,
                                                 byte multiLoginFlag, String yjxx, String fingerPrint, String deviceToken, String push_token, String versionName) {
        // FundTradeReq takes secondVerifyType and timeout before branchNo, which is a different
        // order from this method's own parameters, and it gets fixed empty strings and 0 for its
        // trailing arguments.
        TradeRequest req = new FundTradeReq(msgId, macMd5, AESKey, UseFlag, desKey, keyinit1, keyinit2, userId, jymm,
                secondVerifyType, timeout, branchNo, "", loginMode, verifyCode, multiLoginFlag, "", "", 0).buildPacket();
        TradeNetworkRequest request = new TradeNetworkRequest(req, 0, null, true);
        if (send) {
            NetworkManager.getInstance().send(request, false, this);
        }
        return request;
    }

    /**
     * Reads the integer productVersion value from the application's manifest metadata and returns
     * it as text; if the key is absent the default 0 gives "0".
     */
    private String initRsaPublicKey() {
        try {
            int version = AppContext.get().getPackageManager().getApplicationInfo(AppContext.get().getPackageName(),
                    PackageManager.GET_META_DATA)
                    .metaData.getInt("com.elveza.android.berlin.productVersion", 0);
            return version + "";
        } catch (PackageManager.NameNotFoundException e) {
            // "102" is returned only when the package lookup itself fails.
            return "102";
        }
    }

    @Override
    protected void onLoginRecovered() {

        // Gathers the mobile secret, the encoded device id and the push token; the encoded device
        // id fills both the AESKey and yjxx arguments.
        String mobNo = TradeConfigStore.getTradeMobileSecret(AppContext.get());
        String AESKey = TextEncoder.ByteEncoder.encode(DeviceUtils.DeviceIdProvider.getDeviceId(AppContext.get()).getBytes());
        String pushAccountId = PushAccountUtils.getPushToken(AppContext.get());

        // Sends with msgId 100208, loginMode "comPwd" and the timeout from getTimeoutForUser for
        // this account; the last argument pair uses the account UID when AccountManager reports a
        // login and the push token otherwise.
        sendLoginRequest(true, 100208, mobNo, AESKey, "", "", "", "", userId, password, TradeRule
                .getBranchCode(userId), "", getTimeoutForUser(userId),
                "comPwd", verCode, loginType,
                AESKey, initRsaPublicKey(), PushHelper.isXiaomi() ? "xiaomi" : "android", AccountManager.isLoggedIn() ? AccountManager
                        .AccountInfo.getUID() : pushAccountId, DeviceInfo.getVersionName());
    }

    private void cacheAccount() {
        LogHelper.Logger.log(tag, "initAccountToCache start");

        // Copies the fields into locals so the save call below works on one consistent pair of
        // values.
        String userId = this.userId;
        String password = this.password;

        // Saved as a traditional login with an empty rapid key and a timeout of 0, even though the
        // request was sent with getTimeoutForUser's value.
        saveLoginUser(userId, password, loginResponse.getSessionId(), loginResponse.getAccountName(), loginResponse.getHolderList(), loginResponse.getSerialNo(),
                loginResponse.getMessage(), loginResponse.getExtraData(), CACHE_KIND.TRADITIONAL_LOGIN, "", 0);


        LogHelper.Logger.log(tag, "initAccountToCache end : " + userId);
    }

    @Override
    public void showProgress() {
        if (view != null) {
            view.showProgress();
        }
    }

    @Override
    public void onDataReady(String username, String password) {

    }

    @Override
    public void onLoginSuccess() {
        if (view != null) {
            view.onLoginSuccess();
            view.refreshView();
        }
    }

    @Override
    public void onLoginError() {
        if (view != null) {
            view.onLoginError();
        }
    }
}
