package com.elveza.service.hk.trade.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of an HK quick-login request, as the HK trade server takes them (JSON).
 */
public class QuickLoginUnlockRequest {

    private final JSONObject fields = new JSONObject();

    public QuickLoginUnlockRequest(String userId, String deviceId, String quKey, String reserved) {
        try {
            fields.put("userId", userId);
            fields.put("deviceId", deviceId);
            fields.put("quKey", quKey);
            fields.put("reserved", reserved);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJson() {
        return fields;
    }
}
