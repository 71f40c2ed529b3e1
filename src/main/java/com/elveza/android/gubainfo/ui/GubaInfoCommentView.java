/*
 * Builds the reply box from its layout and relays its controls to one ReplyListener. The forward
 * checkbox starts checked, but isChecked counts it only while it is visible, so
 * setAskDMView(true), which hides it, makes the reply report no forwarding. setReplyListener wires
 * every control at once, so call it after construction. setChecked calls made after it reach the
 * listener, and earlier ones do not.
 */
package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.elveza.android.gubainfo.text.SpannableUtil;
import com.elveza.android.gubalib.R;

/**
 * The reply box: the reply's text, "also forward to my posts", mention, faces and publish; asking
 * the board secretary (ask-DM) has neither forwarding nor mentions.
 */
public class GubaInfoCommentView extends InputPanelView {

    /** What the box's controls ask for. */
    public interface ReplyListener {
        /**
         * Called by the checkbox's change listener on every change, including changes made through
         * setChecked once the listener is set.
         */
        void onTransHomeClicked(CompoundButton compoundButton, boolean isChecked);

        void onPublishClicked();

        void onDollarClicked();

        void onAtClicked();

        void onFaceClicked();

        void onEdtClicked();

        /** A tap above the box. */
        void onOutSideClicked();

        /** The user typed '@' (to pick someone to mention). */
        void onAtInsert();
    }

    public final EditText etComment;
    private final CheckBox cbRefer;

    /**
     * Passes null attributes, so this box is only built from code; the layout must hold
     * et_comment, cb_reply and view_outside, which are used without a null check.
     */
    public GubaInfoCommentView(Context context) {
        super(context, null, R.layout.ui_guba_comment_view);
        etComment = (EditText) findViewById(R.id.et_comment);
        cbRefer = (CheckBox) findViewById(R.id.cb_reply);
        cbRefer.setChecked(true);
    }

    public EditText getEditText() {
        return etComment;
    }

    /** The reply as written (tokens included), trimmed. */
    public String getContent() {
        return etComment.getText().toString().trim();
    }

    public void insertHintText(String hint) {
        etComment.setHint(hint);
    }

    /** Shows the text (a draft) as written, the cursor at its end. */
    public void insertText(String text) {
        // The cursor goes to the end of the rendered text, so its length, not the raw draft's,
        // sets the selection.
        CharSequence shown = SpannableUtil.handPostText(text);
        etComment.setText(shown);
        etComment.setSelection(shown.length());
    }

    public void setChecked(boolean checked) {
        cbRefer.setChecked(checked);
    }

    public boolean isChecked() {
        return cbRefer.getVisibility() == VISIBLE && cbRefer.isChecked();
    }

    public void setCheckBoxVisible(int visibility) {
        cbRefer.setVisibility(visibility);
    }

    public void setAskDMView(boolean askDM) {
        // Only true changes the box; false leaves whatever is shown as it is.
        if (askDM) {
            cbRefer.setVisibility(GONE);
            findViewById(R.id.btn_at).setVisibility(GONE);
            etComment.setHint(R.string.guba_ask_dm_hint);
        }
    }

    public void setAskDMDraft(String text) {
        // Unlike insertText, the draft is set as plain text, without SpannableUtil rendering.
        etComment.setText(text);
        etComment.setSelection(text.length());
    }

    public void setReplyListener(final ReplyListener listener) {
        cbRefer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onTransHomeClicked(buttonView, isChecked);
            }
        });
        // Goes through InputPanelView.onClick, which skips the id if the layout lacks it.
        onClick(R.id.btn_publish, new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPublishClicked();
            }
        });
        setOnBtnAtClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAtClicked();
            }
        });
        setOnBtnFaceClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFaceClicked();
            }
        });
        etComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdtClicked();
            }
        });
        findViewById(R.id.view_outside).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOutSideClicked();
            }
        });
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when exactly one character was inserted and it is '@': typing '@'
                // gives count 1 and fires, pasting "@abc" gives count 4 and does not, and deleting
                // gives count 0.
                if (count == 1 && s.charAt(start) == '@') {
                    listener.onAtInsert();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
