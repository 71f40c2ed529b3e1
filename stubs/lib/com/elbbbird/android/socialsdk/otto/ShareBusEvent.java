/*
 * Stand-in for the social share SDK's result event (the SDK is not served): what became of a
 * share, posted on the event bus.
 */
package com.elbbbird.android.socialsdk.otto;

public class ShareBusEvent {

    public static final int TYPE_SUCCEED = 0;
    public static final int TYPE_EXCEPTION = 1;
    public static final int TYPE_CANCEL = 2;
    public static final int TYPE_INTERRUPT = 4;

    private final int type;
    private final int platform;
    private int id;
    private Exception exception;

    public ShareBusEvent(int type, int platform) {
        this.type = type;
        this.platform = platform;
    }

    public ShareBusEvent(int type, int platform, int id) {
        this(type, platform);
        this.id = id;
    }

    public ShareBusEvent(int type, int platform, Exception exception) {
        this(type, platform);
        this.exception = exception;
    }

    public int getType() {
        return type;
    }

    public int getPlatform() {
        return platform;
    }

    /** The hash code of the screen that shared, or 0. */
    public int getId() {
        return id;
    }

    public Exception getException() {
        return exception;
    }
}
