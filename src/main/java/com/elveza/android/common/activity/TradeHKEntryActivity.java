package com.elveza.android.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elveza.android.common.presenter.QuickLoginUnlockPresenter;
import com.elveza.android.hk.trade.activity.HkTradeLoginActivity;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.trade.bean.User;

/**
 * The way into the HK trade ("dfcft://hktrade?", "dfcft://hktradelogin?", the router's "hk" and
 * "hkLogin"): an HK account is signed in (by its quick-login key when that is open, else on the
 * HK login screen), then the HK trade frame opens when the app has it (it is looked up by name,
 * as the trade module looks up its screens); the entry ends with the login's result.
 */
public class TradeHKEntryActivity extends TradeEntryBaseActivity {

    static final String HK_FRAME = "com.elveza.android.hk.trade.activity.HkTradeFrameActivity";

    @Override
    protected User getQuickLoginAccount() {
        HkUser user = HkTradeAccountManager.getInstance().getUser();
        return user.getKey() == null ? null : user;
    }

    @Override
    protected Class<? extends Activity> getLoginActivityClass() {
        return HkTradeLoginActivity.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class<? extends Activity> getFrameActivityClass() {
        try {
            return (Class<? extends Activity>) Class.forName(getFrameActivityName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    protected String getFrameActivityName() {
        return HK_FRAME;
    }

    @Override
    protected void startTargetPage() {
        if (getFrameActivityClass() != null) {
            super.startTargetPage();
        }
    }

    @Override
    protected void initPresenters() {
        quickLoginPresenter = new QuickLoginUnlockPresenter();
        quickLoginPresenter.setView(this);
    }

    @Override
    protected boolean isQuickLoginOpen(String funcId) {
        HkUser user = HkTradeAccountManager.getInstance().getCurrentUser(funcId);
        return user != null && user.isQuickLoginOpen();
    }

    @Override
    protected boolean isUserAvailable() {
        return HkTradeAccountManager.getInstance().isUserAvailable();
    }

    @Override
    protected boolean isLoginCurrentUser(String funcId) {
        return funcId.equals(HkTradeAccountManager.getInstance().getCurrentFundId()) && isUserAvailable();
    }

    @Override
    protected boolean isLogin(String funcId) {
        return HkTradeAccountManager.getInstance().isLogin(funcId);
    }

    @Override
    protected void parseIntentData() {
        Intent intent = getIntent();
        if (intent.getDataString() != null && intent.getDataString().startsWith(getLoginUrlPrefix())) {
            Uri uri = intent.getData();
            if ("1".equals(getStringParam(uri, "istimeout"))) {
                HkTradeAccountManager.getInstance().loginTimeoutCurrentFunc();
            }
            Bundle bundle = new Bundle();
            bundle.putString("login_funcid", getStringParam(uri, "funcid"));
            intent.putExtras(bundle);
        }
    }

    @Override
    protected String getQuickTradeUrlPrefix() {
        return "dfcft://hktrade?";
    }

    @Override
    protected String getLoginUrlPrefix() {
        return "dfcft://hktradelogin?";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        quickLoginPresenter.unregister();
    }
}
