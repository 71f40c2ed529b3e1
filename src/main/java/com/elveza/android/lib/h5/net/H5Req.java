/*
 * Reads a page's JSON request once, in the constructor, into final fields, and hands the parts out
 * unchanged through the IH5Req getters.
 */
package com.elveza.android.lib.h5.net;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A page's request, read from the JSON it sends: {"url", "method" ("get"/"post"), "headers"
 * (object), "body" (text), "callbackname"}.
 */
public class H5Req implements IH5Req {

    private final String url;
    private final ReqMethod method;
    private final Hashtable<String, String> headers = new Hashtable<>();
    private final byte[] body;
    private final String callbackName;

    public H5Req(JSONObject json) {
        // optString gives an empty string when "url" is missing, so the URL is never null.
        url = json.optString("url");
        // Any method other than "post" (in any case) becomes GET, including a missing or misspelt
        // one.
        method = "post".equalsIgnoreCase(json.optString("method")) ? ReqMethod.POST : ReqMethod.GET;
        JSONObject h = json.optJSONObject("headers");
        if (h != null) {
            for (Iterator<String> keys = h.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each header value is read as text, so a number or boolean arrives in its string
                // form.
                headers.put(key, h.optString(key));
            }
        }
        // A missing body becomes an empty byte array rather than null; the text is sent as UTF-8
        // bytes.
        String text = json.optString("body", "");
        body = text.getBytes(StandardCharsets.UTF_8);
        callbackName = json.optString("callbackname");
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public ReqMethod getMethod() {
        return method;
    }

    @Override
    public Hashtable getHeaders() {
        // Returns the field itself, so changes made by the caller show in this request.
        return headers;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public String getCallbackName() {
        return callbackName;
    }
}
