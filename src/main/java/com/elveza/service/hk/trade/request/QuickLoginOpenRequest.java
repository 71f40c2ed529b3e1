package com.elveza.service.hk.trade.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of an HK quick-login request, as the HK trade server takes them (JSON).
 */
public class QuickLoginOpenRequest {

    private final JSONObject fields = new JSONObject();

    public QuickLoginOpenRequest(String userId, String openFlag, String timeout, String password, String deviceId) {
        try {
            fields.put("userId", userId);
            fields.put("openFlag", openFlag);
            fields.put("timeout", timeout);
            fields.put("password", password);
            fields.put("deviceId", deviceId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJson() {
        return fields;
    }
}
