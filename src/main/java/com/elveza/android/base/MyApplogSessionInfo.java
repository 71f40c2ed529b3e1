/*
 * Wraps an optional user-info object and turns it into the JSON sent with a session report.
 */
package com.elveza.android.base;

import com.elveza.android.logevent.bean.EMLogeventUserInfo;

import org.json.JSONObject;

/**
 * The user information that goes with a session report.
 */
public class MyApplogSessionInfo {

    private final EMLogeventUserInfo userInfo;

    public MyApplogSessionInfo(EMLogeventUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public EMLogeventUserInfo getUserInfo() {
        return userInfo;
    }

    public JSONObject toJson() {
        // A null user info gives an empty JSON object rather than null.
        return userInfo == null ? new JSONObject() : userInfo.toJson();
    }
}
