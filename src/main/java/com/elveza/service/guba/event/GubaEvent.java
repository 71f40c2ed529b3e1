package com.elveza.service.guba.event;

import com.elveza.android.network.connect.NetworkEvent;

/**
 * The result of a forum request on the event bus. Types: 87 unfollow, 88 follow (data: the user
 * id), 99 recommended friends (data: the users).
 */
public class GubaEvent extends NetworkEvent {

    /** The type, as the forum's screens read it. */
    public int eventType;
    /** What the request asked for (a post's reply authority), for the screen that sent it. */
    public Object value;
    /** Whether the request succeeded, as the forum's screens read it. */
    public boolean isSuccess;

    @Override
    public NetworkEvent type(int type) {
        eventType = type;
        return super.type(type);
    }

    @Override
    public NetworkEvent success() {
        isSuccess = true;
        return super.success();
    }

    /** The HTTP status of the answer (0: no request, such as pictures picked for a blog post). */
    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
