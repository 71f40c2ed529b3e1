/*
 * Defines protocol 5065's fields as static constants: a request type, timestamp, flag, asked
 * level, extra value and signature, then a result code and one Permission each under the keys
 * HS_PERMISSION and HK_PERMISSION.
 */
package com.elveza.android.sdk.net.socket.protocol.p5065;

import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5065.dto.Permission;
import com.elveza.android.sdk.net.socket.protocol.p5065.dto.PermissionForRequest;
import com.elveza.android.sdk.net.socket.protocol.p5065.dto.RequestType;
import com.elveza.android.sdk.net.socket.protocol.p5065.dto.ResultCode;

/** P5065: the user's level-2 quote permission. */
public class P5065Protocol extends Nature {

    /**
     * Ties an instance to number 5065 and ServerType.LINUX; the fields are static and shared.
     */
    public P5065Protocol() {
        super(5065, ServerType.LINUX);
    }

    /**
     * RequestType and PermissionForRequest pair with Short, the type their toValue returns.
     */
    public static final SocketField<RequestType, Short> REQUEST_TYPE = new SocketField<>("REQUEST_TYPE", RequestType.class);
    public static final SocketField<Long, Long> TIMESTAMP = new SocketField<>("TIMESTAMP", Long.class);
    public static final SocketField<Byte, Byte> REQUEST_FLAG = new SocketField<>("REQUEST_FLAG", Byte.class);
    public static final SocketField<PermissionForRequest, Short> PERMISSION_LEVEL = new SocketField<>("PERMISSION_LEVEL", PermissionForRequest.class);
    public static final SocketField<Long, Long> PERMISSION_EXTRA = new SocketField<>("PERMISSION_EXTRA", Long.class);
    public static final SocketField<String, String> SIGNATURE = new SocketField<>("SIGNATURE", String.class);
    /**
     * ResultCode's codes run from -1 to 6, with FAILED at -1 and OK at 0.
     */
    public static final SocketField<ResultCode, Short> RESULT_CODE = new SocketField<>("RESULT_CODE", ResultCode.class);
    /**
     * Both permission fields use Permission, whose codes 0 to 4 run from NONE up to LEVEL_4.
     */
    public static final SocketField<Permission, Short> HS_PERMISSION = new SocketField<>("HS_PERMISSION", Permission.class);
    public static final SocketField<Permission, Short> HK_PERMISSION = new SocketField<>("HK_PERMISSION", Permission.class);
    public static final SocketField<Integer, Integer> RESERVED = new SocketField<>("RESERVED", Integer.class);
}
