package com.elveza.emlive;

/**
 * Constants of the live rooms.
 */
public final class LiveConstants {

    /** Operation type of a channel whose banner asks for a vote. */
    public static final int OP_TYPE_VOTE = 2;

    /** Counter of the tags of the red packet dialogs shown. */
    public static int tagCounter = 0;

    private LiveConstants() {
    }
}
