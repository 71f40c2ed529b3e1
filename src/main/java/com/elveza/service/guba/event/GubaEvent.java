package com.elveza.service.guba.event;

import com.elveza.android.network.connect.NetworkEvent;

/**
 * The result of a forum request on the event bus. Types: 87 unfollow, 88 follow (data: the user
 * id), 99 recommended friends (data: the users).
 */
public class GubaEvent extends NetworkEvent {
}
