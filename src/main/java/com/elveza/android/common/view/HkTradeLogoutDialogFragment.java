package com.elveza.android.common.view;

import com.elveza.android.trade.ui.TradeLogoutDialogFragment;

/** The dialog that tells an HK/US account its session ended; its button signs in again. */
public class HkTradeLogoutDialogFragment extends TradeLogoutDialogFragment {

    public static HkTradeLogoutDialogFragment newInstance(String type, String title, String message,
                                                          LogoutClickListener listener) {
        return init(new HkTradeLogoutDialogFragment(), type, title, message, listener);
    }
}
