package com.elveza.android.message.messagecenetr.contents.skip;

import android.os.Bundle;

/**
 * Where a trade message leads: its address and whether it is a page of the trade pages' server
 * (target 0) or of the app.
 */
public class MessageSkip extends MessageSkipConfig {

    public int target;

    public MessageSkip(int type, String time) {
        super(type, time);
        target = skipType;
    }

    /** The extras the page opens with. */
    public Bundle getParams() {
        return extras != null ? extras : new Bundle();
    }
}
