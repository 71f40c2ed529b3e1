/*
 * Shows a dialog with two number fields, the diamonds and the number of shares, and a send button
 * that starts a red packet request through the SDK. The answer comes back later on the event bus.
 * onEvent accepts only the send answer whose request id matches the last request. It dismisses the
 * dialog on success and shows a toast in every other case. The dialog registers on the bus when
 * its view is built and unregisters when the view is destroyed.
 */
package com.elveza.emlive.live.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elveza.emlive.sdk.EmliveSdk;
import com.elveza.emlive.sdk.Response;
import com.elveza.emlive.sdk.redpacket.RedPacketEvent;
import com.elveza.live.ui.ToastUtil;
import com.langke.connect.Request;

import de.greenrobot.event.EventBus;

/**
 * Sends a red packet into the room: the diamonds it holds and how many can share them.
 */
public class RedPacketDialog extends DialogFragment {

    /**
     * Told after the dialog has been dismissed, whatever the reason.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener dismissListener;
    /**
     * The last send request. Its id picks this dialog's answer out of every red packet event on
     * the bus.
     */
    private Request sendRequest;

    /**
     * The channel id travels in the arguments bundle, so it is still there when the fragment is
     * recreated.
     */
    public static RedPacketDialog newInstance(int channelId) {
        RedPacketDialog dialog = new RedPacketDialog();
        Bundle args = new Bundle();
        args.putInt("channel_id", channelId);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so the dialog receives events only while
        // its view exists.
        EventBus.getDefault().register(this);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        final EditText money = number("钻石数");
        final EditText count = number("红包个数");
        layout.addView(money);
        layout.addView(count);
        Button send = new Button(getContext());
        send.setText("发红包");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or non-numeric field throws NumberFormatException, so no request is
                // sent and only the toast shows.
                try {
                    // Each tap replaces sendRequest, so only the answer to the latest tap is
                    // handled and earlier answers are ignored.
                    sendRequest = EmliveSdk.redPacket().send(getArguments().getInt("channel_id"),
                            Long.parseLong(money.getText().toString()), Integer.parseInt(count.getText().toString()));
                } catch (NumberFormatException e) {
                    ToastUtil.show("请填写钻石数和红包个数");
                }
            }
        });
        layout.addView(send);
        return layout;
    }

    private EditText number(String hint) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        return field;
    }

    public void onEvent(RedPacketEvent event) {
        // Type 1 is the event that RedPacketApi.send creates. Events of other types, events
        // arriving before any send, and answers to other requests are all dropped.
        if (event.type != 1 || sendRequest == null || sendRequest.requestId != event.requestId) {
            return;
        }
        if (!event.success) {
            ToastUtil.showNetworkError();
        } else if (((Response) event.data).getResult() == 1) {
            ToastUtil.show("红包已发出");
            dismiss();
        } else {
            ToastUtil.show(((Response) event.data).getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional, and it is called after the fragment's own dismissal handling.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
