/*
 * Plugs UserInfo account checks and the trade login and frame activities into
 * TradeEntryBaseActivity, and drives password login through a PasswordLoginPresenter whose data
 * callback feeds the base continueLogin. Deep links with the login prefix become a login_funcid
 * extra, after first marking the current fund as timed out when asked. On completion the activity
 * can open the target page, then returns RESULT_OK with its own intent and finishes.
 */
package com.elveza.android.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elveza.android.common.presenter.PasswordLoginContract;
import com.elveza.android.common.presenter.PasswordLoginPresenter;
import com.elveza.android.common.presenter.QuickLoginPresenter;
import com.elveza.android.common.view.PasswordLoginView;
import com.elveza.android.trade.activity.TradeFrameActivity;
import com.elveza.android.trade.activity.TradeLoginActivity;
import com.elveza.android.tradefp.activity.FingerprintGestureActivity;
import com.elveza.android.util.ActivityStackUtil;
import com.elveza.android.util.DeviceIdUtil;
import com.elveza.android.util.DeviceUtils.DeviceIdProvider;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.codec.TextEncoder;
import com.elveza.service.trade.common.UserInfo;

public class TradeAEntryActivity extends TradeEntryBaseActivity implements PasswordLoginView{

    private PasswordLoginContract entryPresenter;

    @Override
    protected User getQuickLoginAccount() {
        return UserInfo.getInstance().getUniqueQuickLoginAccount();
    }

    @Override
    protected Class<? extends Activity> getLoginActivityClass() {
        return TradeLoginActivity.class;
    }

    @Override
    protected Class<? extends Activity> getFrameActivityClass() {
        return TradeFrameActivity.class;
    }

    @Override
    protected void initPresenters() {
        // Both presenters must exist before any login callback or onDestroy, which calls
        // entryPresenter.unregister() without a null check.
        quickLoginPresenter = new QuickLoginPresenter();
        quickLoginPresenter.setView(this);
        // onDataReady is rerouted to forwardLoginResult, so a subclass can change what happens
        // when login data arrives.
        entryPresenter = new PasswordLoginPresenter() {
            @Override
            public void onDataReady(String content, String funcId) {
                forwardLoginResult(content, funcId);
            }
        };
        entryPresenter.setView(this);
    }

    @Override
    protected boolean isQuickLoginOpen(String funcId) {
        return UserInfo.getInstance().isQuickLoginOpen(funcId);
    }

    @Override
    protected boolean isUserAvailable() {
        return UserInfo.getInstance().isUserAvailable();
    }

    @Override
    protected boolean isLoginCurrentUser(String funcId) {
        return UserInfo.getInstance().isLoginCurrentUser(funcId);
    }

    /**
     * Only a data string starting with getLoginUrlPrefix() is read. istimeout=1 marks the current
     * fund as timed out, APP_HOME_TRADE_TAB_CHECKED sets homeTradeTabChecked, and funcid is stored
     * as login_funcid on this same intent for later steps. Other intents are left unchanged.
     */
    @Override
    protected void parseIntentData() {
        Intent intent = getIntent();
        if (intent.getDataString() != null && intent.getDataString().startsWith(getLoginUrlPrefix())) {
            Uri uri = getIntent().getData();
            String funcId = getStringParam(uri, "funcid");
            String istimeout = getStringParam(uri, "istimeout");
            homeTradeTabChecked = getBooleanParam(uri, "APP_HOME_TRADE_TAB_CHECKED");
            if ("1".equals(istimeout)) {
                UserInfo.getInstance().loginTimeoutCurrrentFunc();
            }
            Bundle bundle = new Bundle();
            bundle.putString("login_funcid", funcId);
            intent.putExtras(bundle);
        }
    }

    @Override
    protected String getQuickTradeUrlPrefix() {
        return "dfcft://quicktrade?";
    }

    @Override
    protected String getLoginUrlPrefix() {
        return "dfcft://tradelogin?";
    }

    @Override
    public void onLoginSuccess(String content, String funcId) {
        continueLogin(funcId);
    }

    @Override
    protected boolean isLogin(String funcId) {
        return UserInfo.getInstance().isLogin(funcId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        entryPresenter.unregister();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onLoginFailed(String content) {
        showMessage(content);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onLoginCompleted() {
        if (openTargetPage) {
            startTargetPage();
        }
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onLoginCanceled() {

    }

    @Override
    public String getInputPassword() {
        return null;
    }

    /**
     * Calls continueLogin through super, so any continueLogin override in a subclass is bypassed.
     */
    protected void forwardLoginResult(String content, String funcId) {
        super.continueLogin(funcId);
    }

    /**
     * Compares the top activity's name with the fully qualified names of TradeLoginActivity and
     * FingerprintGestureActivity; a null name gives false.
     */
    public static boolean isLoginPageOnTop(){
        String topActivity = ActivityStackUtil.getTopActivityName();
        boolean isTop = false;
        if (topActivity != null) {
            Logger.e("TradeAEntryActivity", "isLaunchedOnTop topActivity=" + topActivity);
            if (topActivity.equals(TradeLoginActivity.class.getName())
                    || topActivity.equals(FingerprintGestureActivity.class.getName())) {
                isTop = true;
            }
        } else {
            Logger.e("TradeAEntryActivity", "isLaunchedOnTop return false");
        }
        return isTop;
    }

    /**
     * Quick login is skipped outright unless HomeConfig2 contains the encoded digest of this
     * device's id; when it does, the base rule decides.
     */
    @Override
    protected boolean shouldSkipQuickLogin() {
        String value = TextEncoder.ByteEncoder.encode((DeviceIdProvider.digest(DeviceIdUtil.getDeviceId())).getBytes());
        boolean hasNotDeviceId = !HomeConfig2.getInstance().contains(value);

        if (hasNotDeviceId) {
            return true;
        }
        return super.shouldSkipQuickLogin();
    }
}
