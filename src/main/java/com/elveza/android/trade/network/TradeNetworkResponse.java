package com.elveza.android.trade.network;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.model.TradeResponse;

/**
 * A reply frame from the trade server: a header (message id, payload size) and the payload,
 * which the response classes read in order (function id, body length, body). Several of them
 * may read the same reply: a payload read to its end is read again from its start.
 */
public class TradeNetworkResponse extends TradeResponse {

    /** The frame header. */
    public static class Header {
        private final short mMsgId;
        private final int mPkgSize;

        public Header(short msgId, int pkgSize) {
            this.mMsgId = msgId;
            this.mPkgSize = pkgSize;
        }

        public short getmMsgId() {
            return mMsgId;
        }

        public int getmPkgSize() {
            return mPkgSize;
        }
    }

    private final Header header;
    private final byte[] bytes;
    private TradeDataReader payload;
    private final TradeNetworkRequest request;

    /** Reads a frame: short message id, int payload size, the payload. */
    public TradeNetworkResponse(byte[] frame, TradeNetworkRequest request) {
        TradeDataReader reader = new TradeDataReader(frame);
        short msgId = reader.readShort();
        int size = reader.readInt();
        this.header = new Header(msgId, size);
        this.bytes = reader.readBytes(size);
        this.payload = new TradeDataReader(bytes);
        this.request = request;
    }

    /** The same as {@link #getHeader}, as the credit revoke panel says it. */
    public Header getBody() {
        return getHeader();
    }

    public Header getHeader() {
        return header;
    }

    public Header getHead() {
        return header;
    }

    public Header getPackage() {
        return header;
    }

    public Header getPacket() {
        return header;
    }

    public Header getRequest() {
        return header;
    }

    public int getMsgId() {
        return header.getmMsgId();
    }

    public int getMsgType() {
        return request != null && request.getMsgType() != 0 ? request.getMsgType() : header.getmMsgId();
    }

    /** The request this is the reply to. */
    public TradeNetworkRequest getNetworkRequest() {
        return request;
    }

    /** The payload to read from: once it has been read to its end, the next read starts it again. */
    private TradeDataReader payload() {
        if (payload.available() == 0 && bytes.length > 0) {
            payload = new TradeDataReader(bytes);
        }
        return payload;
    }

    public short readShort() {
        return payload().readShort();
    }

    public int readInt() {
        return payload().readInt();
    }

    public int read() {
        return payload().read();
    }

    public byte[] readBytes(int length) {
        return payload().readBytes(length);
    }
}
