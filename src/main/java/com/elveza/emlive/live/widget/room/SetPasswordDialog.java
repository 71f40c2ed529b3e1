/*
 * Asks for a room password in a dialog with a masked text field and cancel and OK buttons. Both
 * buttons only report to the listener, cancel without a value and OK with the typed text. The
 * dialog does not dismiss itself. clearPassword empties the field, for example so the password can
 * be typed again.
 */
package com.elveza.emlive.live.widget.room;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks the password of a protected room: cancel leaves the room, OK hands the password on.
 */
public class SetPasswordDialog extends DialogFragment {

    /**
     * The listener decides what happens next, such as leaving the room or checking the password.
     */
    public interface OnDialogMenuClickListener {
        void onCancelMenuClick();

        void onSureMenuClick(String password);
    }

    private OnDialogMenuClickListener listener;
    /**
     * Created in onCreateView, so it is null until the dialog's view exists.
     */
    private EditText passwordView;

    public void setOnDialogMenuClickListener(OnDialogMenuClickListener menuListener) {
        listener = menuListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView title = new TextView(getContext());
        title.setText("请输入房间密码");
        layout.addView(title);
        passwordView = new EditText(getContext());
        // The text variation masks the characters as they are typed.
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordView);
        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button does nothing.
                if (listener != null) {
                    listener.onCancelMenuClick();
                }
            }
        });
        buttons.addView(cancel);
        Button sure = new Button(getContext());
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is passed as typed, and it may be empty.
                    listener.onSureMenuClick(passwordView.getText().toString());
                }
            }
        });
        buttons.addView(sure);
        layout.addView(buttons);
        return layout;
    }

    /**
     * The null check lets this be called before the view has been created, in which case it does
     * nothing.
     */
    public void clearPassword() {
        if (passwordView != null) {
            passwordView.setText("");
        }
    }
}
