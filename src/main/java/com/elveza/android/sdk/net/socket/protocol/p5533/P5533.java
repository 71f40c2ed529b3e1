package com.elveza.android.sdk.net.socket.protocol.p5533;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5506.P5506;
import com.elveza.android.sdk.net.socket.protocol.p5533.dto.StockUsedNameDto;

import java.util.ArrayList;
import java.util.List;

/**
 * P5533: the changes of the table of stocks' former names after a given increment id, as P5506
 * does for the code table; its rows add PRIMARY_ID and NAME_TYPE.
 */
public class P5533 extends Nature {

    public P5533() {
        super(5533, ServerType.LINUX);
    }

    public static final SocketField<Long, Long> PRIMARY_ID = new SocketField<>("PRIMARY_ID", Long.class);
    public static final SocketField<Integer, Integer> NAME_TYPE = new SocketField<>("NAME_TYPE", Integer.class);

    /** The changes of a reply, in the order sent; empty when there are none. */
    public static List<StockUsedNameDto> toDtos(DataBundle response) {
        List<StockUsedNameDto> result = new ArrayList<>();
        List<DataBundle> list = response == null ? null : response.get(P5506.LIST);
        if (list != null) {
            for (DataBundle row : list) {
                StockUsedNameDto dto = new StockUsedNameDto();
                dto.actionType = row.get(P5506.ACTION);
                Long id = row.get(P5506.INCREMENT_ID);
                dto.incrementId = id == null ? 0 : id;
                Long primaryId = row.get(PRIMARY_ID);
                dto.primaryId = primaryId == null ? 0 : primaryId;
                dto.code = row.get(P5506.CODE);
                dto.name = row.get(P5506.NAME);
                dto.pinyin = row.get(P5506.PINYIN);
                Integer market = row.get(P5506.MARKET);
                dto.market = market == null ? -1 : market;
                Integer nameType = row.get(NAME_TYPE);
                dto.nameType = nameType == null ? 0 : nameType;
                result.add(dto);
            }
        }
        return result;
    }
}
