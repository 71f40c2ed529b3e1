/*
 * Declares the request and reply fields of protocol 5501, sent to a Linux server, for one Hong
 * Kong or US stock. A request carries CODE, a DataType choosing whether the day's minutes come
 * too, and the quote fields under FIELDS. Through the nested holders it also carries the minute
 * columns under ROW_FIELDS. The reply's quote values come back inside the GROUP DataBundle. Many
 * constants are plain aliases of one SocketField object, while some are separate objects that
 * share a name but read another Java type.
 */
package com.elveza.android.sdk.net.socket.protocol.p5501;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.FieldTable;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.ClearFlag;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.DataType;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.HuGangTongFlag;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.ShenGuTongFlag;
import java.util.List;
import java.util.Map;

/** P5501: a Hong Kong or US stock's quote fields and its minutes of the day. */
public class ShQuoteFields extends Nature {

    /**
     * Fixes protocol number 5501 and the Linux server type for every instance, including the a
     * subclass that registers itself with ProtocolFactory.
     */
    public ShQuoteFields() {
        super(5501, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    /**
     * STOCK_NUM, CODE and code are the same object as STOCK_CODE, not copies, so they are equal by
     * identity. Each alias must stay below its target, since Java rejects a forward reference by
     * simple name in a static initializer.
     */
    public static final SocketField<String, String> STOCK_NUM = STOCK_CODE;
    public static final SocketField<String, String> CODE = STOCK_CODE;
    public static final SocketField<String, String> code = STOCK_CODE;
    /**
     * DataType.Nothing sends 0 and Rtmin sends 1.
     */
    public static final SocketField<DataType, Short> DATA_TYPE = new SocketField<>("DATA_TYPE", DataType.class);
    public static final SocketField<SocketField[], String[]> FIELD_LIST = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = FIELD_LIST;
    /**
     * FLAG_GROUP, RESPONSE_BODY and RESULT_DATA are this one GROUP object, so reading the group by
     * any of them is the same lookup.
     */
    public static final SocketField<DataBundle, Map<String, Object>> RESPONSE_FIELDS = new SocketField<>("GROUP", DataBundle.class);
    public static final SocketField<DataBundle, Map<String, Object>> FLAG_GROUP = RESPONSE_FIELDS;
    public static final SocketField<DataBundle, Map<String, Object>> RESPONSE_BODY = RESPONSE_FIELDS;
    public static final SocketField<DataBundle, Map<String, Object>> RESULT_DATA = RESPONSE_FIELDS;
    public static final SocketField<String, String> EXCHANGE_CODE = new SocketField<>("EXCHANGE_CODE", String.class);
    public static final SocketField<String, String> NAME = new SocketField<>("NAME", String.class);
    public static final SocketField<String, String> name = NAME;
    public static final SocketField<Integer, Integer> MARKET = new SocketField<>("MARKET", Integer.class);
    public static final SocketField<Integer, Integer> market = MARKET;
    public static final SocketField<Short, Short> STATUS = new SocketField<>("STATUS", Short.class);
    /**
     * DECIMAL and PRICE_DECIMAL are one object, but PRICE_DECIMALS below is a second Short object
     * with the same name DECIMAL. Both are listed in FIELD_IDS, and an identity check tells them
     * apart even though their names match.
     */
    public static final SocketField<Short, Short> DECIMAL = new SocketField<>("DECIMAL", Short.class);
    public static final SocketField<Short, Short> PRICE_DECIMAL = DECIMAL;
    public static final SocketField<Short, Short> PRICE_DECIMALS = new SocketField<>("DECIMAL", Short.class);
    public static final SocketField<Short, Short> PRICE_DECIMAL_ALT = new SocketField<>("AVG_DECIMAL", Short.class);
    public static final SocketField<Short, Short> AVG_PRICE_DECIMALS = PRICE_DECIMAL_ALT;
    /**
     * LATEST_PRICE reads PRICE as an Integer; LAST_PRICE, CURRENT_PRICE, latestPrice and PRICE are
     * the same object.
     */
    public static final SocketField<Integer, Integer> LATEST_PRICE = new SocketField<>("PRICE", Integer.class);
    public static final SocketField<Integer, Integer> LAST_PRICE = LATEST_PRICE;
    public static final SocketField<Integer, Integer> CURRENT_PRICE = LATEST_PRICE;
    public static final SocketField<Integer, Integer> latestPrice = LATEST_PRICE;
    public static final SocketField<Integer, Integer> PRICE = LATEST_PRICE;
    /**
     * LAST_SALE is a separate object on the same name PRICE but typed Long, so the constant chosen
     * decides whether PRICE is read as Integer or Long.
     */
    public static final SocketField<Long, Long> LAST_SALE = new SocketField<>("PRICE", Long.class);
    public static final SocketField<Integer, Integer> PREV_CLOSE = new SocketField<>("PRE_CLOSE", Integer.class);
    public static final SocketField<Integer, Integer> PRE_CLOSE = PREV_CLOSE;
    public static final SocketField<Integer, Integer> yesterdayClosePrice = PREV_CLOSE;
    /**
     * YESTERDAY_CLOSE also names PRE_CLOSE, but as a Short, beside the Integer PREV_CLOSE and its
     * aliases PRE_CLOSE and yesterdayClosePrice.
     */
    public static final SocketField<Short, Short> YESTERDAY_CLOSE = new SocketField<>("PRE_CLOSE", Short.class);
    public static final SocketField<Integer, Integer> PRE_SETTLE = new SocketField<>("PRE_SETTLE", Integer.class);
    /**
     * SETTLE_PRICE names PRE_SETTLE as a Long, beside the Integer PRE_SETTLE above.
     */
    public static final SocketField<Long, Long> SETTLE_PRICE = new SocketField<>("PRE_SETTLE", Long.class);
    public static final SocketField<Long, Long> OPEN_PRICE = new SocketField<>("OPEN", Long.class);
    public static final SocketField<Integer, Integer> HIGH = new SocketField<>("HIGH", Integer.class);
    /**
     * HIGH and LOW are Integer readings, while HIGH_PRICE and LOW_PRICE are Long readings of the
     * same names; OPEN_PRICE exists only as a Long.
     */
    public static final SocketField<Long, Long> HIGH_PRICE = new SocketField<>("HIGH", Long.class);
    /**
     * MAX_PRICE and MIN_PRICE name LIMIT_UP and LIMIT_DOWN, not the day's HIGH and LOW.
     */
    public static final SocketField<Long, Long> MAX_PRICE = new SocketField<>("LIMIT_UP", Long.class);
    public static final SocketField<Integer, Integer> LOW = new SocketField<>("LOW", Integer.class);
    public static final SocketField<Long, Long> LOW_PRICE = new SocketField<>("LOW", Long.class);
    public static final SocketField<Long, Long> MIN_PRICE = new SocketField<>("LIMIT_DOWN", Long.class);
    public static final SocketField<Integer, Integer> CHANGE = new SocketField<>("CHANGE", Integer.class);
    public static final SocketField<Integer, Integer> change = CHANGE;
    public static final SocketField<Integer, Integer> CHANGE_RATE = new SocketField<>("CHANGE_RATE", Integer.class);
    public static final SocketField<Integer, Integer> CHANGE_PERCENT = CHANGE_RATE;
    public static final SocketField<Integer, Integer> changeRate = CHANGE_RATE;
    /**
     * DELTA is another Integer object on the name CHANGE, apart from CHANGE and its alias change.
     */
    public static final SocketField<Integer, Integer> DELTA = new SocketField<>("CHANGE", Integer.class);
    public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
    public static final SocketField<Long, Long> TRADE_VOLUME = VOLUME;
    public static final SocketField<Long, Long> AMOUNT = new SocketField<>("AMOUNT", Long.class);
    public static final SocketField<Long, Long> TRADE_AMOUNT = AMOUNT;
    public static final SocketField<Integer, Integer> TURNOVER_RATE = new SocketField<>("TURNOVER_RATE", Integer.class);
    public static final SocketField<Integer, Integer> TURNOVER = TURNOVER_RATE;
    public static final SocketField<Integer, Integer> TURNOVER_RATIO = TURNOVER_RATE;
    public static final SocketField<Integer, Integer> AMPLITUDE = new SocketField<>("AMPLITUDE", Integer.class);
    public static final SocketField<Integer, Integer> VOLUME_RATIO = new SocketField<>("VOLUME_RATIO", Integer.class);
    public static final SocketField<Integer, Integer> LIANG_BI = VOLUME_RATIO;
    public static final SocketField<Integer, Integer> RISE_SPEED = new SocketField<>("RISE_SPEED", Integer.class);
    public static final SocketField<Integer, Integer> GROWTH_3MIN = new SocketField<>("GROWTH_3MIN", Integer.class);
    public static final SocketField<Integer, Integer> PE = new SocketField<>("PE", Integer.class);
    public static final SocketField<Integer, Integer> PE_RATIO = PE;
    public static final SocketField<Integer, Integer> AVERAGE_PRICE = new SocketField<>("AVG_PRICE", Integer.class);
    public static final SocketField<Integer, Integer> BUY_PRICE = new SocketField<>("BUY_PRICE", Integer.class);
    public static final SocketField<Integer, Integer> SELL_PRICE = new SocketField<>("SELL_PRICE", Integer.class);
    public static final SocketField<Long, Long> CURRENT_VOLUME = new SocketField<>("CURRENT_VOLUME", Long.class);
    public static final SocketField<Long, Long> NOW_HAND = CURRENT_VOLUME;
    /**
     * CURRENT_VOLUME_SIDE and BS_FLAG are one Short field, read as a raw number with no enum
     * mapping here.
     */
    public static final SocketField<Short, Short> CURRENT_VOLUME_SIDE = new SocketField<>("CURRENT_VOLUME_SIDE", Short.class);
    public static final SocketField<Short, Short> BS_FLAG = CURRENT_VOLUME_SIDE;
    public static final SocketField<Long, Long> TOTAL_MARKET_VALUE = new SocketField<>("TOTAL_VALUE", Long.class);
    public static final SocketField<Long, Long> CIRCULATING_MARKET_VALUE = new SocketField<>("FLOAT_VALUE", Long.class);
    public static final SocketField<Long, Long> FLOAT_MARKET_VALUE = CIRCULATING_MARKET_VALUE;
    public static final SocketField<Long, Long> NET_MARKET_VALUE = CIRCULATING_MARKET_VALUE;
    public static final SocketField<Integer, Integer> NET_VAL = new SocketField<>("NET_VAL", Integer.class);
    public static final SocketField<Short, Short> SUSPENSION_FLAG = new SocketField<>("SUSPENDED", Short.class);
    public static final SocketField<Short, Short> marginTradingFlag = new SocketField<>("MARGIN_FLAG", Short.class);
    public static final SocketField<Integer, Integer> DATE_TIME = new SocketField<>("DATE", Integer.class);
    /**
     * The connect flags map through HuGangTongFlag and ShenGuTongFlag, where NONE is 0 and HGT or
     * SGT is 1.
     */
    public static final SocketField<HuGangTongFlag, Short> HU_GANG_TONG_FLAG = new SocketField<>("HGT_FLAG", HuGangTongFlag.class);
    public static final SocketField<ShenGuTongFlag, Short> SHEN_GU_TONG_FLAG = new SocketField<>("SGT_FLAG", ShenGuTongFlag.class);

    /** The numbers of the fields, by which a request names its sort column. */
    public static final FieldTable FIELD_IDS = new FieldTable(STOCK_CODE, DATA_TYPE, FIELD_LIST, RESPONSE_FIELDS, EXCHANGE_CODE, NAME, MARKET, STATUS, DECIMAL, PRICE_DECIMALS, PRICE_DECIMAL_ALT, LATEST_PRICE, LAST_SALE, PREV_CLOSE, YESTERDAY_CLOSE, PRE_SETTLE, SETTLE_PRICE, OPEN_PRICE, HIGH, HIGH_PRICE, MAX_PRICE, LOW, LOW_PRICE, MIN_PRICE, CHANGE, CHANGE_RATE, DELTA, VOLUME, AMOUNT, TURNOVER_RATE, AMPLITUDE, VOLUME_RATIO, RISE_SPEED, GROWTH_3MIN, PE, AVERAGE_PRICE, BUY_PRICE, SELL_PRICE, CURRENT_VOLUME, CURRENT_VOLUME_SIDE, TOTAL_MARKET_VALUE, CIRCULATING_MARKET_VALUE, NET_VAL, SUSPENSION_FLAG, marginTradingFlag, DATE_TIME, HU_GANG_TONG_FLAG, SHEN_GU_TONG_FLAG);
    /**
     * fieldIds is the same FieldTable as FIELD_IDS. That table lists each outer SocketField object
     * created above exactly once. Aliases are left out because they are the same objects, and none
     * of the Minute or Row fields appear. Because it is declared after them, every field it names
     * is already set when it is built. A field added above must be added to it by hand to appear
     * in it.
     */
    public static final FieldTable fieldIds = FIELD_IDS;

    /** The fields of the minute entries of a reply. */
    public static final class Minute {
        private Minute() {
        }

        /**
         * Minute.REQUEST_FIELDS uses the name ROW_FIELDS, not the outer FIELDS, so minute columns
         * and quote fields are requested under different names.
         */
        public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("ROW_FIELDS", SocketField[].class);
        public static final SocketField<Long, Long> LAST_SEQ = new SocketField<>("LAST_SEQ", Long.class);
        /**
         * CLEAR_FLAG maps through ClearFlag, with NO as 0 and CLEAR as 1; POINT_COUNT is a raw
         * Integer.
         */
        public static final SocketField<ClearFlag, Short> CLEAR_FLAG = new SocketField<>("CLEAR", ClearFlag.class);
        public static final SocketField<Integer, Integer> POINT_COUNT = new SocketField<>("POINT_COUNT", Integer.class);
        public static final SocketField<List<DataBundle>, List<Map<String, Object>>> MINUTE_LIST = new SocketField<>("LIST", List.class);
        /**
         * Minute.TIME is a Long, while P5513.TIME reads the same name as an Integer.
         */
        public static final SocketField<Long, Long> TIME = new SocketField<>("TIME", Long.class);
        public static final SocketField<Integer, Integer> PRICE = new SocketField<>("PRICE", Integer.class);
        public static final SocketField<Integer, Integer> AVG_PRICE = new SocketField<>("AVG_PRICE", Integer.class);
        /**
         * REFERENCE_VALUE exists only in Minute, not in Row.
         */
        public static final SocketField<Long, Long> REFERENCE_VALUE = new SocketField<>("REFERENCE_VALUE", Long.class);
        public static final SocketField<Long, Long> AMOUNT = new SocketField<>("AMOUNT", Long.class);
        public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
    }

    /** The fields of the row entries of a reply. */
    public static final class Row {
        /**
         * Row's private constructor keeps it a holder of constants only. Its fields are distinct
         * objects on Minute's names, except that it has LAST_TIME in place of LAST_SEQ and no
         * REFERENCE_VALUE.
         */
        private Row() {
        }

        public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("ROW_FIELDS", SocketField[].class);
        public static final SocketField<Long, Long> LAST_TIME = new SocketField<>("LAST_TIME", Long.class);
        public static final SocketField<ClearFlag, Short> CLEAR_FLAG = new SocketField<>("CLEAR", ClearFlag.class);
        /**
         * TOTAL_MINUTES, AVERAGE and EXTRA are Row's names for POINT_COUNT, AVG_PRICE and AMOUNT.
         */
        public static final SocketField<Integer, Integer> TOTAL_MINUTES = new SocketField<>("POINT_COUNT", Integer.class);
        public static final SocketField<List<DataBundle>, List<Map<String, Object>>> LIST = new SocketField<>("LIST", List.class);
        public static final SocketField<Long, Long> TIME = new SocketField<>("TIME", Long.class);
        public static final SocketField<Integer, Integer> PRICE = new SocketField<>("PRICE", Integer.class);
        public static final SocketField<Integer, Integer> AVERAGE = new SocketField<>("AVG_PRICE", Integer.class);
        public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
        public static final SocketField<Long, Long> EXTRA = new SocketField<>("AMOUNT", Long.class);
    }
}
