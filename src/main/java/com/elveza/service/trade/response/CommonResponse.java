package com.elveza.service.trade.response;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.util.log.Logger;

import java.util.List;

/**
 * A reply read as its common header (session, message, status) and, when the status is success,
 * the body its subclass reads in {@link #readBody}. A reply cut short keeps what was read before
 * the cut. Read as it is, the class serves the replies whose rows no screen reads.
 * <p>
 * Subclasses build with the no-argument constructor and call {@link #parse} in their own, so their
 * field initialisers have run before the body is read.
 */
public class CommonResponse extends TradeResponse {

    /** Reads one row of a counted list. */
    public interface RowReader<T> {
        T read(TradeDataReader dr);
    }

    protected CommonResponse() {
    }

    public CommonResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    public final void parseResponse(TradeDataReader dr) {
        parseCommon(dr);
        if (!isSuccess()) {
            return;
        }
        try {
            readBody(dr);
        } catch (IllegalStateException e) {
            Logger.log(getClass().getSimpleName(), "reply cut short: " + e.getMessage());
        }
    }

    /** Reads what follows the common header of a successful reply; nothing here. */
    protected void readBody(TradeDataReader dr) {
    }

    /** Reads a count (int) and that many rows into {@code into}. */
    protected static <T> void readRows(TradeDataReader dr, List<T> into, RowReader<T> row) {
        int count = dr.readInt();
        for (int i = 0; i < count; i++) {
            into.add(row.read(dr));
        }
    }
}
