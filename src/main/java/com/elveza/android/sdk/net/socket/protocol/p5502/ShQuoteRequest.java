/*
 * Declares the fields of protocol 5502, sent to a Windows server, for a page of quotes over a list
 * of codes. A request gives a RequestType (1 or 3), a push key, the codes with their count and the
 * wanted fields. It also gives a START and END position, a sort column and a SortType (ASC 1, DESC
 * 2). The reply's LIST holds one DataBundle per stock. The lower-case and alternate constants are
 * the same objects as the upper-case ones.
 */
package com.elveza.android.sdk.net.socket.protocol.p5502;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5502.dto.RequestType;
import com.elveza.android.sdk.net.socket.protocol.p5502.dto.SortType;
import java.util.List;
import java.util.Map;

/** P5502: the quotes of a list of Hong Kong and US codes, sorted and paged. */
public class ShQuoteRequest extends Nature {

    public ShQuoteRequest() {
        super(5502, ServerType.WINDOWS);
    }

    public static final SocketField<RequestType, Short> REQUEST_TYPE = new SocketField<>("REQUEST_TYPE", RequestType.class);
    public static final SocketField<RequestType, Short> requestType = REQUEST_TYPE;
    public static final SocketField<Short, Short> PUSH_KEY = new SocketField<>("PUSH_KEY", Short.class);
    public static final SocketField<Short, Short> requestId = PUSH_KEY;
    public static final SocketField<String[], String[]> CODES = new SocketField<>("CODES", String[].class);
    public static final SocketField<String[], String[]> STOCK_CODES = CODES;
    public static final SocketField<String[], String[]> codes = CODES;
    public static final SocketField<Integer, Integer> CODE_COUNT = new SocketField<>("COUNT", Integer.class);
    public static final SocketField<Integer, Integer> COUNT = CODE_COUNT;
    public static final SocketField<Integer, Integer> count = CODE_COUNT;
    public static final SocketField<SocketField[], String[]> FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = FIELDS;
    public static final SocketField<SocketField[], String[]> fields = FIELDS;
    /**
     * OFFSET, START_POSITION and offset are one field named START; END_POSITION names END and has
     * no alias.
     */
    public static final SocketField<Integer, Integer> OFFSET = new SocketField<>("START", Integer.class);
    public static final SocketField<Integer, Integer> START_POSITION = OFFSET;
    public static final SocketField<Integer, Integer> offset = OFFSET;
    public static final SocketField<Integer, Integer> END_POSITION = new SocketField<>("END", Integer.class);
    /**
     * SORT_FIELD is an Integer, and SORT_COLUMN is a separate Short object on the same name
     * SORT_FIELD; the column number relates to ShQuoteFields.FIELD_IDS.
     */
    public static final SocketField<Integer, Integer> SORT_FIELD = new SocketField<>("SORT_FIELD", Integer.class);
    public static final SocketField<Integer, Integer> sortField = SORT_FIELD;
    public static final SocketField<Short, Short> SORT_COLUMN = new SocketField<>("SORT_FIELD", Short.class);
    public static final SocketField<SortType, Short> SORT_TYPE = new SocketField<>("SORT_TYPE", SortType.class);
    public static final SocketField<SortType, Short> sortType = SORT_TYPE;
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> RESULT_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> resultList = RESULT_LIST;
}
