package com.elveza.emlive.sdk.user;

import com.elveza.emlive.sdk.SdkEvent;

/**
 * Outcome of a user request of the live SDK.
 */
public class UserEvent extends SdkEvent {
    public UserEvent(int type) {
        super(type);
    }
}
