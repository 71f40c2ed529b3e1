package com.elveza.android.sdk.net.socket.job;

import com.elveza.android.data.ContextKey;
import com.elveza.android.data.DataBundle;

/** The keys under which a socket job's result bundle holds its request and reply body. */
public final class JobKeys {

    private JobKeys() {
    }

    /** Changes a loop's request before each time it is sent. */
    public interface Modifier {
        void modify(DataBundle params);
    }

    /** The request that was sent. */
    public static final ContextKey<DataBundle> REQUEST = new ContextKey<>("$request");
    /** The reply's fields. */
    public static final ContextKey<DataBundle> RESPONSE_BODY = new ContextKey<>("$reply");
}
