package com.elveza.android.network.connect;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's HTTP APIs: the query parameter map their requests start from.
 */
public class BaseApi {

    protected static Map<String, Object> getBaseParams() {
        return new HashMap<>();
    }
}
