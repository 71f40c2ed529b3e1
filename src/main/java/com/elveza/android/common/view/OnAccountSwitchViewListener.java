/*
 * Turns the switch callback of an HK account view into a typed call, which subclasses override to
 * learn the account chosen.
 */
package com.elveza.android.common.view;

import com.elveza.service.trade.bean.User;

/** Told which account an HK account view switched to. */
public class OnAccountSwitchViewListener<T extends User> extends HkTradePopupAccountView.HkSwitchListener {

    public OnAccountSwitchViewListener(HkTradePopupAccountView view) {
        // HkSwitchListener is an inner class, so its constructor needs the given view as the
        // enclosing instance.
        view.super();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSwitched(User user) {
        // The cast is unchecked: a user not of type T fails only where an override uses it as T.
        onAccountSwitchSuccessListener((T) user);
    }

    public void onAccountSwitchSuccessListener(T user) {
    }
}
