package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elveza.android.gubalib.R;

/**
 * The bar under a question being written: stock, mention, faces and the bounty (its amount on the
 * button); a private question (to one answerer) has no mention and shows its fixed bounty.
 */
public class WenDaQuestionInputView extends InputPanelView {

    private static final int[] BUTTONS = {R.id.btn_stock, R.id.btn_at, R.id.btn_face, R.id.btn_bounty};

    public WenDaQuestionInputView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.ui_wenda_question_input);
    }

    public void setOnBtnStockClickListener(OnClickListener listener) {
        onClick(R.id.btn_stock, listener);
    }

    public void setOnBtnBountyClickListener(OnClickListener listener) {
        onClick(R.id.btn_bounty, listener);
    }

    public void showBounty() {
        findViewById(R.id.btn_bounty).setVisibility(VISIBLE);
    }

    public void hideBounty() {
        findViewById(R.id.btn_bounty).setVisibility(GONE);
    }

    /** The chosen bounty, in yuan, on the bounty button. */
    public void showBountyAmount(String money) {
        ((TextView) findViewById(R.id.btn_bounty)).setText(getResources().getString(R.string.guba_bounty_amount, money));
    }

    /** A private question's bounty text as it is. */
    public void showPrivateBountyAmount(String text) {
        ((TextView) findViewById(R.id.btn_bounty)).setText(text);
    }

    public void setQANormalShow() {
        findViewById(R.id.btn_at).setVisibility(VISIBLE);
    }

    public void setQAPrivateShow() {
        findViewById(R.id.btn_at).setVisibility(GONE);
    }

    private void enable(boolean enable) {
        for (int id : BUTTONS) {
            findViewById(id).setEnabled(enable);
        }
    }

    public void setNormalLayoutBtnEnable(boolean enable) {
        enable(enable);
    }

    /** A private question's bounty is fixed, so its button stays off. */
    public void setPrivateLayoutBtnEnable(boolean enable) {
        enable(enable);
        findViewById(R.id.btn_bounty).setEnabled(false);
    }
}
