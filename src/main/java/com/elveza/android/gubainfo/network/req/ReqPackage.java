package com.elveza.android.gubainfo.network.req;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits a request URL as the list fragments write it ("address?name=value&...") into the address
 * and its parameters, which the request manager sends.
 */
public class ReqPackage {

    /** The address: the URL without its query. */
    public static String getEndUrl(String url) {
        int q = url == null ? -1 : url.indexOf('?');
        return q < 0 ? url : url.substring(0, q);
    }

    /** The query's parameters, decoded, in their order; empty when there is no query. */
    public static Map<String, Object> getParams(String url) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        int q = url == null ? -1 : url.indexOf('?');
        if (q < 0) {
            return params;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(name, eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
        }
        return params;
    }
}
