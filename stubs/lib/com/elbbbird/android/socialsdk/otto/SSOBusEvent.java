/*
 * Stand-in for the social SDK's sign-in event (not served), posted on the event bus: the platform
 * (2 for WeChat, as in ShareBusEvent) and the result type (1 for signed in).
 */
package com.elbbbird.android.socialsdk.otto;

public class SSOBusEvent {

    private final int platform;
    private final int type;

    public SSOBusEvent(int platform, int type) {
        this.platform = platform;
        this.type = type;
    }

    public int getPlatform() {
        return platform;
    }

    public int getType() {
        return type;
    }
}
