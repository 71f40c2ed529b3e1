/*
 * Declares protocol 5023 on a Linux-kind server, whose reply gives the server's date and time as
 * two Integers under the keys DATE and TIME.
 */
package com.elveza.android.sdk.net.socket.protocol.servertime;

import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

/** P5023: the server's date and time. */
public class ServerTimeProtocol extends Nature {

    public ServerTimeProtocol() {
        super(5023, ServerType.LINUX);
    }

    public static final SocketField<Integer, Integer> SERVER_DATE = new SocketField<>("DATE", Integer.class);
    public static final SocketField<Integer, Integer> SERVER_TIME = new SocketField<>("TIME", Integer.class);
}
