/*
 * Reuses the base page's switch and password flow for HK/US accounts. The account source and the
 * open, close and state checks go through HkTradeAccountManager instead. Opening goes through its
 * own QuickLoginOpenPresenter, made in onCreate before the view and switch exist.
 */
package com.elveza.android.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.elveza.android.common.presenter.QuickLoginOpenPresenter;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;

/**
 * The quick login setting of an HK/US account (the HK frame's "quickloginsetting"): opened with the
 * trade password on the HK trade server (which gives the device its key), or closed.
 */
public class TradeHkLoginSettingFragment extends TradeAloginSettingFragment {

    private QuickLoginOpenPresenter hkPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hkPresenter = new QuickLoginOpenPresenter();
        hkPresenter.setView(this);
    }

    @Override
    protected String getCurrentAccount() {
        return HkTradeAccountManager.getInstance().getCurrentFundId();
    }

    @Override
    protected void openQuickLogin(String funcId, String password) {
        // The base presenter is not used here, so the progress dialog is shown before the request.
        showProgress();
        HkUser user = HkTradeAccountManager.getInstance().getCurrentUser(funcId);
        // With no stored user for the account, the timeout is sent as an empty string.
        hkPresenter.requestQuickLogin(funcId, password, user == null ? "" : String.valueOf(user.getmTimeout()));
    }

    @Override
    protected void closeQuickLogin(String funcId) {
        HkUser user = HkTradeAccountManager.getInstance().getCurrentUser(funcId);
        // Nothing is closed when the account has no stored user; showState then shows whatever
        // HkTradeAccountManager reports.
        if (user != null) {
            HkTradeAccountManager.getInstance().closeQuickLogin(user);
        }
    }

    @Override
    public boolean isQuickLoginOpen() {
        // Reads the current HK fund id, not the page's funcId. An empty id or no stored user
        // counts as closed.
        HkUser user = TextUtils.isEmpty(getCurrentAccount()) ? null : HkTradeAccountManager.getInstance().getCurrentUser(getCurrentAccount());
        return user != null && user.isQuickLoginOpen();
    }

    @Override
    public void onDestroy() {
        // Unregisters the HK presenter; super.onDestroy unregisters the base one.
        hkPresenter.unregisterEvents();
        super.onDestroy();
    }
}
