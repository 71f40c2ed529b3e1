/*
 * Turns on quick login for a Hong Kong trade account. requestQuickLogin stores the account,
 * password and timeout and sends them with the encoded device id, keeping the returned request id.
 * onEvent, registered with EventBus in the constructor, handles only the reply with that id. On
 * success it saves a quick-login HkUser as the current fund, clears Hong Kong messages and tells
 * the view. The view is used without a null check, so setView must come before a reply arrives.
 */
package com.elveza.android.common.presenter;

import android.text.TextUtils;

import com.elveza.android.common.view.QuickLoginOpenView;
import com.elveza.android.message.messagecenetr.contents.center.HkMessageCenter;
import com.elveza.android.message.messagecenetr.contents.cons.MessageConst;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.home.config.AppConfig;
import com.elveza.service.hk.trade.api.HkTradeApi;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.bean.QuickLoginOpenResult;
import com.elveza.service.hk.trade.event.HkTradeEvent;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.hk.trade.manager.HkTradeLocalManager;
import com.elveza.service.hk.trade.request.QuickLoginOpenRequest;
import com.elveza.service.trade.encode.TextEncoder;

import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;

public class QuickLoginOpenPresenter implements QuickLoginOpenContract {

    private QuickLoginOpenView view;

    private int requestId;

    /**
     * These values are kept from the request so that saveQuickLoginUser can build the record when
     * the reply arrives.
     */
    private String timeout, account, password;

    public QuickLoginOpenPresenter(){
        EventBus.getDefault().register(this);
    }

    @Override
    public void setView(QuickLoginOpenView view) {
        this.view = view;
    }

    @Override
    public void requestQuickLogin(String userId, String password, String timeout) {
        this.account = userId;
        this.password = password;
        this.timeout = timeout;

        String deviceId = TextEncoder.ByteEncoder.encode(DeviceIdProvider.getDeviceId(AppContext.getContext()).getBytes());
        QuickLoginOpenRequest request = new QuickLoginOpenRequest(userId, "1", timeout, password, deviceId);
        // Only the latest request id is kept, so a reply to an earlier request is ignored.
        requestId = HkTradeApi.getInstance().openQuickLogin(AppConfig.getInstance().getServerAddress(), request).requestId;
    }

    public void onEvent(HkTradeEvent event){
        if(event.requestId == requestId){
            if(event.success){
                // A successful reply with null data produces no view callback at all.
                if(event.data != null){
                    List<QuickLoginOpenResult> openResults = (List<QuickLoginOpenResult>) event.data;
                    // Only the first result is used; an empty list throws
                    // IndexOutOfBoundsException here.
                    QuickLoginOpenResult openResult = openResults.get(0);

                    saveQuickLoginUser(openResult);
                    clearHkMessages();
                    view.onOpenSuccess();//设置成功
                }
            }else{
                view.onOpenFailed(event.message);//设置失败
            }
        }
    }

    private void saveQuickLoginUser(QuickLoginOpenResult openResult) {
        HkUser user = new HkUser();
        user.setUserId(account);
        user.setKey(account);
        user.setKhmc(openResult.getmKhmc());
        user.setmSfhqsshq(openResult.getmSfhqsshq());
        user.setHsUserId(openResult.getmUserId());
        // A quick-login record keeps a blank password, unlike the one HkLoginPresenter stores.
        user.setPassword("");
        user.setYybdm("100");
        user.setMac(DeviceInfoUtil.getMacAddress());
        user.setVersioncode(DeviceInfo.getVersionCode());
        String imei =  TextEncoder.ByteEncoder.encode((DeviceIdProvider.getDeviceId(AppContext.getContext())).getBytes());
        user.setHardwareinfo(imei + "|" + openResult.getmClientip());
        user.setDisplayName(openResult.getmKhmc())   ;
        user.setType((short) 1);
        user.setUuid(UUID.randomUUID().toString());
        user.setmToken(openResult.getmSyspm3());
        // The quick-login key comes from this reply; it is what a later unlock request sends back.
        user.setmQuKey(openResult.getQukey());

        user.setmQuickLogin(true);
        user.setLoginStatus(true);
        user.setLoginTimeoutStatus(false);
        user.setMgkrz(openResult.getmMgkrz());
        user.setGgkrz(openResult.getmGgkrz());
        // A blank or non-numeric timeout leaves the record's default timeout; a parse failure is
        // only printed.
        if(!TextUtils.isEmpty(this.timeout)) {
            try {
                user.setmTimeout(Integer.parseInt(this.timeout));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The account is made current before the record is added, and the flag check below then
        // reads HkTradeAccountManager.getUser().
        HkTradeAccountManager.getInstance().setCurrentFundId(account);
        HkTradeAccountManager.getInstance().addUser(user);

        if("1".equals(HkTradeAccountManager.getInstance().getUser().getmSfhqsshq())){
            HkTradeLocalManager.saveAccountTime(AppContext.getContext());
        }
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
