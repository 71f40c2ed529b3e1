package com.elveza.android.logevent.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How long the app took from the splash screen to going on, for the given user.
 */
public class EmAppBootEventInfo {

    private final String uid;
    private long spendTime;

    public EmAppBootEventInfo(String uid) {
        this.uid = uid;
    }

    public void setSpendTime(long spendTime) {
        this.spendTime = spendTime;
    }

    public long getSpendTime() {
        return spendTime;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid).put("spendTime", spendTime);
        } catch (JSONException e) {
            // values are plain
        }
        return json;
    }
}
