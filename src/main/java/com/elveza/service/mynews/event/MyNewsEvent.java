package com.elveza.service.mynews.event;

import com.elveza.android.network.connect.NetworkEvent;

/**
 * The result of a request of the user's news columns, posted on the default EventBus: code 400 for
 * reading the columns, 401 for saving them; data is the server's answer.
 */
public class MyNewsEvent extends NetworkEvent {

    public static final int COLUMNS_GET = 400;
    public static final int COLUMNS_SYNC = 401;
}
