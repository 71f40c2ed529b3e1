package com.elveza.android.im;

/**
 * The room the user is in now (-1: none).
 */
public final class ImRoomState {

    private static int roomId = -1;

    private ImRoomState() {
    }

    public static int getRoomId() {
        return roomId;
    }

    public static void setRoomId(int id) {
        roomId = id;
    }
}
