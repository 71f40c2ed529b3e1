package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.gubalib.R;

/**
 * What a forum list shows instead of its rows: a network error with a retry button, or a message
 * that there is no data (with a button when one is named).
 */
public class ErrorLayout extends LinearLayout {

    private final TextView txtMsg;
    private final TextView btn;

    public ErrorLayout(Context context) {
        this(context, null);
    }

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.gubainfo_error_layout, this, true);
        txtMsg = (TextView) findViewById(R.id.txt_error_msg);
        btn = (TextView) findViewById(R.id.btn_error);
    }

    /** Puts the message near the top rather than in the middle. */
    public void setNotInCenter() {
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setPadding(0, (int) (60 * getResources().getDisplayMetrics().density), 0, 0);
    }

    public void setOnBtnClickListener(OnClickListener listener) {
        btn.setOnClickListener(listener);
    }

    public void showNetError() {
        show(getResources().getString(R.string.guba_net_error), getResources().getString(R.string.guba_click_retry));
    }

    public void showNoData(String msg, String btnText) {
        show(TextUtils.isEmpty(msg) ? getResources().getString(R.string.guba_no_data) : msg, btnText);
    }

    private void show(String msg, String btnText) {
        txtMsg.setText(msg);
        btn.setText(btnText);
        btn.setVisibility(TextUtils.isEmpty(btnText) ? View.GONE : View.VISIBLE);
        setVisibility(View.VISIBLE);
    }
}
