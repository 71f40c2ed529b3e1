package com.elveza.sdk.home;

import com.elveza.sdk.home.bean.BaseFlowItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** Reads the items of a recommended-flow reply ({"code":0,"data":[items]}). */
public class FlowResponseParser {

    private static final FlowResponseParser instance = new FlowResponseParser();

    public static FlowResponseParser getInstance() {
        return instance;
    }

    /** The reply's items; none when the body is empty, not JSON or carries no data list. */
    public List<BaseFlowItem> parse(String body) {
        try {
            JsonElement root = JsonParser.parseString(body);
            if (root.isJsonObject()) {
                JsonObject object = root.getAsJsonObject();
                if (object.has("data") && object.get("data").isJsonArray()) {
                    return new Gson().fromJson(object.get("data"), new TypeToken<List<BaseFlowItem>>() {
                    }.getType());
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
