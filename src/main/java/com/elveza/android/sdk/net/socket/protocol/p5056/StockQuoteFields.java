/*
 * Declares the keys and value types of protocol 5056's request and reply, each as a static
 * SocketField that pairs an app-side type with a second type, such as an enum with Short, the type
 * its toValue returns. A request names the stock by CODE and the wanted fields by FIELDS, and the
 * reply's values come in one bundle under GROUP. Many constants are extra names for the same
 * object, so code using either name reads and writes one field.
 */
package com.elveza.android.sdk.net.socket.protocol.p5056;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5056.dto.HuGuTongFlag;
import com.elveza.android.sdk.net.socket.protocol.p5056.dto.RongZiRongQuanFlag;
import com.elveza.android.sdk.net.socket.protocol.p5056.dto.SanBanLayerType;
import com.elveza.android.sdk.net.socket.protocol.p5056.dto.SanBanTradeType;
import com.elveza.android.sdk.net.socket.protocol.p5056.dto.ShenGuTongFlag;
import java.util.Map;

/** P5056: a stock's quote fields; the reply holds the asked fields in a group. */
public class StockQuoteFields extends Nature {

    /**
     * Passes the protocol number 5056 and the LINUX server kind to Nature; subclass a runs this
     * when its static set-up registers an instance.
     */
    public StockQuoteFields() {
        super(5056, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    /**
     * CODE and STOCK_NUM are the same object as STOCK_CODE; like every alias here, each must stay
     * below its target, since naming a static field by its simple name before its declaration is
     * an illegal forward reference.
     */
    public static final SocketField<String, String> CODE = STOCK_CODE;
    public static final SocketField<String, String> STOCK_NUM = STOCK_CODE;
    /**
     * A separate instance from NatureFields.PUSH_TYPE built from the same key and enum, so the two
     * are not the same object.
     */
    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    /**
     * The wanted fields are given as an array of SocketField objects, with String[] as the
     * declared second type.
     */
    public static final SocketField<SocketField[], String[]> FIELD_LIST = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = FIELD_LIST;
    /**
     * The six names below all refer to this one GROUP field, so RESULT_LIST, BASIC_INFO and the
     * rest read the same single bundle, typed as DataBundle and not as a list.
     */
    public static final SocketField<DataBundle, Map<String, Object>> RESPONSE_FIELDS = new SocketField<>("GROUP", DataBundle.class);
    public static final SocketField<DataBundle, Map<String, Object>> FLAG_GROUP = RESPONSE_FIELDS;
    public static final SocketField<DataBundle, Map<String, Object>> RESPONSE_BODY = RESPONSE_FIELDS;
    public static final SocketField<DataBundle, Map<String, Object>> RESPONSE_DATA = RESPONSE_FIELDS;
    public static final SocketField<DataBundle, Map<String, Object>> RESULT_DATA = RESPONSE_FIELDS;
    public static final SocketField<DataBundle, Map<String, Object>> RESULT_LIST = RESPONSE_FIELDS;
    public static final SocketField<DataBundle, Map<String, Object>> BASIC_INFO = RESPONSE_FIELDS;
    public static final SocketField<Integer, Integer> PRE_CLOSE = new SocketField<>("PRE_CLOSE", Integer.class);
    public static final SocketField<Integer, Integer> PRE_CLOSE_PRICE = PRE_CLOSE;
    public static final SocketField<Integer, Integer> PRE_SETTLE = new SocketField<>("PRE_SETTLE", Integer.class);
    public static final SocketField<Short, Short> PRICE_DECIMAL = new SocketField<>("DECIMAL", Short.class);
    public static final SocketField<Short, Short> PRICE_DECIMALS = PRICE_DECIMAL;
    public static final SocketField<Integer, Integer> CURRENT_PRICE = new SocketField<>("PRICE", Integer.class);
    public static final SocketField<Integer, Integer> LAST_PRICE_FIELD = CURRENT_PRICE;
    public static final SocketField<Integer, Integer> CHANGE_FIELD = new SocketField<>("CHANGE", Integer.class);
    public static final SocketField<Integer, Integer> OPEN_PRICE = new SocketField<>("OPEN", Integer.class);
    /**
     * Another instance with the same key and type as OPEN_PRICE, not an alias of it, so a
     * reference comparison tells the two apart.
     */
    public static final SocketField<Integer, Integer> TODAY_OR_NOW_OPEN_PRICE = new SocketField<>("OPEN", Integer.class);
    public static final SocketField<Integer, Integer> HIGH_PRICE = new SocketField<>("HIGH", Integer.class);
    public static final SocketField<Integer, Integer> LOW_PRICE = new SocketField<>("LOW", Integer.class);
    public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
    public static final SocketField<Long, Long> AMOUNT = new SocketField<>("AMOUNT", Long.class);
    public static final SocketField<Integer, Integer> WEI_BI = new SocketField<>("WEI_BI", Integer.class);
    public static final SocketField<Integer, Integer> UP_COUNT = new SocketField<>("UP_COUNT", Integer.class);
    public static final SocketField<Integer, Integer> DOWN_COUNT = new SocketField<>("DOWN_COUNT", Integer.class);
    public static final SocketField<Integer, Integer> FLAT_COUNT = new SocketField<>("FLAT_COUNT", Integer.class);
    public static final SocketField<Integer, Integer> START_INDEX = new SocketField<>("START_INDEX", Integer.class);
    public static final SocketField<Integer, Integer> TOTAL_COUNT = new SocketField<>("TOTAL_COUNT", Integer.class);
    /**
     * TRADE_TIME is a nested bundle, while the three Integer time fields below have keys of their
     * own.
     */
    public static final SocketField<DataBundle, Map<String, Object>> TRADE_TIME = new SocketField<>("TRADE_TIME", DataBundle.class);
    public static final SocketField<Integer, Integer> AXIS_START_TIME = new SocketField<>("AXIS_START", Integer.class);
    public static final SocketField<Integer, Integer> TRADE_START_TIME = new SocketField<>("TRADE_START", Integer.class);
    public static final SocketField<Integer, Integer> TRADE_END_TIME = new SocketField<>("TRADE_END", Integer.class);
    /**
     * These flags pair with the p5056 enums, whose constants cover only the codes 0 and 1, 1 and
     * 2, or 1 to 4; a code outside these has no constant.
     */
    public static final SocketField<HuGuTongFlag, Short> HU_GU_FLAG = new SocketField<>("HGT_FLAG", HuGuTongFlag.class);
    public static final SocketField<ShenGuTongFlag, Short> SHEN_GU_FLAG = new SocketField<>("SGT_FLAG", ShenGuTongFlag.class);
    public static final SocketField<RongZiRongQuanFlag, Short> RZRQ_FLAG = new SocketField<>("MARGIN_FLAG", RongZiRongQuanFlag.class);
    public static final SocketField<SanBanLayerType, Short> SANBAN_LAYER = new SocketField<>("SANBAN_LAYER", SanBanLayerType.class);
    public static final SocketField<SanBanTradeType, Short> SANBAN_TRADE_TYPE = new SocketField<>("SANBAN_TRADE_TYPE", SanBanTradeType.class);
    /**
     * BUY_SELL_LEVELS is the same bundle field, while the prices and volumes below are separate
     * long arrays under keys of their own.
     */
    public static final SocketField<DataBundle, Map<String, Object>> BUY_SELL = new SocketField<>("BUY_SELL", DataBundle.class);
    public static final SocketField<DataBundle, Map<String, Object>> BUY_SELL_LEVELS = BUY_SELL;
    public static final SocketField<long[], long[]> BUY_SELL_PRICES = new SocketField<>("BUY_SELL_PRICES", long[].class);
    public static final SocketField<long[], long[]> BUY_SELL_VOLUMES = new SocketField<>("BUY_SELL_VOLUMES", long[].class);
}
