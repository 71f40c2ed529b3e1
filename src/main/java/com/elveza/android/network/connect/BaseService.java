package com.elveza.android.network.connect;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's HTTP services: the query parameter maps their requests start from.
 */
public class BaseService {

    protected static HashMap<String, Object> createParams() {
        return new HashMap<>();
    }

    /** Puts the value, unless it is null (a request's query map takes no nulls). */
    protected static void putParam(Map<String, Object> params, String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
