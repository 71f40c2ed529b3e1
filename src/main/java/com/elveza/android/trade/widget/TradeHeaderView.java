package com.elveza.android.trade.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.elveza.android.trade.R;

/**
 * The head of the credit trade home: while no account is logged in, the log in and open account
 * buttons of {@link TradeOfflineHeadView}; else a title with the actions or the hint that the
 * account's state is shown.
 */
public class TradeHeaderView extends TradeOfflineHeadView {

    private TextView title;

    public TradeHeaderView(Context context) {
        super(context);
    }

    public void setLoginListener(OnClickListener listener) {
        setLoginClickListener(listener);
    }

    public void setOpenAccountListener(OnClickListener listener) {
        setOpenAccountClickListener(listener);
    }

    public void setTitle(String text) {
        if (title == null) {
            title = new TextView(getContext());
            title.setGravity(Gravity.CENTER_VERTICAL);
            addView(title, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        title.setText(text);
    }

    /** Hides the log in and open account buttons. */
    public void hideActions() {
        login.setVisibility(GONE);
        openAccount.setVisibility(GONE);
    }

    public void addAction(String text, OnClickListener listener) {
        Button action = new Button(getContext());
        action.setText(text);
        action.setOnClickListener(listener);
        addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Says that the account's credit state is not known (not asked yet, or the asking failed). */
    public void showQueryHint() {
        TextView hint = new TextView(getContext());
        hint.setText(R.string.trade_credit_query_hint);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
