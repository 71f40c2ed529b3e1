/*
 * Holds the one shared PUSH_TYPE field, which pairs the PushType enum with Short; the private
 * constructor prevents instances, and pushType is the same object under a second name.
 */
package com.elveza.android.sdk.net.socket.protocol.nature;

import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;

/** The fields that every quote request may carry. */
public final class NatureFields {

    private NatureFields() {
    }

    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    public static final SocketField<PushType, Short> pushType = PUSH_TYPE;
}
