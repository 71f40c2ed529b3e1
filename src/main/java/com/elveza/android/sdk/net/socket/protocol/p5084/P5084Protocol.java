/*
 * Defines protocol 5084's fields as static constants: wanted fields, a user token and timestamp,
 * the client and server addresses as byte arrays, and an Integer LAND_IP_FLAG.
 */
package com.elveza.android.sdk.net.socket.protocol.p5084;

import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

/** P5084: the client's and server's addresses, and whether the client is on the mainland. */
public class P5084Protocol extends Nature {

    /**
     * Ties an instance to number 5084 and ServerType.LINUX.
     */
    public P5084Protocol() {
        super(5084, ServerType.LINUX);
    }

    public static final SocketField<SocketField[], String[]> SOCKET_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<String, String> USER_TOKEN = new SocketField<>("USER_TOKEN", String.class);
    public static final SocketField<Long, Long> TIMESTAMP = new SocketField<>("TIMESTAMP", Long.class);
    /**
     * Both addresses are byte arrays in both type parameters, and no conversion is declared.
     */
    public static final SocketField<byte[], byte[]> SOCKET_FIELDS_CLIENT_IP = new SocketField<>("CLIENT_IP", byte[].class);
    public static final SocketField<byte[], byte[]> SERVER_IP = new SocketField<>("SERVER_IP", byte[].class);
    public static final SocketField<Integer, Integer> LAND_IP_FLAG = new SocketField<>("LAND_IP_FLAG", Integer.class);
}
