package com.elveza.android.gubainfo.network.resp;

import com.elveza.android.gubainfo.network.bean.BaseDTO;

import org.json.JSONException;
import org.json.JSONObject;

/** What the discover page's answers share: rc (as the code) and me (as the hint). */
final class RespBase {

    private RespBase() {
    }

    static JSONObject parse(String json) {
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    static BaseDTO dto(JSONObject object) {
        BaseDTO dto = new BaseDTO();
        dto.code = String.valueOf(object.optInt("rc"));
        dto.resultHint = object.optString("me");
        return dto;
    }
}
