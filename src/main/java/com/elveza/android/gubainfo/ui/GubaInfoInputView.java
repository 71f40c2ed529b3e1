package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.elveza.android.gubalib.R;

/**
 * The bar under a post being written: topic, mention (for a logged-in user), faces, pictures,
 * camera, and "also forward" for the replies of a blog post.
 */
public class GubaInfoInputView extends InputPanelView {

    private static final int[] BUTTONS = {R.id.btn_topic, R.id.btn_at, R.id.btn_face, R.id.btn_photo, R.id.btn_camera};

    public GubaInfoInputView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.ui_guba_info_input);
    }

    public void setOnBtnTopicClickListener(OnClickListener listener) {
        onClick(R.id.btn_topic, listener);
    }

    public void setOnPhotoClickListener(OnClickListener listener) {
        onClick(R.id.btn_photo, listener);
    }

    public void setOnCameraClickListener(OnClickListener listener) {
        onClick(R.id.btn_camera, listener);
    }

    /** Hides every button (while nothing is being edited). */
    public void setAllInvisible() {
        for (int id : BUTTONS) {
            findViewById(id).setVisibility(INVISIBLE);
        }
    }

    public void setAllShow() {
        for (int id : BUTTONS) {
            findViewById(id).setVisibility(VISIBLE);
        }
    }

    public void setTopicShow() {
        findViewById(R.id.btn_topic).setVisibility(VISIBLE);
    }

    public void setCanAtShow(boolean show) {
        findViewById(R.id.btn_at).setVisibility(show ? VISIBLE : GONE);
    }

    /** Whether the buttons can be pressed (while the text has the focus). */
    public void setLayoutBtnEnable(boolean enable) {
        for (int id : BUTTONS) {
            findViewById(id).setEnabled(enable);
        }
    }

    public void setCbReplyVisivable(int visibility) {
        findViewById(R.id.cb_reply).setVisibility(visibility);
    }

    public void setCbReplyChecked(boolean checked) {
        ((CheckBox) findViewById(R.id.cb_reply)).setChecked(checked);
    }

    public boolean isReplyChecked() {
        View box = findViewById(R.id.cb_reply);
        return box.getVisibility() == VISIBLE && ((CheckBox) box).isChecked();
    }
}
