/*
 * Registers on the event bus when a vote starts and keeps the request so it can match the reply.
 * On a matching reply it unregisters and reports the outcome to the view.
 */
package com.elveza.emlive.live.presenter;

import com.elveza.emlive.sdk.EmliveSdk;
import com.elveza.emlive.sdk.channel.ChannelEvent;
import com.elveza.emlive.sdk.channel.model.ChannelResponse;
import com.elveza.emlive.user.view.UserView;
import com.langke.connect.Request;

import de.greenrobot.event.EventBus;

/**
 * Sends a vote and tells the view the server's answer; it listens on the bus only while a vote is
 * on its way.
 */
public class VotePresenterImpl implements VotePresenter {

    private final UserView view;
    private Request voteRequest;

    public VotePresenterImpl(UserView view) {
        this.view = view;
    }

    @Override
    public void vote(int opId, int channelId) {
        // The check avoids registering twice when vote is called again before the first reply
        // arrives.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A newer vote replaces the stored request, so only the latest vote's reply is handled.
        voteRequest = EmliveSdk.channel().vote(opId, channelId);
    }

    public void onEvent(ChannelEvent event) {
        // Only type 20 events whose request id matches the stored request pass; other events, and
        // replies to older requests, are ignored.
        if (event.type != 20 || voteRequest == null || voteRequest.requestId != event.requestId) {
            return;
        }
        EventBus.getDefault().unregister(this);
        voteRequest = null;
        // A failed request shows a generic error. Result 1 shows the server's message as a plain
        // message, and any other result shows it as a warning.
        if (!event.success) {
            view.showGenericError();
        } else if (((ChannelResponse) event.data).getResult() == 1) {
            view.showMessage(((ChannelResponse) event.data).getMessage());
        } else {
            view.showWarning(((ChannelResponse) event.data).getMessage());
        }
    }
}
