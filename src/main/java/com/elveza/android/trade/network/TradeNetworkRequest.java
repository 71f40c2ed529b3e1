package com.elveza.android.trade.network;

import com.elveza.android.trade.model.ResponseInterceptor;
import com.elveza.android.trade.model.TradeRequest;

/**
 * A trade packet on its way to the trade server, with how it is to be sent. Its reply is matched
 * to it by the listener it was sent with.
 */
public class TradeNetworkRequest implements ResponseInterceptor {

    private final TradeRequest request;
    private final int retryCount;
    private String url;
    /** Whether the screen waits (shows progress) for this reply. */
    private final boolean blocking;
    private boolean immediate;
    private byte[] desKey;

    public TradeNetworkRequest(TradeRequest request, int retryCount, String url) {
        this(request, retryCount, url, false);
    }

    public TradeNetworkRequest(TradeRequest request, int retryCount, String url, boolean blocking) {
        this(request, retryCount, url, blocking, false, false, null);
    }

    public TradeNetworkRequest(TradeRequest request, int retryCount, String url, boolean blocking,
                               boolean encrypted, boolean cached, Object tag) {
        this.request = request;
        this.retryCount = retryCount;
        this.url = url;
        this.blocking = blocking;
    }

    public TradeRequest getTradeRequest() {
        return request;
    }

    public int getMsgType() {
        return request == null ? 0 : request.getType();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isBlocking() {
        return blocking;
    }

    /** Sent ahead of the queued requests, as the key exchange is. */
    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public void setDesKey(byte[] desKey) {
        this.desKey = desKey;
    }

    public byte[] getDesKey() {
        return desKey;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
