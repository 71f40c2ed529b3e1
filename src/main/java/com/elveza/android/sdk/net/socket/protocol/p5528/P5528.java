/*
 * Declares protocol 5528 for a Windows-kind server as typed field keys, with a FieldTable over all
 * fourteen of them. A request picks markets, a sort field and order, a START and COUNT window and
 * the fields to return. Each LIST row carries a code, name, price, change rate, net inflow and
 * decimal count.
 */
package com.elveza.android.sdk.net.socket.protocol.p5528;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.FieldTable;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5528.dto.RequestType;
import com.elveza.android.sdk.net.socket.protocol.p5528.dto.SortType;
import java.util.List;
import java.util.Map;

/** P5528: the stocks of Hong Kong markets, sorted and paged. */
public class P5528 extends Nature {

    /**
     * Like 5527, this protocol sits on a Windows-kind server; its RequestType and SortType are
     * this package's own enums, not those of p5527, though their codes match.
     */
    public P5528() {
        super(5528, ServerType.WINDOWS);
    }

    public static final SocketField<RequestType, Short> REQUEST_TYPE = new SocketField<>("REQUEST_TYPE", RequestType.class);
    public static final SocketField<String[], String[]> MARKET_TYPES = new SocketField<>("MARKET_TYPES", String[].class);
    /**
     * SORT_FIELD is a Short, the number that FIELD_TABLE gives the chosen column.
     */
    public static final SocketField<Short, Short> SORT_FIELD = new SocketField<>("SORT_FIELD", Short.class);
    public static final SocketField<SortType, Short> SORT_TYPE = new SocketField<>("SORT_TYPE", SortType.class);
    public static final SocketField<Integer, Integer> START = new SocketField<>("START", Integer.class);
    public static final SocketField<Integer, Integer> COUNT = new SocketField<>("COUNT", Integer.class);
    public static final SocketField<SocketField[], String[]> RETURN_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> RESULT_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<String, String> CODE = new SocketField<>("CODE", String.class);
    /**
     * NET_INFLOW is the only Long among this protocol's values.
     */
    public static final SocketField<Long, Long> NET_INFLOW = new SocketField<>("NET_INFLOW", Long.class);
    public static final SocketField<String, String> NAME = new SocketField<>("NAME", String.class);
    /**
     * PRICE and CHANGE_RATE are Integers here, while P5523's PRICE is a Long.
     */
    public static final SocketField<Integer, Integer> PRICE = new SocketField<>("PRICE", Integer.class);
    public static final SocketField<Integer, Integer> CHANGE_RATE = new SocketField<>("CHANGE_RATE", Integer.class);
    public static final SocketField<Short, Short> DECIMAL = new SocketField<>("DECIMAL", Short.class);

    /** The numbers of the fields, by which a request names its sort column. */
    public static final FieldTable FIELD_TABLE = new FieldTable(REQUEST_TYPE, MARKET_TYPES, SORT_FIELD, SORT_TYPE, START, COUNT, RETURN_FIELDS, RESULT_LIST, CODE, NET_INFLOW,
            NAME, PRICE, CHANGE_RATE, DECIMAL);
}
