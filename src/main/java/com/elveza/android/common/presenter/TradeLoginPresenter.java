/*
 * Runs the trade-account login screen: logging in with a typed password, logging a saved user back
 * in with stored credentials, switching to the previous account in the saved list, removing
 * accounts and logging all of them out. login and loginWithUser both store the account, password,
 * a session timeout, a verification code and the login type in fields, show progress and refresh
 * servers for the account's first four characters. onLoginRecovered then sends the password login
 * request from those fields. onResponse treats message id 2002 as the password presenter does, but
 * caches the account with the stored timeout. The view comes from the constructor and the
 * callbacks use it directly, so it must not be null.
 */
package com.elveza.android.common.presenter;

import android.content.pm.PackageManager;

import com.elveza.account.AccountManager;
import com.elveza.android.common.view.LoginView;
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
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.codec.TextEncoder;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.holder.LoginResponse2;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.service.trade.req.fund.FundTradeReq;
import com.elveza.trade.TradeConfigStore;

import java.util.LinkedHashMap;

public class TradeLoginPresenter extends ALoginBasePresenter implements LoginPresenter {

    protected LoginView view;
    private String userId;
    private String password;
    /**
     * Holds a timeout value, not the raw argument of login; it is both sent in the request and
     * saved with the account.
     */
    private int sessionFlag;
    private String verCode;
    private byte loginType;
    private LoginResponse2 loginResponse;

    public TradeLoginPresenter(LoginView view) {
        this.view = view;
    }

    @Override
    public void initRsaPublicKey() {
        UserInfo.getInstance().loginOutAllFunc();
        TradeLocalManager.delTradeUserInfo(AppContext.get());
        view.refreshView();
    }

    @Override
    public void logoutCurrent() {
        // Logging out the current account is the same as switching away from it.
        switchAccount();
    }

    @Override
    public void onCancel() {
        view.dismiss();
    }

    @Override
    public void onUserSelected(User user) {
        if(user != null) {
            // A user who is logged in or whose login has timed out is logged in again with stored
            // credentials; any other user makes the view ask for a password.
            if (UserInfo.getInstance().isLogin(user.getKey()) || UserInfo.getInstance().isLoginTimeout(user.getKey())) {
                loginWithUser(user);
            } else {
                view.requestPassword(user.getKey());
            }
        }
    }

    @Override
    public void onUserRemoved(User user) {
        if(user != null) {
            // If the removed user is the current one, switchAccount runs first, while that key is
            // still in the list, so the neighbouring account can be chosen.
            if(user.getKey().equals(UserInfo.getInstance().getKeyFunc())) {
                switchAccount();
            }
            // The user is then removed from memory and its stored number deleted, whether or not
            // it was current.
            UserInfo.getInstance().removeFunc(user.getKey());
            TradeLocalManager.deleteTradeFuncNumber(AppContext.get(), user.getKey());
        }

    }

    @Override
    public void login(String username, String password, int sessionFlag) {

        LogHelper.Logger.log(tag, "login................." + username);

        // A null account or one shorter than four characters returns with no progress shown.
        if (username == null || username.length() < 4) {
            return;
        }
        userId = username;
        this.password = password;
        // The argument is turned into a timeout by getTimeoutByPosition before it is stored.
        this.sessionFlag = getTimeoutByPosition(sessionFlag);

        // The verification code is read from the view at call time and sent with the request.
        verCode = view.getVerCodeText();

        loginType = (byte) 0;

        handler.post(new Runnable() {
            @Override
            public void run() {
                view.showProgress();
            }
        });

        refreshServers(username.substring(0, 4), networkCallback);
    }


    /**
     * Logs out the current account and logs in the account before it in the filtered user map,
     * wrapping from the first to the last; with one account or none it only logs out and redraws.
     */
    private void switchAccount() {
        String keyFunc = UserInfo.getInstance().getKeyFunc();

        LinkedHashMap<String, User> maps = UserInfo.getInstance().fiterMapForViewPager();
        String[] array = new String[maps.keySet().size()];
        // Keys come out in the map's iteration order, and that order defines which account counts
        // as previous.
        array = maps.keySet().toArray(array);
        if(array != null && array.length > 1)
        {
            int index = -1;
            for(int i=0; i<array.length; i++)
            {
                if(array[i].equals(keyFunc))
                {
                    index = i;
                    break;
                }
            }
            // If the current key is not among the listed keys, nothing is logged out and the view
            // is not refreshed.
            if(index != -1)
            {
                index--;
                // Adding the length before the modulo keeps the index in range: with keys A, B, C
                // and current A, index 0 becomes -1 and (-1 + 3) % 3 = 2 picks C; with current C
                // it picks B.
                String aKey = array[(index + array.length) % array.length ];
                // The current account is logged out and its stored info deleted before the next
                // login starts.
                UserInfo.getInstance().loginOutFunc(keyFunc);
                TradeLocalManager.delTradeUserInfo(AppContext.get());
                if(aKey != keyFunc)
                {

                    // The chosen account is logged in with its stored credentials through
                    // loginWithUser.
                    User user = maps.get(aKey);
                    loginWithUser(user);

                }
                else {//已经是最后一个了
                    view.refreshView();
                }
            }

        }
        else{
            //只有一个就是当前的了
            UserInfo.getInstance().setKeyFunc(null);
            // The current key has already been cleared just above, so no account stays current
            // after this logout.
            UserInfo.getInstance().loginOutFunc(keyFunc);
            TradeLocalManager.delTradeUserInfo(AppContext.get());
            view.refreshView();
        }
    }

    @Override
    public void onError(Exception error, HttpHandler handler) {
        // Base error handling runs first; onLoginError is then posted to the view.
        super.onError(error, handler);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                view.onLoginError();
            }
        });
    }

    /**
     * Logs in a saved user with its stored password and the timeout from getTimeoutForUser, with
     * no verification code; users without an id of at least four characters are ignored.
     */
    protected void loginWithUser(User user) {
        LogHelper.Logger.log(tag, "autoLoginSilently " + user);

        if (user == null || user.getUserId() == null || user.getUserId().length() < 4) {
            return;
        }


        this.userId = user.getUserId();
        this.password = user.getPassword();


        this.sessionFlag = getTimeoutForUser(userId);

        verCode = "";
        loginType = 0;


        handler.post(new Runnable() {
            @Override
            public void run() {
                view.showProgress();
            }
        });
        // The user becomes the current key and is added to the list before any reply arrives, so
        // it counts as current even if the login later fails.
        UserInfo.getInstance().setKeyFunc(user.getUserId());
        UserInfo.getInstance().addUser(user);

        // As in login, the first four characters of the account choose the server set.
        refreshServers(user.getUserId().substring(0, 4), networkCallback);
    }

    @Override
    public void onResponse(TradeResponse response) {
        super.onResponse(response);
        if (response instanceof TradeNetworkResponse) {
            final TradeNetworkResponse res = (TradeNetworkResponse) response;
            LogHelper.Logger.log(tag, res.getHeader().getmPkgSize() + ">>>>>>>" + (int) res.getHeader().getmMsgId());

            // Only message id 2002 is handled; other ids are logged and ignored.
            switch (res.getHeader().getmMsgId()) {
                case 2002:
                    final LoginResponse2 loginResponse = new LoginResponse2((TradeNetworkResponse) response);
                    LogHelper.Logger.log(tag, "MSG_ID_LOGIN_MERGE RtnCode=" + loginResponse.getRtnCode() + ",status=" + (int) loginResponse.getStatus()
                            + ">>>>>>>");
                    // Success needs isSuccess and a session id other than "-"; a reply with
                    // session "-" goes to the failure branch.
                    if (loginResponse.isSuccess() && !"-".equals(loginResponse.getSessionId())) {

                        // Stored before initAccountToCache, which reads the session data from this
                        // field.
                        this.loginResponse = loginResponse;
                        initAccountToCache();
                        refreshMessages();
                        // Clears the wrong-password time that the failure branch records when
                        // status is -1.
                        TradeLocalManager.clearTradePasswordErrorTime(AppContext.get());
                        handler.post(new Runnable(){
                            @Override
                            public void run()
                            {
                                view.onLoginSuccess();
                                view.refreshView();
                            }
                        });
                    } else {
                        //密码错误
                        if(loginResponse.getStatus() == -1)
                        {
                            // For status -1, onPasswordError is posted before the general
                            // showLoginFailed below.
                            TradeLocalManager.saveTradePasswordErrorTime(AppContext.get());
                            handler.post(new Runnable(){
                                @Override
                                public void run()
                                {
                                    view.onPasswordError();
                                }
                            });
                        }
                        // Every failure, wrong password or not, goes through loginEnvRecoveryFailed
                        // and shows the server message.
                        loginEnvRecoveryFailed();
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

    @Override
    protected void onLoginRecovered() {
        // Uses the mobile secret and the encoded device id as in the password presenter, but sends
        // the stored sessionFlag as the timeout and the manifest product version.
        String mobNo = TradeConfigStore.getTradeMobileSecret(AppContext.get());
        String AESKey = TextEncoder.ByteEncoder.encode(DeviceUtils.DeviceIdProvider.getDeviceId(AppContext.get()).getBytes());
        String pushAccountId = PushAccountUtils.getPushToken(AppContext.get());

        sendLoginRequest(true, 100208, mobNo, AESKey, "", "", "", "", userId, password, TradeRule
                .getBranchCode(userId), "", sessionFlag,
                "comPwd", verCode, loginType, AESKey, getProductVersion(), PushHelper.isXiaomi() ? "xiaomi" : "android", AccountManager.isLoggedIn() ? AccountManager
                        .AccountInfo.getUID() : pushAccountId, DeviceInfo.getVersionName());
    }

    private void initAccountToCache() {
        LogHelper.Logger.log(tag, "initAccountToCache start");
        String userId = this.userId;
        String password = this.password;

        // Saved as a traditional login with an empty rapid key and the same timeout that was sent
        // in the request.
        saveLoginUser(userId, password, loginResponse.getSessionId(), loginResponse.getAccountName(), loginResponse.getHolderList(), loginResponse.getSerialNo(),
                loginResponse.getMessage(), loginResponse.getExtraData(), CACHE_KIND.TRADITIONAL_LOGIN, "", this.sessionFlag);


        LogHelper.Logger.log(tag, "initAccountToCache end : " + userId);
    }

    /**
     * Builds the login packet and sends it with this presenter as the callback only when send is
     * true; the wrapped request is returned either way.
     */
    private ResponseInterceptor sendLoginRequest(boolean send, int msgId, String macMd5, String AESKey, String UseFlag, String desKey,
                                                 String keyinit1, String keyinit2, String userId, String jymm, String branchNo,
                                                 String secondVerifyType, int timeout, String loginMode, String verifyCode,
                                                 byte multiLoginFlag, String yjxx, String fingerPrint, String deviceToken, String push_token, String versionName) {
        // FundTradeReq receives secondVerifyType and timeout before branchNo, a different order
        // from this method's parameters, plus fixed empty strings and 0 at the end.
        TradeRequest req = new FundTradeReq(msgId, macMd5, AESKey, UseFlag, desKey, keyinit1, keyinit2, userId, jymm,
                secondVerifyType, timeout, branchNo, "", loginMode, verifyCode, multiLoginFlag, "", "", 0).buildPacket();
        TradeNetworkRequest request = new TradeNetworkRequest(req, 0, null, true);
        if (send) {
            NetworkManager.getInstance().send(request, false, this);
        }
        return request;
    }

    /**
     * Returns the manifest's integer productVersion as text: "0" when the key is absent, and "102"
     * only if the package lookup throws.
     */
    private String getProductVersion() {
        String version = "102";
        try {
            version = AppContext.get().getPackageManager().getApplicationInfo(AppContext.get().getPackageName(),
                    PackageManager.GET_META_DATA)
                    .metaData.getInt("com.elveza.android.berlin.productVersion", 0) + "";
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }
}
