package com.elveza.android.common.presenter;

import android.text.TextUtils;

import com.elveza.android.trade.R;

/**
 * The check of a credit quick buy panel's order before it is confirmed: a buy takes whole lots
 * (100 shares), where a sell may sell odd lots.
 */
public class OrderValidator {

    /** The message id of what is wrong with the amount of a buy, or 0 when nothing is. */
    public int check(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return 0;
        }
        try {
            return Long.parseLong(amount.trim()) % 100 == 0 ? 0 : R.string.trade_credit_buy_whole_lots;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
