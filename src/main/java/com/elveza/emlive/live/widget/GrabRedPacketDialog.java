/*
 * Shows a room red packet and lets the user open it. The open button asks the RedPacketPresenter
 * to check the packet; showLoading, onLoginResult and showToast are the LoadingView2 callbacks
 * handed to the presenter as this. A positive check starts a grab through EmliveSdk, whose result
 * comes back on the EventBus as a RedPacketEvent, matched to this packet by id. The presenter and
 * the EventBus subscription are created in onCreateView and released in onDestroyView, so the two
 * must stay paired.
 */
package com.elveza.emlive.live.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.emlive.live.presenter.RedPacketPresenter;
import com.elveza.emlive.live.view.LoadingView2;
import com.elveza.emlive.sdk.EmliveSdk;
import com.elveza.emlive.sdk.im.model.ChatMessageItem;
import com.elveza.emlive.sdk.redpacket.RedPacketEvent;
import com.elveza.emlive.sdk.redpacket.model.IsRedPacketHasMoneyResponse;
import com.elveza.live.ui.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * A red packet of the room's chat: "open" asks whether it still holds money, and if so grabs a
 * share of it and shows the diamonds won; otherwise it says why not.
 */
public class GrabRedPacketDialog extends DialogFragment implements LoadingView2 {

    private RedPacketPresenter presenter;
    /**
     * Read from the arguments in onCreateView; it is used both for the check and grab calls and to
     * pick out this packet's events.
     */
    private long redPacketId;
    private TextView messageView;
    private Button openButton;

    /**
     * Copies the packet id and text from item into the arguments so they survive the fragment
     * being recreated; item must be non-null.
     */
    public static GrabRedPacketDialog newInstance(boolean isFromPush, int channelId, ChatMessageItem item, boolean isFromCreate) {
        GrabRedPacketDialog dialog = new GrabRedPacketDialog();
        Bundle args = new Bundle();
        args.putBoolean("from_push", isFromPush);
        args.putInt("channel_id", channelId);
        args.putLong("red_packet_id", item.getRedPacketId());
        args.putString("content", item.getContent());
        args.putBoolean("from_create", isFromCreate);
        dialog.setArguments(args);
        return dialog;
    }

    /** The same, laid out for a room in landscape. */
    public static GrabRedPacketDialog newLandInstance(boolean isFromPush, int channelId, ChatMessageItem item, boolean isFromCreate) {
        GrabRedPacketDialog dialog = newInstance(isFromPush, channelId, item, isFromCreate);
        // getArguments returns the Bundle set in newInstance, so the extra flag lands in the same
        // arguments.
        dialog.getArguments().putBoolean("land", true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        redPacketId = getArguments().getLong("red_packet_id");
        presenter = new RedPacketPresenter(this);
        // Registering here needs the matching unregister in onDestroyView, or a second
        // onCreateView would register the same subscriber twice.
        EventBus.getDefault().register(this);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(48, 48, 48, 48);
        layout.setBackgroundColor(0xffd84315);
        messageView = new TextView(getContext());
        messageView.setTextColor(Color.WHITE);
        messageView.setText(getArguments().getString("content"));
        layout.addView(messageView);
        openButton = new Button(getContext());
        openButton.setText("开");
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.checkRedPacket(redPacketId);
            }
        });
        layout.addView(openButton);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.unregister();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showLoading() {
        // Disabled while the check runs so a second tap can't start another check; showToast
        // enables it again.
        openButton.setEnabled(false);
        messageView.setText("...");
    }

    /** Whether the packet can still be grabbed, or why not. */
    @Override
    public void onLoginResult(boolean result, String msg) {
        if (result) {
            // The outcome is not returned here; it arrives later through onEvent.
            EmliveSdk.redPacket().grab(redPacketId);
        } else {
            openButton.setVisibility(View.GONE);
            messageView.setText(msg);
        }
    }

    @Override
    public void showToast(String json) {
        // Re-enables opening so the user can try again after the message.
        openButton.setEnabled(true);
        ToastUtil.show(json);
    }

    public void onEvent(RedPacketEvent event) {
        // Long.equals matches only a Long of the same value: an id 5L against an extra of Integer
        // 5 is ignored, as are events of any other type.
        if (event.type != 5 || !Long.valueOf(redPacketId).equals(event.extra)) {
            return;
        }
        openButton.setVisibility(View.GONE);
        // The cast happens before success is checked, so event.data must be of this type even on a
        // failed event.
        IsRedPacketHasMoneyResponse response = (IsRedPacketHasMoneyResponse) event.data;
        // The diamonds are shown only when the event succeeded and the response result is 1; a
        // successful event with another result shows the server's message, and a failed one shows
        // the network error text.
        if (event.success && response.getResult() == 1) {
            messageView.setText("抢到 " + response.getData().getMoney() + " 钻石");
        } else {
            messageView.setText(event.success ? response.getMessage() : "网络异常，请稍后再试");
        }
    }

    /**
     * Returns whatever the message view shows now: the packet text, the loading dots, or the
     * outcome.
     */
    public CharSequence getMessage() {
        return messageView.getText();
    }
}
