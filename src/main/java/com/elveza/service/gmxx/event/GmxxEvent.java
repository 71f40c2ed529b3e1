package com.elveza.service.gmxx.event;

import com.elveza.android.network.connect.NetworkEvent;

/** The answer to a school request, by the request's id and type (909: an article). */
public class GmxxEvent extends NetworkEvent {
}
