/*
 * Holds a room's bottom bar, switching between caller-supplied function buttons and an input row
 * it builds itself. onChatClicked shows the input row and hides the buttons; showAllBtns reverses
 * this. The send button forwards the trimmed text to the OnSendListener unless it is empty or the
 * user is muted by setGaged. The dismiss flag is set by animateToHide and setDismiss and read back
 * through isDismiss.
 */
package com.elveza.emlive.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The bottom bar of a room: its buttons (chat, share, gifts), or, after the chat button, a text
 * field and a send button; muted users can't write.
 */
public class ChatLayout extends LinearLayout {

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnSendListener {
        void onSend(String text);
    }

    private View functionButtons;
    private final LinearLayout inputLayout;
    private final EditText input;
    /**
     * Set by animateToHide or setDismiss and only reported by isDismiss; animateToShow leaves it
     * unchanged.
     */
    private boolean dismiss;
    /**
     * Muted state from setGaged; also checked at send time, so a mute set after text was typed
     * still blocks sending.
     */
    private boolean gaged;
    private OnSendListener sendListener;

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inputLayout = new LinearLayout(context);
        input = new EditText(context);
        input.setTextColor(Color.WHITE);
        input.setHint("说点什么");
        inputLayout.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                // Whitespace-only input trims to "" and is dropped; the field is cleared only
                // after a listener actually received the text, so blocked text stays in place.
                if (!TextUtils.isEmpty(text) && !gaged && sendListener != null) {
                    sendListener.onSend(text);
                    input.setText("");
                }
            }
        });
        inputLayout.addView(send);
        // The input row starts hidden, so until onChatClicked the bar shows only the function
        // buttons.
        inputLayout.setVisibility(GONE);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The room's buttons (the guest buttons), shown when the text field is not. */
    public void setFunctionButtons(View buttons) {
        functionButtons = buttons;
        // Index 0 puts the buttons before the input row that the constructor already added.
        addView(buttons, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSendListener(OnSendListener listener) {
        sendListener = listener;
    }

    public void hideFunctionBtn() {
        if (functionButtons != null) {
            functionButtons.setVisibility(GONE);
        }
    }

    public void showAllBtns() {
        if (functionButtons != null) {
            functionButtons.setVisibility(VISIBLE);
        }
        inputLayout.setVisibility(GONE);
    }

    /** The chat button: the text field replaces the buttons. */
    public void onChatClicked() {
        hideFunctionBtn();
        inputLayout.setVisibility(VISIBLE);
        input.requestFocus();
    }

    /**
     * Reports the input row's own visibility, so it stays true after animateToHide hides the whole
     * bar.
     */
    public boolean isInputLayoutShown() {
        return inputLayout.getVisibility() == VISIBLE;
    }

    public void setGaged(boolean isGaged) {
        gaged = isGaged;
        input.setEnabled(!isGaged);
        input.setHint(isGaged ? "你已被禁言" : "说点什么");
    }

    public boolean isDismiss() {
        return dismiss;
    }

    public void setDismiss(boolean dismiss) {
        this.dismiss = dismiss;
    }

    public void animateToShow() {
        setVisibility(VISIBLE);
    }

    public void animateToHide(OnDismissListener listener) {
        // INVISIBLE keeps the bar's space in the layout, unlike GONE; the listener is called at
        // once, so it must be non-null.
        setVisibility(INVISIBLE);
        dismiss = true;
        listener.onDismiss();
    }
}
