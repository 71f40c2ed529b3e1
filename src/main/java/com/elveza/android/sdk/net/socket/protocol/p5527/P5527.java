/*
 * Declares protocol 5527 for a Windows-kind server as typed field keys, with a FieldTable over all
 * twelve of them. A request picks markets by type, a sort field and order, a START and COUNT
 * window and the fields to return. Each LIST row carries a code, its change rate, and the code and
 * change rate of a leading stock.
 */
package com.elveza.android.sdk.net.socket.protocol.p5527;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.FieldTable;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5527.dto.RequestType;
import com.elveza.android.sdk.net.socket.protocol.p5527.dto.SortType;
import java.util.List;
import java.util.Map;

/** P5527: the sectors of Hong Kong markets with their leading stocks, sorted and paged. */
public class P5527 extends Nature {

    public P5527() {
        super(5527, ServerType.WINDOWS);
    }

    public static final SocketField<RequestType, Short> REQUEST_TYPE = new SocketField<>("REQUEST_TYPE", RequestType.class);
    public static final SocketField<String[], String[]> MARKET_TYPES = new SocketField<>("MARKET_TYPES", String[].class);
    /**
     * SORT_FIELD is a bare Short, not a SocketField; as FIELD_TABLE's comment says, it holds a
     * field's number from that table.
     */
    public static final SocketField<Short, Short> SORT_FIELD = new SocketField<>("SORT_FIELD", Short.class);
    public static final SocketField<SortType, Short> SORT_TYPE = new SocketField<>("SORT_TYPE", SortType.class);
    public static final SocketField<Integer, Integer> START = new SocketField<>("START", Integer.class);
    public static final SocketField<Integer, Integer> COUNT = new SocketField<>("COUNT", Integer.class);
    /**
     * RETURN_FIELDS uses the key FIELDS, which P5521, P5523 and P5529 name REQUEST_FIELDS.
     */
    public static final SocketField<SocketField[], String[]> RETURN_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> RESULT_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<String, String> CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<Integer, Integer> CHANGE_RATE = new SocketField<>("CHANGE_RATE", Integer.class);
    /**
     * LEAD_CODE and LEAD_CHANGE_RATE are the keys of the leading stock's pair, beside the CODE and
     * CHANGE_RATE of the row itself.
     */
    public static final SocketField<String, String> LEAD_STOCK_CODE = new SocketField<>("LEAD_CODE", String.class);
    public static final SocketField<Integer, Integer> LEAD_STOCK_CHANGE_RATE = new SocketField<>("LEAD_CHANGE_RATE", Integer.class);

    /** The numbers of the fields, by which a request names its sort column. */
    public static final FieldTable FIELD_TABLE = new FieldTable(REQUEST_TYPE, MARKET_TYPES, SORT_FIELD, SORT_TYPE, START, COUNT, RETURN_FIELDS, RESULT_LIST, CODE, CHANGE_RATE, LEAD_STOCK_CODE, LEAD_STOCK_CHANGE_RATE);
}
