package com.elveza.android.trade.model;

/**
 * A request that is waiting for its reply; listeners decide by it whether a reply is theirs.
 */
public interface ResponseInterceptor {
    String getUrl();
}
