/*
 * Builds the quantity rows from cash amounts and, for a margin account, from financing amounts
 * too. Each row's value is the bare amount, and its label carries a prefix naming the source. The
 * value picked goes to the amount listener.
 */
package com.elveza.android.hk.trade.widget;

import android.content.Context;
import android.view.View;

import com.elveza.service.hk.trade.manager.HkTradeAccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The quantities the HK/US buy page offers: the parts of what the cash buys and, for a margin
 * account of the market, of what the cash and the financing buy.
 */
public class HkAmountPopup extends BasePopupView {

    /** Told the quantity picked. */
    public interface OnAmountSelectedListener {
        void onAmountSelected(String amount);
    }

    /**
     * False until set, so setAmountOptions checks the US margin account by default; call
     * setHkMarket first.
     */
    private boolean hkMarket;

    public HkAmountPopup(Context context, int width) {
        super(context, width);
    }

    public void setOnAmountSelectedListener(final OnAmountSelectedListener listener) {
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(String text) {
                listener.onAmountSelected(text);
            }
        });
    }

    public void setHkMarket(boolean hkMarket) {
        this.hkMarket = hkMarket;
    }

    public void setAmountOptions(String[] cash, String[] financing) {
        // Margin status is read on each call, so the rows follow the account as it is at that
        // moment.
        boolean margin = hkMarket ? HkTradeAccountManager.getInstance().isHkRzrqAccount()
                : HkTradeAccountManager.getInstance().isUSARzrqAccount();
        List<String> values = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        add(values, labels, listOf(cash), "现金 ");
        if (margin) {
            add(values, labels, listOf(financing), "融资 ");
        }
        setRows(values, labels);
    }

    private static void add(List<String> values, List<String> labels, List<String> amounts, String prefix) {
        for (String amount : amounts) {
            // Example: cash {"500", "-"} and financing {"800"} on a margin account give the values
            // 500 and 800, with the "-" left out.
            if (!"-".equals(amount)) {
                values.add(amount);
                labels.add(prefix + amount);
            }
        }
    }

    public void showBelow(View anchor, int x, int y) {
        show(anchor, x, y);
    }
}
