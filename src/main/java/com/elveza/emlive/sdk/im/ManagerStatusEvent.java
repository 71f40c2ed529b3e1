package com.elveza.emlive.sdk.im;

/**
 * A user made a room's manager (status 1) or no longer (0).
 */
public class ManagerStatusEvent {
    private final String userId;
    private final int status;

    public ManagerStatusEvent(String userId, int status) {
        this.userId = userId;
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }
}
