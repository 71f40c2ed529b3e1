package com.elveza.service.more.event;

import com.elveza.android.network.connect.NetworkEvent;

/** The result of a request of the "more" pages (the update check) on the event bus. */
public class MoreEvent extends NetworkEvent {
}
