/*
 * Drives Hong Kong trade login in two network steps. requestPublicKey asks for an RSA key;
 * onEvent, received through EventBus, takes the key and calls requestCustomer to send the
 * encrypted password. The login reply is then saved as an HkUser and made the current fund. login
 * and autoLoginSilently store account, password and timeout in fields that these later steps read,
 * so a new login started before a reply arrives overwrites them. Switching, removing and
 * refreshing accounts move the current fund id through HkTradeAccountManager and may start a
 * silent re-login. The constructor registers with EventBus, and unregisterEvents undoes that.
 */
package com.elveza.android.common.presenter;

import android.text.TextUtils;

import com.elveza.android.common.view.LoginView;
import com.elveza.android.decode.RsaUtils;
import com.elveza.android.message.messagecenetr.contents.center.HkMessageCenter;
import com.elveza.android.message.messagecenetr.contents.cons.MessageConst;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.AppConfig;
import com.elveza.service.hk.trade.api.HkTradeApi;
import com.elveza.service.hk.trade.bean.Customer;
import com.elveza.service.hk.trade.bean.HkPublicKey;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.event.HkTradeEvent;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.hk.trade.manager.HkTradeLocalManager;
import com.elveza.service.hk.trade.request.HkLoginRequest;
import com.elveza.service.hk.trade.request.HkPublicKeyRequest;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.encode.TextEncoder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * 港股交易登录
 */
public class HkLoginPresenter implements LoginPresenter{
    private LoginView view;
    private final String tag = HkLoginPresenter.class.getSimpleName();

    private String password;//原始密码
    private String account;
    private String deviceId;
    private String publicKey;
    private int timeout;

    protected boolean silentLogin = false;

    /**
     * These are the session timeouts in seconds, chosen by getTimeoutSeconds from the retry index
     * passed to login.
     */
    protected static final int[] retryDelays = {900, 1800, 3600, 10800, 10800};//单位 秒

    /**
     * These ids tie incoming HkTradeEvents to this presenter's own requests; both stay 0 until the
     * first request is sent.
     */
    private int customerRequestId;
    private int publicKeyRequestId;

    public HkLoginPresenter(LoginView view) {
        this.view = view;
        EventBus.getDefault().register(this);//注册事件

    }

    /**
     * Second login step, run from onEvent once the public key has arrived. The raw password is
     * RSA-encrypted with that key. Any exception is printed and reported to the view as a failed
     * login; no request goes out and customerRequestId keeps its old value.
     */
    private void requestCustomer() {
        try {
            String verCode = view.getVerCodeText();

            //对密码进行RSA加密
            String desPassword = TextEncoder.ByteEncoder.encode(RsaUtils.encryptByPublicKey(password.getBytes(), publicKey));

            HkLoginRequest requestBody = new HkLoginRequest("1",
                    account,
                    desPassword,
                    ""+timeout,
                    getDeviceId(),
                    verCode);

            // Only the request id is kept; the outcome comes back later through onEvent.
            customerRequestId = HkTradeApi.getInstance().login(account, AppConfig.getInstance().getServerAddress(), requestBody).requestId;//获取登录实体信息
        } catch (Exception e) {
            e.printStackTrace();
            view.onLoginFailed(e.getMessage());
        }
    }

    @Override
    public void onCancel() {
        view.onLoginCancel();
    }


    /**
     * 自动进入静默登录，不展示界面。
     * @param account  账号
     * @param password  原始密码
     */
    protected void autoLoginSilently(String account, String password) {
        Logger.log(tag, "autoLoginSilently "+account);
        view.onLoginStart();
        // The timeout is the one stored on the account at its last login.
        silentLogin = true;
        this.account = account;
        this.password = password;
        // The timeout is reused from the stored account record; this is the timeout that
        // saveAccountToCache wrote at the last login.
        this.timeout = HkTradeAccountManager.getInstance().getCurrentUser(account).getmTimeout();
        requestPublicKey();
    }

    @Override
    public void switchToUser(User user) {
        if(user != null){
            // An account that is already logged in becomes current without the login screen; any
            // other account goes to the view to start a login.
            if(HkTradeAccountManager.getInstance().isLogin(user.getKey())){//对账号已登录状态切换账号无提示
                HkTradeAccountManager.getInstance().setCurrentFundId(user.getKey());
                view.onAccountChanged();
            }else{//切换账号时启动登录流程
                view.startLogin(user.getKey());
            }
        }
    }

    @Override
    public void removeUser(User user) {
        if(user != null){
            // When the current account is removed, switchFund first logs it out and moves to the
            // previous account, and only then is the record removed.
            if(user.getKey().equals(HkTradeAccountManager.getInstance().getCurrentFundId())){
                switchFund();
            }
            HkTradeAccountManager.getInstance().removeFunc(user.getKey());
        }
    }

    @Override
    public void logoutAll() {
        HkTradeAccountManager.getInstance().loginOutAllFunc();//清除所有账户
        view.onAccountChanged();
    }

    @Override
    public void refresh() {
        switchFund();
    }

    /**
     * 滑动分页跳转基金
     */
    private void switchFund() {
        String currentFundId = HkTradeAccountManager.getInstance().getCurrentFundId();
        // The map keeps insertion order, so the array below lists fund ids in that same order.
        LinkedHashMap<String, HkUser> fundMap = HkTradeAccountManager.getInstance().filterMapForViewPager();
        String[] fundIds = new String[fundMap.keySet().size()];
        fundIds = fundMap.keySet().toArray(fundIds);
        // With zero or one fund there is nothing to switch to, so the current id is cleared and
        // that fund is logged out.
        if(fundIds == null || fundIds.length <= 1){
            HkTradeAccountManager.getInstance().setCurrentFundId(null);
            HkTradeAccountManager.getInstance().loginOutFunc(currentFundId);
            view.onAccountChanged();
            return;
        }
        // If the current id is not in the array, index stays -1 and the method ends without any
        // change.
        int index = -1;//查找登陆基金是第几个
        for(int i = 0; i < fundIds.length ; i++){
            String id = fundIds[i];
            if(id.equals(currentFundId)){
                index = i;
                break;
            }
        }
        if(index != -1){
            index--;//获取上一个
            // The step back wraps around: with 3 funds and the current one at index 0, index
            // becomes -1 and (-1+3)%3 = 2, the last fund.
            String nextFundId = fundIds[(index+fundIds.length)%fundIds.length];
            // The current fund is logged out before the previous one is looked at, whether or not
            // that one is already logged in.
            HkTradeAccountManager.getInstance().loginOutFunc(currentFundId);

            if(nextFundId != currentFundId){
                HkUser hkUser = fundMap.get(nextFundId);
                // A logged-in fund becomes current at once. A fund whose login has timed out is
                // logged in again silently with its stored id and password. Otherwise nothing more
                // happens.
                if(HkTradeAccountManager.getInstance().isLogin(nextFundId)){
                    HkTradeAccountManager.getInstance().setCurrentFundId(nextFundId);
                    view.onAccountChanged();
                }else{
                    if(HkTradeAccountManager.getInstance().isLoginTimeout(nextFundId)){//登陆过期
                        autoLoginSilently(hkUser.getUserId(), hkUser.getPassword());
                    }
                }
            }else{
                view.onAccountChanged();
            }

        }

    }

    /**
     * 获取公钥
     */
    private void requestPublicKey(){
        HkPublicKeyRequest param = new HkPublicKeyRequest(getDeviceId());
        publicKeyRequestId = HkTradeApi.getInstance().getPublicKey(account, AppConfig.getInstance().getServerAddress(), param).requestId;
    }

    //设备标识，编码后缓存
    private String getDeviceId() {
        // The encoded id is computed once and cached; it is computed again only while the cache is
        // null or empty.
        if(TextUtils.isEmpty(deviceId)){
            deviceId = TextEncoder.ByteEncoder.encode((DeviceIdProvider.getDeviceId(AppContext.getContext())).getBytes());
        }

        return  deviceId;
    }

    public void onEvent(HkTradeEvent event){
        Logger.log(tag, "onEvent event.type=" + event.type + ",event.code=" + event.code + ",event.requestId="+event.requestId +",customerReqId="+customerRequestId+",publicKeyReqId="+publicKeyRequestId);
        // Any login or public-key event with code 0 that matches either pending request only shows
        // loading, so the branches below receive only events with other codes.
        if(  ((HkTradeApi.TYPE_LOGIN == event.type && event.code == 0)||(HkTradeApi.TYPE_PUBLIC_KEY==event.type&&event.code==0))
                && (customerRequestId == event.requestId||publicKeyRequestId==event.requestId)){
            view.showLoading();//加载中状态

        }else if(HkTradeApi.TYPE_LOGIN == event.type && customerRequestId == event.requestId){

            if (event.success) {
                List<Customer> customerList = (List<Customer>) event.data;

                // Only the first customer in the reply is saved; with an empty or null list
                // nothing is cached, yet success is still reported.
                if(customerList != null && customerList.size() > 0){
                    saveAccountToCache(customerList.get(0));//保存实体信息
                }

                clearHkMessages();//清除港股通消息

                AppConfig.setShowVerCode(false);//隐藏验证码

                view.onLoginSuccess();//登陆成功

                view.onAccountChanged();

            }else{
                List<Customer> customerList = (List<Customer>) event.data;

                // On failure, a first customer whose getmSfxyyzm is "1" turns the verification
                // code on and refreshes it before the failure is reported.
                if(customerList != null && customerList.size() > 0 && "1".equals(customerList.get(0).getmSfxyyzm())){
                    AppConfig.setShowVerCode(true);//显示验证码
                    view.refreshVerCode();//刷新验证码
                }

                view.onLoginFailed(event.message);
            }

        } else if (HkTradeApi.TYPE_PUBLIC_KEY ==event.type && publicKeyRequestId == event.requestId) {

            if (event.success) {

                List<HkPublicKey> keys = (List<HkPublicKey>) event.data;
                // The key comes from the first entry. With no entries or a null key, the flow
                // stops here and the view is not told.
                if (keys != null && keys.size() > 0) {
                    publicKey = keys.get(0).getKeyContent();
                    if (publicKey != null)
                        requestCustomer();
                }

            } else {
                view.onLoginFailed(event.message);
            }
        }
    }

    private void saveAccountToCache(Customer customer) {
        Logger.log(tag, "initAccountToCache start");
        // Builds the stored account from the login reply and the fields set by login or
        // autoLoginSilently. The raw password is kept so that switchFund can log in again
        // silently.
        HkUser user = new HkUser();
        user.setUserId(account);
        user.setKey(account);
        user.setKhmc(customer.getmKhmc());
        user.setmSfhqsshq(customer.getmSfhqsshq());
        user.setHsUserId(customer.getmUserId());
        user.setPassword(password);

        user.setYybdm("100");
        user.setMac(DeviceInfoUtil.getMacAddress());
        user.setVersioncode(DeviceInfo.getVersionCode());
        // The hardware info is the encoded device id and the client IP from the reply, joined by
        // "|".
        user.setHardwareinfo(getDeviceId() + "|" + customer.getmClientip());

        user.setDisplayName(customer.getmKhmc())   ;
        user.setType((short) 1);
        user.setUuid(UUID.randomUUID().toString());
        // The timeout is saved so that a later autoLoginSilently can reuse it.
        user.setmTimeout(timeout);
        user.setmToken(customer.getmSyspm3());
        user.setmQuickLogin(false);

        user.setLoginStatus(true);
        user.setLoginTimeoutStatus(false);
        // Any quick-login key already stored for this account is carried into the new record.
        user.setmQuKey(HkTradeAccountManager.getInstance().getQuKey(account));
        user.setMgkrz(customer.getmMgkrz());
        user.setGgkrz(customer.getmGgkrz());
        HkTradeAccountManager.getInstance().addUser(user);

        // The new account becomes the current fund, so the check below reads its flag and records
        // the account time when that flag is "1".
        HkTradeAccountManager.getInstance().setCurrentFundId(account);

        if("1".equals(HkTradeAccountManager.getInstance().getUser().getmSfhqsshq())){
            HkTradeLocalManager.saveAccountTime(AppContext.getContext());
        }

        Logger.log(tag,"initAccountToCache end : " + account);

    }



    /**
     * Maps a retry index to a timeout: indices 0 to 4 pick their own entry (2 gives 3600), and any
     * larger index falls back to entry 3, 10800. A negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    protected int getTimeoutSeconds(int retryIndex) {
        int index;
        if (retryIndex < retryDelays.length)
            index = retryIndex;
        else
            index = 3;
        return retryDelays[index];
    }

    @Override
    public void login(String account, String password, int retryIndex) {
        Logger.log(tag, "login................."+account);
        // An explicit login clears the silent flag that autoLoginSilently sets.
        silentLogin = false;

        this.account = account;
        this.password = password;
        this.timeout = getTimeoutSeconds(retryIndex);

        view.onLoginStart();

        requestPublicKey();
    }

    @Override
    public void unregisterEvents() {
        // Until this is called, the EventBus keeps delivering events to this presenter.
        EventBus.getDefault().unregister(this);
    }

    private void clearHkMessages() {
        HkMessageCenter.getInstance(MessageConst.MessageMarketType.HK).clear();
    }
}
