/*
 * Declares protocol 5068's fields as static constants: market, block, stock type, sector type,
 * sort field and order, start, count, wanted fields and codes, then a result LIST and RESULT_FLAG,
 * and the values a row may carry, from code, name and price to net inflow and a lead stock's code,
 * name and change rate. Many fields are reached under several names that are plain aliases, the
 * same object stored again, so every name in a group reads and writes one key.
 */
package com.elveza.android.sdk.net.socket.protocol.p5068;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.FieldTable;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.BanKuaiType;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.SortType;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.StockType;
import java.util.List;
import java.util.Map;

/** P5068: a list of stocks (given codes, a market, sectors), sorted and paged. */
public class StockListRequest extends Nature {

    /**
     * Ties an instance to number 5068 and ServerType.LINUX; all state lives in the static
     * constants.
     */
    public StockListRequest() {
        super(5068, ServerType.LINUX);
    }

    /**
     * REQUEST_MARKET and its four aliases are one object keyed MARKET, so REQ_MARKET ==
     * REQUEST_MARKET holds and a change to the key here reaches every alias. An alias must stay
     * below its source, because Java rejects reading a static field by simple name before its
     * declaration.
     */
    public static final SocketField<Integer, Integer> REQUEST_MARKET = new SocketField<>("MARKET", Integer.class);
    public static final SocketField<Integer, Integer> REQ_MARKET = REQUEST_MARKET;
    public static final SocketField<Integer, Integer> REQUEST_TYPE = REQUEST_MARKET;
    public static final SocketField<Integer, Integer> QUERY_FLAG = REQUEST_MARKET;
    public static final SocketField<Integer, Integer> KEY_FLAG_A = REQUEST_MARKET;
    /**
     * Keyed BLOCK; REQ_BLOCK, QUERY_MODE, REFRESH_FLAG and KEY_FLAG_B all refer to this object.
     */
    public static final SocketField<Integer, Integer> REQUEST_SUB_TYPE = new SocketField<>("BLOCK", Integer.class);
    public static final SocketField<Integer, Integer> REQ_BLOCK = REQUEST_SUB_TYPE;
    public static final SocketField<Integer, Integer> QUERY_MODE = REQUEST_SUB_TYPE;
    public static final SocketField<Integer, Integer> REFRESH_FLAG = REQUEST_SUB_TYPE;
    public static final SocketField<Integer, Integer> KEY_FLAG_B = REQUEST_SUB_TYPE;
    /**
     * Its second type, Short, matches StockType.toValue; the codes are 0, 1, 14, 33, 38 and 44
     * rather than the ordinals 0 to 5, so T14_BAN_KUAI_ZHUI_ZONG has ordinal 2 but code 14.
     */
    public static final SocketField<StockType, Short> REQUEST_STOCK_TYPE = new SocketField<>("REQUEST_STOCK_TYPE", StockType.class);
    public static final SocketField<StockType, Short> REQ_STOCK_TYPE = REQUEST_STOCK_TYPE;
    public static final SocketField<StockType, Short> STOCK_TYPE = REQUEST_STOCK_TYPE;
    public static final SocketField<StockType, Short> KEY_STOCK_TYPE = REQUEST_STOCK_TYPE;
    /**
     * The only request field with no alias; BanKuaiType codes are 1 to 3, one above each ordinal.
     */
    public static final SocketField<BanKuaiType, Short> REQUEST_BANKUAI_TYPE = new SocketField<>("REQUEST_BANKUAI_TYPE", BanKuaiType.class);
    /**
     * The sort column is a bare Short rather than a SocketField.
     */
    public static final SocketField<Short, Short> REQUEST_SORT_FIELD = new SocketField<>("SORT_FIELD", Short.class);
    public static final SocketField<Short, Short> REQ_SORT_FIELD = REQUEST_SORT_FIELD;
    public static final SocketField<Short, Short> SORT_FIELD = REQUEST_SORT_FIELD;
    public static final SocketField<Short, Short> KEY_SORT_CODE = REQUEST_SORT_FIELD;
    /**
     * SortType codes are 1 for ASC and 2 for DESC.
     */
    public static final SocketField<SortType, Short> REQUEST_SORT_TYPE = new SocketField<>("SORT_TYPE", SortType.class);
    public static final SocketField<SortType, Short> REQ_SORT_TYPE = REQUEST_SORT_TYPE;
    public static final SocketField<SortType, Short> SORT_TYPE = REQUEST_SORT_TYPE;
    public static final SocketField<SortType, Short> KEY_SORT_TYPE = REQUEST_SORT_TYPE;
    /**
     * Keyed START as a Short, while START_POS below is a separate Integer field with the same key;
     * they are not aliases, so START_POS != REQUEST_START_INDEX, and both sit in
     * SORT_FIELD_MAPPER.
     */
    public static final SocketField<Short, Short> REQUEST_START_INDEX = new SocketField<>("START", Short.class);
    public static final SocketField<Short, Short> REQ_START = REQUEST_START_INDEX;
    public static final SocketField<Short, Short> START_INDEX = REQUEST_START_INDEX;
    public static final SocketField<Short, Short> START_POSITION = REQUEST_START_INDEX;
    public static final SocketField<Short, Short> PAGE_FLAG = REQUEST_START_INDEX;
    public static final SocketField<Short, Short> KEY_START_INDEX = REQUEST_START_INDEX;
    public static final SocketField<Integer, Integer> START_POS = new SocketField<>("START", Integer.class);
    /**
     * The count is a Short keyed COUNT, so it holds at most 32767.
     */
    public static final SocketField<Short, Short> REQUEST_COUNT = new SocketField<>("COUNT", Short.class);
    public static final SocketField<Short, Short> REQ_COUNT = REQUEST_COUNT;
    public static final SocketField<Short, Short> COUNT = REQUEST_COUNT;
    public static final SocketField<Short, Short> KEY_PAGE_SIZE = REQUEST_COUNT;
    /**
     * Its second type, String[], is the type of the key strings these constants hold; four aliases
     * share this object.
     */
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<SocketField[], String[]> REQ_FIELDS = REQUEST_FIELDS;
    public static final SocketField<SocketField[], String[]> FIELD_LIST = REQUEST_FIELDS;
    public static final SocketField<SocketField[], String[]> RETURN_FIELDS = REQUEST_FIELDS;
    public static final SocketField<SocketField[], String[]> KEY_COLUMNS = REQUEST_FIELDS;
    /**
     * STOCK_CODES, keyed CODES, is an array, while STOCK_CODE below is a single String keyed CODE.
     */
    public static final SocketField<String[], String[]> STOCK_CODES = new SocketField<>("CODES", String[].class);
    public static final SocketField<String[], String[]> REQ_CODES = STOCK_CODES;
    public static final SocketField<String[], String[]> CODE_LIST = STOCK_CODES;
    /**
     * List.class is raw, so the DataBundle and Map element types rest only on the declared
     * generics; five names share this object.
     */
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> RESULT_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> RESPONSE_STOCK_LIST = RESULT_LIST;
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> RESP_STOCK_LIST = RESULT_LIST;
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> STOCK_LIST = RESULT_LIST;
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> KEY_LIST_DATA = RESULT_LIST;
    public static final SocketField<Byte, Byte> KEY_RESULT_FLAG = new SocketField<>("RESULT_FLAG", Byte.class);
    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<String, String> CODE = STOCK_CODE;
    public static final SocketField<String, String> KEY_CODE = STOCK_CODE;
    public static final SocketField<String, String> STOCK_NAME = new SocketField<>("NAME", String.class);
    public static final SocketField<String, String> NAME = STOCK_NAME;
    public static final SocketField<String, String> KEY_NAME = STOCK_NAME;
    /**
     * PRICE, CHANGE and CHANGE_RATE are Integers, and each has two aliases.
     */
    public static final SocketField<Integer, Integer> PRICE = new SocketField<>("PRICE", Integer.class);
    public static final SocketField<Integer, Integer> CURRENT_PRICE = PRICE;
    public static final SocketField<Integer, Integer> KEY_LATEST_PRICE = PRICE;
    public static final SocketField<Integer, Integer> CHANGE = new SocketField<>("CHANGE", Integer.class);
    public static final SocketField<Integer, Integer> DELTA_PRICE = CHANGE;
    public static final SocketField<Integer, Integer> KEY_CHANGE_VALUE = CHANGE;
    public static final SocketField<Integer, Integer> CHANGE_RATE = new SocketField<>("CHANGE_RATE", Integer.class);
    public static final SocketField<Integer, Integer> DELTA_RATE = CHANGE_RATE;
    public static final SocketField<Integer, Integer> KEY_CHANGE_PERCENT = CHANGE_RATE;
    public static final SocketField<Short, Short> DECIMAL = new SocketField<>("DECIMAL", Short.class);
    public static final SocketField<Short, Short> DECIMAL_PLACES = DECIMAL;
    public static final SocketField<Short, Short> PRICE_DECIMALS = DECIMAL;
    public static final SocketField<Short, Short> KEY_DECIMALS = DECIMAL;
    /**
     * PRE_CLOSE, HIGH and LOW exist only under their KEY_ names.
     */
    public static final SocketField<Integer, Integer> KEY_PREV_CLOSE = new SocketField<>("PRE_CLOSE", Integer.class);
    public static final SocketField<Integer, Integer> KEY_HIGH = new SocketField<>("HIGH", Integer.class);
    public static final SocketField<Integer, Integer> KEY_LOW = new SocketField<>("LOW", Integer.class);
    /**
     * AMOUNT is a Long with one alias; the volume is a separate Long keyed VOLUME, reached only as
     * KEY_TOTAL_VOLUME.
     */
    public static final SocketField<Long, Long> AMOUNT = new SocketField<>("AMOUNT", Long.class);
    public static final SocketField<Long, Long> KEY_AMOUNT = AMOUNT;
    public static final SocketField<Long, Long> KEY_TOTAL_VOLUME = new SocketField<>("VOLUME", Long.class);
    public static final SocketField<Integer, Integer> TURNOVER_RATE = new SocketField<>("TURNOVER_RATE", Integer.class);
    public static final SocketField<Integer, Integer> KEY_TURNOVER_RATE = TURNOVER_RATE;
    public static final SocketField<Integer, Integer> VOLUME_RATIO = new SocketField<>("VOLUME_RATIO", Integer.class);
    public static final SocketField<Integer, Integer> KEY_VOLUME_RATIO = VOLUME_RATIO;
    /**
     * RISE_SPEED's only alias is KEY_FIVE_MIN_CHANGE_PERCENT; both names are one Integer field
     * keyed RISE_SPEED.
     */
    public static final SocketField<Integer, Integer> RISE_SPEED = new SocketField<>("RISE_SPEED", Integer.class);
    public static final SocketField<Integer, Integer> KEY_FIVE_MIN_CHANGE_PERCENT = RISE_SPEED;
    /**
     * PE is an Integer, while TOTAL_VALUE and FLOAT_VALUE are Longs.
     */
    public static final SocketField<Integer, Integer> KEY_PE_RATIO = new SocketField<>("PE", Integer.class);
    public static final SocketField<Long, Long> KEY_TOTAL_MARKET_VALUE = new SocketField<>("TOTAL_VALUE", Long.class);
    public static final SocketField<Long, Long> KEY_FLOAT_MARKET_VALUE = new SocketField<>("FLOAT_VALUE", Long.class);
    public static final SocketField<Byte, Byte> KEY_MARGIN_FLAG = new SocketField<>("MARGIN_FLAG", Byte.class);
    /**
     * NET_INFLOW and NET_INFLOW_SPEED are Longs with no aliases.
     */
    public static final SocketField<Long, Long> NET_INFLOW = new SocketField<>("NET_INFLOW", Long.class);
    public static final SocketField<Long, Long> NET_INFLOW_SPEED = new SocketField<>("NET_INFLOW_SPEED", Long.class);
    /**
     * Each of the three lead fields has one LEADER_ alias; their keys are LEAD_CODE, LEAD_NAME and
     * LEAD_CHANGE_RATE.
     */
    public static final SocketField<String, String> LEAD_STOCK_CODE = new SocketField<>("LEAD_CODE", String.class);
    public static final SocketField<String, String> LEADER_CODE = LEAD_STOCK_CODE;
    public static final SocketField<String, String> LEAD_STOCK_NAME = new SocketField<>("LEAD_NAME", String.class);
    public static final SocketField<String, String> LEADER_NAME = LEAD_STOCK_NAME;
    public static final SocketField<Integer, Integer> LEAD_STOCK_CHANGE_RATE = new SocketField<>("LEAD_CHANGE_RATE", Integer.class);
    public static final SocketField<Integer, Integer> LEADER_CHANGE_RATE = LEAD_STOCK_CHANGE_RATE;

    /** The numbers of the fields, by which a request names its sort column. */
    public static final FieldTable SORT_FIELD_MAPPER = new FieldTable(REQUEST_MARKET, REQUEST_SUB_TYPE, REQUEST_STOCK_TYPE, REQUEST_BANKUAI_TYPE, REQUEST_SORT_FIELD, REQUEST_SORT_TYPE, REQUEST_START_INDEX, START_POS, REQUEST_COUNT, REQUEST_FIELDS, STOCK_CODES, RESULT_LIST, KEY_RESULT_FLAG, STOCK_CODE, STOCK_NAME, PRICE, CHANGE, CHANGE_RATE, DECIMAL, KEY_PREV_CLOSE, KEY_HIGH, KEY_LOW, AMOUNT, KEY_TOTAL_VOLUME, TURNOVER_RATE, VOLUME_RATIO, RISE_SPEED, KEY_PE_RATIO, KEY_TOTAL_MARKET_VALUE, KEY_FLOAT_MARKET_VALUE, KEY_MARGIN_FLAG, NET_INFLOW, NET_INFLOW_SPEED, LEAD_STOCK_CODE, LEAD_STOCK_NAME, LEAD_STOCK_CHANGE_RATE);
    /**
     * SORT_CODE_CONVERTER is the same FieldTable object. The table lists all 36 fields built in
     * this class once each and holds no alias, since an alias is that same object. A field added
     * later stays out of the table unless it is listed there, and the table must stay below every
     * field it names or Java rejects the forward references.
     */
    public static final FieldTable SORT_CODE_CONVERTER = SORT_FIELD_MAPPER;
}
