package com.elveza.emlive.live.mode;

/**
 * What the open room plays: a live broadcast or a replay.
 */
public final class LiveType {

    public static final int TYPE_LIVE = 0;
    public static final int TYPE_REPLAY = 1;

    private static int current = TYPE_LIVE;

    private LiveType() {
    }

    public static int getCurrent() {
        return current;
    }

    public static void setCurrent(int type) {
        current = type;
    }
}
