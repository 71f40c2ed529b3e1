package com.elveza.android.advertisement.bean.net;

/** Ad request arguments that also name the cache entry of their answer. */
public interface CacheKeyProvider {
    String getCacheKey();
}
