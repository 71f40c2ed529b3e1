/*
 * Declares protocol 5063's keys: a request with stock code, push type and wanted fields, and a
 * reply whose LIST holds order bundles with an id, volume, direction and status.
 */
package com.elveza.android.sdk.net.socket.protocol.p5063;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5063.dto.DealDirect;
import com.elveza.android.sdk.net.socket.protocol.p5063.dto.EntrustStatus;
import java.util.List;
import java.util.Map;

/** P5063: the big orders waiting in a stock's order queue (Shanghai level-2). */
public class Protocol5063Request extends Nature {

    /**
     * Passes 5063 and the LINUX server kind to Nature.
     */
    public Protocol5063Request() {
        super(5063, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    /**
     * A separate instance from NatureFields.PUSH_TYPE on the same key and enum.
     */
    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    public static final SocketField<SocketField[], String[]> FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> ENTRUST_LIST = new SocketField<>("LIST", List.class);
    /**
     * ITEMS is the same LIST field as ENTRUST_LIST.
     */
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> ITEMS = ENTRUST_LIST;
    public static final SocketField<Integer, Integer> ENTRUST_ID = new SocketField<>("ENTRUST_ID", Integer.class);
    public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
    /**
     * DIRECTION pairs with DealDirect here, while other protocols in this package read the same
     * key as Byte, Integer or BuySellFlag.
     */
    public static final SocketField<DealDirect, Short> DEAL_DIRECT = new SocketField<>("DIRECTION", DealDirect.class);
    public static final SocketField<EntrustStatus, Short> STATUS = new SocketField<>("STATUS", EntrustStatus.class);
}
