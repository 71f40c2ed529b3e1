package com.elveza.android.im;

import com.elveza.android.im.bean.UserMessage;
import com.elveza.android.im.bean.proto.LvbIM_Channel;
import com.elveza.android.util.JsonUtil;
import com.google.gson.JsonObject;

/**
 * A room screen's connection to the room chat (IM): which room it is in, and where the room's
 * messages go (on the main thread, through {@link ImClientFactory}'s connection).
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
        ImClientFactory.join(this, channelId);
    }

    public void leaveRoom(int channelId) {
        if (roomId == channelId && roomId != -1) {
            roomId = -1;
            ImRoomState.setRoomId(-1);
            ImClientFactory.leave(this, channelId);
        }
    }

    /** Forgets the room before another is joined. */
    public void reset() {
        leaveRoom(roomId);
    }

    public void release() {
        reset();
        listener = null;
    }

    int getRoomId() {
        return roomId;
    }

    /** A message of the chat server ("message", "announcement" or "channel"), for this client's room only. */
    void onMessage(String kind, JsonObject message) {
        if (listener == null || roomId == -1 || message.get("room").getAsInt() != roomId) {
            return;
        }
        if ("channel".equals(kind)) {
            listener.onChannelChanged(new LvbIM_Channel(roomId, message.get("type").getAsInt()));
        } else {
            listener.onUserMessage(JsonUtil.fromJson(message.toString(), UserMessage.class), "announcement".equals(kind));
        }
    }
}
