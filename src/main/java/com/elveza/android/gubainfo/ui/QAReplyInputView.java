package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.elveza.android.gubalib.R;

/** The bar under an answer being written: mention, faces, publish (enabled once the answer is long enough). */
public class QAReplyInputView extends InputPanelView {

    public QAReplyInputView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.ui_qa_reply_input);
        setBtnPublishUnable();
    }

    public void setPublishClickListener(OnClickListener listener) {
        onClick(R.id.btn_publish, listener);
    }

    public void setBtnPublishEnable() {
        findViewById(R.id.btn_publish).setEnabled(true);
    }

    public void setBtnPublishUnable() {
        findViewById(R.id.btn_publish).setEnabled(false);
    }
}
