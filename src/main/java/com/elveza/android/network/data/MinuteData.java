package com.elveza.android.network.data;

/**
 * A stock's minutes as the quote server sends them: one row a minute of time (HHmm), price and
 * average price (integers of the stock's decimals) and volume; and the sequence of the last row,
 * which the next request asks after.
 */
public class MinuteData implements java.io.Serializable {

    private final long[][] rows;
    private final long lastSeq;

    public MinuteData(long[][] rows, long lastSeq) {
        this.rows = rows == null ? new long[0][] : rows;
        this.lastSeq = lastSeq;
    }

    public long[][] getRows() {
        return rows;
    }

    public long getLastSeq() {
        return lastSeq;
    }
}
