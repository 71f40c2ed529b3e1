package com.elveza.android.common.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.hk.trade.manager.HkTradeLocalManager;
import com.elveza.service.trade.bean.User;

/**
 * The account view of the HK/US trade pages: the current HK account, and the list of the HK
 * accounts to switch to; one that is not signed in opens the HK login.
 */
public class HkTradePopupAccountView extends TradePopupAccountViewV3 {

    /** Switches among the HK accounts; {@link #onSwitched} is told after a switch. */
    public class HkSwitchListener extends SwitchListener {
        @Override
        public void onSwitch(User user) {
            hidePopup();
            HkTradeAccountManager manager = HkTradeAccountManager.getInstance();
            if (manager.isLogin(user.getKey())) {
                manager.setCurrentFundId(user.getKey());
                setUser(manager.getUser());
                onSwitched(user);
                if (getAccountListener() != null) {
                    getAccountListener().onAccountChanged();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("login_funcid", user.getKey());
                bundle.putBoolean("isFromTradeAccount", true);
                ModuleRouter.open(getContext(), AppModuleConstants.TRADE, "hkLogin", bundle);
            }
        }

        @Override
        public void exitAccount() {
            hidePopup();
            HkTradeAccountManager manager = HkTradeAccountManager.getInstance();
            manager.loginOutFunc(manager.getCurrentFundId());
            manager.switchToNewUser();
            setUser(manager.getUser());
            if (getAccountListener() != null) {
                getAccountListener().onAccountChanged();
            }
        }

        @Override
        public void onRemove(User user) {
            HkTradeAccountManager.getInstance().removeFunc(user.getKey());
            HkTradeLocalManager.deleteFundNumber(getContext(), user.getKey());
            getAdapter().removeUser(user);
            setUser(HkTradeAccountManager.getInstance().getUser());
            if (getAccountListener() != null) {
                getAccountListener().onAccountChanged();
            }
        }

        protected void onSwitched(User user) {
        }
    }

    public HkTradePopupAccountView(Context context) {
        this(context, null);
    }

    /** An HK account view showing a count (the account's unread messages) on it. */
    public HkTradePopupAccountView(Context context, int code) {
        this(context, null);
        setCode(code);
    }

    public HkTradePopupAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setmListener(new HkSwitchListener());
    }

    @Override
    protected String currentUserId() {
        return HkTradeAccountManager.getInstance().getCurrentFundId();
    }

    public void showUser(User user) {
        setUser(user);
    }

    /** Opens the account list (under this view). */
    public void showPopup(View anchor) {
        showPopup();
    }
}
