/*
 * Declares the fields of protocol 5506 on a Linux server and turns a reply into StockDataDto
 * objects. The caller reads MAX_INCREMENT_ID from the reply itself, since toDtos does not touch
 * it. toDtos walks LIST and copies each row's ACTION, INCREMENT_ID, CODE, NAME, PINYIN, MARKET and
 * TYPE into a new DTO.
 */
package com.elveza.android.sdk.net.socket.protocol.p5506;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5506.dto.ActionType;
import com.elveza.android.sdk.net.socket.protocol.p5506.dto.StockDataDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * P5506: the changes of the stock code table after a given increment id, at most COUNT of them
 * (0 asks only for the newest increment id), and the newest increment id.
 */
public class P5506 extends Nature {

    public P5506() {
        super(5506, ServerType.LINUX);
    }

    public static final SocketField<Long, Long> INCREMENT_ID = new SocketField<>("INCREMENT_ID", Long.class);
    public static final SocketField<Integer, Integer> COUNT = new SocketField<>("COUNT", Integer.class);
    public static final SocketField<Long, Long> MAX_INCREMENT_ID = new SocketField<>("MAX_INCREMENT_ID", Long.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<ActionType, Short> ACTION = new SocketField<>("ACTION", ActionType.class);
    public static final SocketField<String, String> CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<String, String> NAME = new SocketField<>("NAME", String.class);
    public static final SocketField<String, String> PINYIN = new SocketField<>("PINYIN", String.class);
    public static final SocketField<Integer, Integer> MARKET = new SocketField<>("MARKET", Integer.class);
    public static final SocketField<Integer, Integer> TYPE = new SocketField<>("TYPE", Integer.class);

    /** The changes of a reply, in the order sent; empty when there are none. */
    public static List<StockDataDto> toDtos(DataBundle response) {
        List<StockDataDto> result = new ArrayList<>();
        // A null response and a reply without LIST both leave result empty, so the method never
        // returns null.
        List<DataBundle> list = response == null ? null : response.get(LIST);
        if (list != null) {
            for (DataBundle row : list) {
                StockDataDto dto = new StockDataDto();
                // actionType, code, name and pinyin are copied as read and stay null when a row
                // lacks them.
                dto.actionType = row.get(ACTION);
                Long id = row.get(INCREMENT_ID);
                // Missing numbers get fixed defaults because the DTO fields are primitives and
                // unboxing null would throw. incrementId and type become 0, and market becomes -1.
                // A row with neither MARKET nor TYPE thus yields market -1 and type 0.
                dto.incrementId = id == null ? 0 : id;
                dto.code = row.get(CODE);
                dto.name = row.get(NAME);
                dto.pinyin = row.get(PINYIN);
                Integer market = row.get(MARKET);
                dto.market = market == null ? -1 : market;
                Integer type = row.get(TYPE);
                dto.type = type == null ? 0 : type;
                result.add(dto);
            }
        }
        return result;
    }
}
