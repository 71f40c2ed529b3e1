/*
 * Unlocks quick login for a saved Hong Kong trade account. It sends the user id, the encoded
 * device id and the stored quick-login key, and matches the EventBus reply by request id. A
 * successful reply whose Rapid_Flag is "1" is saved as a logged-in HkUser and reported as success.
 * A failed reply with code 0 is reported as pending. Every other outcome closes quick login for
 * the account and reports failure. The constructor registers with EventBus and unregisterEvents
 * undoes that; setView must be called before a reply arrives.
 */
package com.elveza.android.common.presenter;

import android.text.TextUtils;

import com.elveza.android.common.view.QuickLoginView;
import com.elveza.android.message.messagecenetr.contents.center.HkMessageCenter;
import com.elveza.android.message.messagecenetr.contents.cons.MessageConst;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.home.config.AppConfig;
import com.elveza.service.hk.trade.api.HkTradeApi;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.bean.QuickLoginUnlockResult;
import com.elveza.service.hk.trade.event.HkTradeEvent;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.hk.trade.manager.HkTradeLocalManager;
import com.elveza.service.hk.trade.request.QuickLoginUnlockRequest;
import com.elveza.service.trade.encode.TextEncoder;

import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;

public class QuickLoginUnlockPresenter implements QuickLoginContract {

    private QuickLoginView view;

    private int requestId;

    /**
     * This account is kept from unlockQuickLogin so that the reply handler can save or close the
     * right account.
     */
    private String account;

    public QuickLoginUnlockPresenter (){
        EventBus.getDefault().register(this);
    }

    @Override
    public void setView(QuickLoginView view) {
        this.view = view;
    }

    @Override
    public void unlockQuickLogin(String userId) {
        this.account = userId;

        String deviceId = TextEncoder.ByteEncoder.encode(DeviceIdProvider.getDeviceId(AppContext.getContext()).getBytes());
        // The key saved when quick login was opened is sent back to the server to prove the
        // earlier setup.
        String quKey = HkTradeAccountManager.getInstance().getQuKey(userId);
        QuickLoginUnlockRequest request = new QuickLoginUnlockRequest(userId, deviceId, quKey, "");
        // Only the latest request id is kept, so a reply to an earlier unlock is ignored.
        requestId = HkTradeApi.getInstance().unlockQuickLogin(AppConfig.getInstance().getServerAddress(), request).requestId;
    }

    public void onEvent(HkTradeEvent event){
        if(event.requestId == requestId){
            if(event.success){
                if(event.data != null){
                    List<QuickLoginUnlockResult> unlockResults = (List<QuickLoginUnlockResult>) event.data;
                    // Only the first result is read; an empty list throws
                    // IndexOutOfBoundsException here.
                    QuickLoginUnlockResult unlockResult = unlockResults.get(0);
                    // Success alone is not enough: the result must also carry Rapid_Flag "1", or
                    // quick login is closed for this account.
                    if("1".equals(unlockResult.getRapid_Flag())){
                        saveUnlockedUser(unlockResult);
                        clearHkMessages();
                        view.onUnlockSuccess();//解锁成功
                    }else{
                        HkTradeAccountManager.getInstance().closeQuickLogin(HkTradeAccountManager.getInstance().getCurrentUser(account));
                        view.onUnlockFailed(account, event.message);//解锁失败
                    }
                }else{
                    // A successful reply with no data is treated like a refused unlock.
                    HkTradeAccountManager.getInstance().closeQuickLogin(HkTradeAccountManager.getInstance().getCurrentUser(account));
                    view.onUnlockFailed(account, event.message);//解锁失败
                }
            }else{
                // A failure with code 0 is reported as pending and leaves the quick-login setup as
                // it is; any other code closes it.
                if(event.code == 0){
                    view.onUnlockPending();
                }else{
                    HkTradeAccountManager.getInstance().closeQuickLogin(HkTradeAccountManager.getInstance().getCurrentUser(account));
                    view.onUnlockFailed(account, event.message);//解锁失败
                }
            }
        }
    }

    private void saveUnlockedUser(QuickLoginUnlockResult unlockResult) {
        HkUser user = new HkUser();
        user.setUserId(account);
        user.setKey(account);
        user.setKhmc(unlockResult.getmKhmc());
        user.setmSfhqsshq(unlockResult.getmSfhqsshq());
        user.setHsUserId(unlockResult.getmUserId());
        // As with opening, the unlocked record keeps no password.
        user.setPassword("");
        user.setYybdm("100");
        user.setMac(DeviceInfoUtil.getMacAddress());
        user.setVersioncode(DeviceInfo.getVersionCode());
        String imei =  TextEncoder.ByteEncoder.encode((DeviceIdProvider.getDeviceId(AppContext.getContext())).getBytes());
        user.setHardwareinfo(imei + "|" + unlockResult.getmClientip());
        user.setDisplayName(unlockResult.getmKhmc())   ;
        user.setType((short) 1);
        user.setUuid(UUID.randomUUID().toString());
        user.setmToken(unlockResult.getmSyspm3());

        user.setmQuickLogin(true);
        user.setLoginStatus(true);
        user.setLoginTimeoutStatus(false);
        // The quick-login key is carried over from the stored record instead of being read from
        // the reply.
        user.setmQuKey(HkTradeAccountManager.getInstance().getQuKey(account));
        user.setMgkrz(unlockResult.getmMgkrz());
        user.setGgkrz(unlockResult.getmGgkrz());
        // The timeout comes from the reply's Cssj value; a blank or non-numeric value keeps the
        // record's default, and a parse failure is only printed.
        if(!TextUtils.isEmpty(unlockResult.getCssj())) {
            try {
                user.setmTimeout(Integer.parseInt(unlockResult.getCssj()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The account becomes current before the record is added, as in QuickLoginOpenPresenter;
        // the flag check below then reads getUser().
        HkTradeAccountManager.getInstance().setCurrentFundId(account);
        HkTradeAccountManager.getInstance().addUser(user);

        if("1".equals(HkTradeAccountManager.getInstance().getUser().getmSfhqsshq())){
            HkTradeLocalManager.saveAccountTime(AppContext.getContext());
        }
    }

    @Override
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    private void clearHkMessages() {

        // Clears the Hong Kong message center once an unlock succeeds, in the same way as the open
        // and login presenters.
        HkMessageCenter.getInstance(MessageConst.MessageMarketType.HK).clear();
    }
}
