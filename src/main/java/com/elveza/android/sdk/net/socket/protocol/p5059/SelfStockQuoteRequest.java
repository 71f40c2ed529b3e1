/*
 * Declares the keys and value types of protocol 5059: a request naming a list of codes, the wanted
 * fields, a START and END pair, and a sort column and order, and a reply whose LIST is a list of
 * bundles carrying the quote fields below. Most lower-case and extra upper-case names are the same
 * object as an earlier field, so either name reads and writes one key. FIELD_IDS gathers the
 * distinct fields into one FieldTable.
 */
package com.elveza.android.sdk.net.socket.protocol.p5059;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.FieldTable;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5059.dto.RequestType;
import com.elveza.android.sdk.net.socket.protocol.p5059.dto.SortType;
import java.util.List;
import java.util.Map;

/** P5059: the quotes of a list of A-share codes, sorted and paged. */
public class SelfStockQuoteRequest extends Nature {

    /**
     * Passes the protocol number 5059 and the LINUX server kind to Nature; subclass a runs this
     * when its static set-up registers an instance.
     */
    public SelfStockQuoteRequest() {
        super(5059, ServerType.LINUX);
    }

    /**
     * Its enum has a single constant, T3_SELF_STOCK, coded as 3, so no other request type can be
     * set through this field.
     */
    public static final SocketField<RequestType, Short> REQUEST_TYPE = new SocketField<>("REQUEST_TYPE", RequestType.class);
    public static final SocketField<RequestType, Short> requestType = REQUEST_TYPE;
    /**
     * requestId below is the same object as PUSH_KEY.
     */
    public static final SocketField<Integer, Integer> PUSH_KEY = new SocketField<>("PUSH_KEY", Integer.class);
    public static final SocketField<Integer, Integer> requestId = PUSH_KEY;
    /**
     * STOCK_CODES, SECURITY_CODES and codes all refer to this one CODES field.
     */
    public static final SocketField<String[], String[]> CODES = new SocketField<>("CODES", String[].class);
    public static final SocketField<String[], String[]> STOCK_CODES = CODES;
    public static final SocketField<String[], String[]> SECURITY_CODES = CODES;
    public static final SocketField<String[], String[]> codes = CODES;
    /**
     * COUNT and count are this same field, sent under the key COUNT.
     */
    public static final SocketField<Integer, Integer> CODE_COUNT = new SocketField<>("COUNT", Integer.class);
    public static final SocketField<Integer, Integer> COUNT = CODE_COUNT;
    public static final SocketField<Integer, Integer> count = CODE_COUNT;
    /**
     * FIELDS, REQUEST_FIELDS, PROTOCOL_TYPES and fields point at one object that lists the wanted
     * fields as SocketField instances.
     */
    public static final SocketField<SocketField[], String[]> FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = FIELDS;
    public static final SocketField<SocketField[], String[]> PROTOCOL_TYPES = FIELDS;
    public static final SocketField<SocketField[], String[]> fields = FIELDS;
    /**
     * START_POSITION, PAGE_INDEX and offset are all this START field, so setting any of them sets
     * the same key; END_POSITION is the separate END key.
     */
    public static final SocketField<Integer, Integer> OFFSET = new SocketField<>("START", Integer.class);
    public static final SocketField<Integer, Integer> START_POSITION = OFFSET;
    public static final SocketField<Integer, Integer> PAGE_INDEX = OFFSET;
    public static final SocketField<Integer, Integer> offset = OFFSET;
    public static final SocketField<Integer, Integer> END_POSITION = new SocketField<>("END", Integer.class);
    /**
     * SORT_COLUMN, FIELD_ID and sortField are this same Short field; the direction comes
     * separately from SORT_TYPE, whose enum codes ascending as 1 and descending as 2.
     */
    public static final SocketField<Short, Short> SORT_FIELD = new SocketField<>("SORT_FIELD", Short.class);
    public static final SocketField<Short, Short> SORT_COLUMN = SORT_FIELD;
    public static final SocketField<Short, Short> FIELD_ID = SORT_FIELD;
    public static final SocketField<Short, Short> sortField = SORT_FIELD;
    public static final SocketField<SortType, Short> SORT_TYPE = new SocketField<>("SORT_TYPE", SortType.class);
    public static final SocketField<SortType, Short> sortType = SORT_TYPE;
    /**
     * Built from the raw List.class, so the element type DataBundle lives only in the declared
     * generic type, which erasure drops at run time.
     */
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> RESULT_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> STOCK_LIST = RESULT_LIST;
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> resultList = RESULT_LIST;
    public static final SocketField<String, String> CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<String, String> NAME = new SocketField<>("NAME", String.class);
    public static final SocketField<Integer, Integer> MARKET = new SocketField<>("MARKET", Integer.class);
    /**
     * PRICE_DECIMAL aliases DECIMAL; SCALE near the end is another instance with the same key and
     * type.
     */
    public static final SocketField<Short, Short> DECIMAL = new SocketField<>("DECIMAL", Short.class);
    public static final SocketField<Short, Short> PRICE_DECIMAL = DECIMAL;
    public static final SocketField<Short, Short> STATUS = new SocketField<>("STATUS", Short.class);
    public static final SocketField<Short, Short> STOCK_STATUS = STATUS;
    public static final SocketField<Short, Short> SUSPENSION_FLAG = new SocketField<>("SUSPENDED", Short.class);
    /**
     * LATEST_PRICE and LAST_SALE are separate fields on the same key PRICE, read as Integer and as
     * Long; LAST_PRICE and latestPrice alias the Integer one.
     */
    public static final SocketField<Integer, Integer> LATEST_PRICE = new SocketField<>("PRICE", Integer.class);
    public static final SocketField<Integer, Integer> LAST_PRICE = LATEST_PRICE;
    public static final SocketField<Integer, Integer> latestPrice = LATEST_PRICE;
    public static final SocketField<Long, Long> LAST_SALE = new SocketField<>("PRICE", Long.class);
    public static final SocketField<Long, Long> TIME = new SocketField<>("TIME", Long.class);
    /**
     * The same pattern holds for PRE_CLOSE, HIGH and LOW: an Integer field with a camel-case
     * alias, plus a separate Long field on the same key.
     */
    public static final SocketField<Integer, Integer> PREV_CLOSE = new SocketField<>("PRE_CLOSE", Integer.class);
    public static final SocketField<Integer, Integer> yesterdayClosePrice = PREV_CLOSE;
    public static final SocketField<Long, Long> YESTERDAY_CLOSE = new SocketField<>("PRE_CLOSE", Long.class);
    public static final SocketField<Integer, Integer> OPEN_PRICE = new SocketField<>("OPEN", Integer.class);
    public static final SocketField<Integer, Integer> openPrice = OPEN_PRICE;
    public static final SocketField<Integer, Integer> HIGH = new SocketField<>("HIGH", Integer.class);
    public static final SocketField<Integer, Integer> highPrice = HIGH;
    public static final SocketField<Long, Long> HIGH_PRICE = new SocketField<>("HIGH", Long.class);
    public static final SocketField<Integer, Integer> LOW = new SocketField<>("LOW", Integer.class);
    public static final SocketField<Integer, Integer> lowPrice = LOW;
    public static final SocketField<Long, Long> LOW_PRICE = new SocketField<>("LOW", Long.class);
    public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
    public static final SocketField<Long, Long> volume = VOLUME;
    public static final SocketField<Long, Long> TRADE_VOLUME = VOLUME;
    public static final SocketField<Long, Long> AMOUNT = new SocketField<>("AMOUNT", Long.class);
    public static final SocketField<Long, Long> amount = AMOUNT;
    public static final SocketField<Long, Long> TRADE_AMOUNT = AMOUNT;
    public static final SocketField<Integer, Integer> CHANGE = new SocketField<>("CHANGE", Integer.class);
    public static final SocketField<Integer, Integer> change = CHANGE;
    public static final SocketField<Integer, Integer> CHANGE_RATE = new SocketField<>("CHANGE_RATE", Integer.class);
    public static final SocketField<Integer, Integer> changeRate = CHANGE_RATE;
    public static final SocketField<Integer, Integer> TURNOVER_RATE = new SocketField<>("TURNOVER_RATE", Integer.class);
    public static final SocketField<Integer, Integer> TURNOVER = TURNOVER_RATE;
    public static final SocketField<Integer, Integer> TURNOVER_RATIO = TURNOVER_RATE;
    public static final SocketField<Integer, Integer> AMPLITUDE = new SocketField<>("AMPLITUDE", Integer.class);
    public static final SocketField<Integer, Integer> VOLUME_RATIO = new SocketField<>("VOLUME_RATIO", Integer.class);
    public static final SocketField<Integer, Integer> LIANG_BI = VOLUME_RATIO;
    public static final SocketField<Integer, Integer> RISE_SPEED = new SocketField<>("RISE_SPEED", Integer.class);
    public static final SocketField<Integer, Integer> GROWTH_3MIN = new SocketField<>("GROWTH_3MIN", Integer.class);
    /**
     * PE likewise exists twice, as PE_RATIO read as Integer and PE read as Long, while PE_BASE and
     * PE_BASICS_TYPE carry keys of their own.
     */
    public static final SocketField<Integer, Integer> PE_RATIO = new SocketField<>("PE", Integer.class);
    public static final SocketField<Long, Long> PE = new SocketField<>("PE", Long.class);
    public static final SocketField<Long, Long> PE_BASE = new SocketField<>("PE_BASE", Long.class);
    public static final SocketField<Short, Short> PE_BASICS_TYPE = new SocketField<>("PE_BASICS_TYPE", Short.class);
    public static final SocketField<Integer, Integer> EPS = new SocketField<>("EPS", Integer.class);
    public static final SocketField<Integer, Integer> REPORT_PERIOD = new SocketField<>("REPORT_PERIOD", Integer.class);
    public static final SocketField<Integer, Integer> AVERAGE_PRICE = new SocketField<>("AVG_PRICE", Integer.class);
    public static final SocketField<Integer, Integer> AVERAGE_PRICE_SORT = AVERAGE_PRICE;
    public static final SocketField<Integer, Integer> BUY_PRICE = new SocketField<>("BUY_PRICE", Integer.class);
    public static final SocketField<Integer, Integer> SELL_PRICE = new SocketField<>("SELL_PRICE", Integer.class);
    /**
     * NOW_HAND aliases CURRENT_VOLUME, and BS_FLAG aliases CURRENT_VOLUME_SIDE, which is a raw
     * Short with no enum.
     */
    public static final SocketField<Long, Long> CURRENT_VOLUME = new SocketField<>("CURRENT_VOLUME", Long.class);
    public static final SocketField<Long, Long> NOW_HAND = CURRENT_VOLUME;
    public static final SocketField<Short, Short> CURRENT_VOLUME_SIDE = new SocketField<>("CURRENT_VOLUME_SIDE", Short.class);
    public static final SocketField<Short, Short> BS_FLAG = CURRENT_VOLUME_SIDE;
    /**
     * Both market values have extra names; NET_MARKET_VALUE_BY_SHARE is the FLOAT_VALUE field, not
     * a separate one.
     */
    public static final SocketField<Long, Long> TOTAL_MARKET_VALUE = new SocketField<>("TOTAL_VALUE", Long.class);
    public static final SocketField<Long, Long> TOTAL_MARKET_VALUE_BY_SHARE = TOTAL_MARKET_VALUE;
    public static final SocketField<Long, Long> CIRCULATING_MARKET_VALUE = new SocketField<>("FLOAT_VALUE", Long.class);
    public static final SocketField<Long, Long> FLOAT_MARKET_VALUE = CIRCULATING_MARKET_VALUE;
    public static final SocketField<Long, Long> NET_MARKET_VALUE_BY_SHARE = CIRCULATING_MARKET_VALUE;
    public static final SocketField<Long, Long> TOTAL_SHARES = new SocketField<>("TOTAL_SHARES", Long.class);
    public static final SocketField<Long, Long> FLOAT_SHARES = new SocketField<>("FLOAT_SHARES", Long.class);
    /**
     * Read here as a raw Short, whereas protocol 5056 reads the same key MARGIN_FLAG as its
     * RongZiRongQuanFlag enum.
     */
    public static final SocketField<Short, Short> RZRQ_FLAG = new SocketField<>("MARGIN_FLAG", Short.class);
    public static final SocketField<Integer, Integer> NET_VAL_BY_DR_IEPA = new SocketField<>("NET_VAL", Integer.class);
    /**
     * A second instance on the key DECIMAL with the same Short type as DECIMAL, not an alias, so a
     * reference comparison tells the two apart.
     */
    public static final SocketField<Short, Short> SCALE = new SocketField<>("DECIMAL", Short.class);

    /** The numbers of the fields, by which a request names its sort column. */
    public static final FieldTable FIELD_IDS = new FieldTable(REQUEST_TYPE, PUSH_KEY, CODES, CODE_COUNT, FIELDS, OFFSET, END_POSITION, SORT_FIELD, SORT_TYPE, RESULT_LIST, CODE, NAME, MARKET, DECIMAL, STATUS, SUSPENSION_FLAG, LATEST_PRICE, LAST_SALE, TIME, PREV_CLOSE, YESTERDAY_CLOSE, OPEN_PRICE, HIGH, HIGH_PRICE, LOW, LOW_PRICE, VOLUME, AMOUNT, CHANGE, CHANGE_RATE, TURNOVER_RATE, AMPLITUDE, VOLUME_RATIO, RISE_SPEED, GROWTH_3MIN, PE_RATIO, PE, PE_BASE, PE_BASICS_TYPE, EPS, REPORT_PERIOD, AVERAGE_PRICE, BUY_PRICE, SELL_PRICE, CURRENT_VOLUME, CURRENT_VOLUME_SIDE, TOTAL_MARKET_VALUE, CIRCULATING_MARKET_VALUE, TOTAL_SHARES, FLOAT_SHARES, RZRQ_FLAG, NET_VAL_BY_DR_IEPA, SCALE);
    /**
     * fieldIds and SCALE_MAP are the same table object as FIELD_IDS. FIELD_IDS lists only the
     * distinct fields; each alias is one of those objects and needs no entry of its own. Every
     * listed field must be declared above it, since its initializer names them by simple name and
     * a later field would be an illegal forward reference.
     */
    public static final FieldTable fieldIds = FIELD_IDS;
    public static final FieldTable SCALE_MAP = FIELD_IDS;
}
