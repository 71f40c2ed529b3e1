package com.elveza.android.sdk.net.socket.protocol.common;

import com.elveza.android.data.ContextKey;
import com.elveza.android.sdk.net.socket.protocol.common.response.ProtocolResponse;

/** The keys that every reply bundle holds besides its protocol's fields. */
public final class ResponseFieldKeys {

    private ResponseFieldKeys() {
    }

    /** The reply's header. */
    public static final ContextKey<ProtocolResponse> RESPONSE = new ContextKey<>("$response");
    public static final ContextKey<ProtocolResponse> PROTOCOL_RESPONSE = RESPONSE;
    public static final ContextKey<ProtocolResponse> HEADER = RESPONSE;
    public static final ContextKey<ProtocolResponse> RESPONSE_TYPE = RESPONSE;
    public static final ContextKey<ProtocolResponse> STATUS = RESPONSE;
    public static final ContextKey<ProtocolResponse> SUCCESS = RESPONSE;
    public static final ContextKey<ProtocolResponse> quoteRight = RESPONSE;

    /** The reply's body as it came, for the caches that keep it. */
    public static final ContextKey<byte[]> INDEX_CACHE = new ContextKey<>("$body");
    public static final ContextKey<byte[]> INDEX_LIST = INDEX_CACHE;
    public static final ContextKey<byte[]> HS_INDEX_DATA = INDEX_CACHE;
}
