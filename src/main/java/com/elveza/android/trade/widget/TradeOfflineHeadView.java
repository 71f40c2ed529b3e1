/*
 * Builds a padded horizontal row of two equal-width buttons, log in and open account, and lets a
 * page attach a click handler to each; a subclass reaches the buttons directly to hide them or add
 * views beside them.
 */
package com.elveza.android.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elveza.android.trade.R;

/**
 * The head of the trade home while no account is logged in: log in, or open an account.
 */
public class TradeOfflineHeadView extends LinearLayout {

    /**
     * Protected so a subclass can hide these buttons; both are created once, in the constructor.
     */
    protected final Button login;
    protected final Button openAccount;

    public TradeOfflineHeadView(Context context) {
        this(context, null);
    }

    public TradeOfflineHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 16dp converted to pixels and truncated, e.g. 32 at density 2.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        login = new Button(context);
        login.setId(R.id.trade_offline_login);
        login.setText(R.string.trade_login_button);
        openAccount = new Button(context);
        openAccount.setText(R.string.trade_open_account);
        // Width 0 with weight 1 on both buttons splits the row's width evenly between them.
        addView(login, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(openAccount, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setLoginClickListener(OnClickListener listener) {
        login.setOnClickListener(listener);
    }

    public void setOpenAccountClickListener(OnClickListener listener) {
        openAccount.setOnClickListener(listener);
    }
}
