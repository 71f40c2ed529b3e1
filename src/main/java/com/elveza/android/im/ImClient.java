package com.elveza.android.im;

import com.elveza.android.im.bean.UserMessage;
import com.elveza.android.im.bean.proto.LvbIM_Channel;

/**
 * A room screen's connection to the room chat (IM): which room it is in, and where the room's
 * messages go.
 */
public class ImClient {

    /** What the room chat hands to its screen. */
    public interface Listener {
        /** A user's message, or the room's announcement. */
        void onUserMessage(UserMessage message, boolean announcement);

        /** A change of the channel (its broadcast ended). */
        void onChannelChanged(LvbIM_Channel message);
    }

    private Listener listener;
    private int roomId = -1;

    ImClient(Listener listener) {
        this.listener = listener;
    }

    public void joinRoom(int channelId) {
        roomId = channelId;
        ImRoomState.setRoomId(channelId);
    }

    public void leaveRoom(int channelId) {
        if (roomId == channelId) {
            roomId = -1;
        }
    }

    /** Forgets the room before another is joined. */
    public void reset() {
        roomId = -1;
    }

    public void release() {
        roomId = -1;
        listener = null;
    }
}
