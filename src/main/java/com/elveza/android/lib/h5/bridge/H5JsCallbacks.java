package com.elveza.android.lib.h5.bridge;

import android.text.TextUtils;

import com.elveza.android.lib.h5.listener.H5RequestHandler;
import com.elveza.android.lib.h5.listener.H5ShareListener;
import com.elveza.android.lib.h5.listener.H5UploadListener;
import com.elveza.android.lib.h5.view.H5View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Between a page's asks and the app's answers: the app's share, upload and request handlers,
 * and the page's functions that get the results (each called with one JSON object).
 */
public class H5JsCallbacks {

    private final H5View view;
    private H5ShareListener shareListener;
    private H5UploadListener uploadListener;
    private H5RequestHandler requestHandler;
    private String shareCallbackName;
    private String uploadCallbackName;

    public H5JsCallbacks(H5View view) {
        this.view = view;
    }

    public void setShareListener(H5ShareListener listener) {
        shareListener = listener;
    }

    public H5ShareListener getShareListener() {
        return shareListener;
    }

    public void setUploadListener(H5UploadListener listener) {
        uploadListener = listener;
    }

    public H5UploadListener getUploadListener() {
        return uploadListener;
    }

    public void setRequestHandler(H5RequestHandler handler) {
        requestHandler = handler;
    }

    public H5RequestHandler getRequestHandler() {
        return requestHandler;
    }

    /** The page's function that gets the result of its share or WeChat sign-in. */
    public void setShareCallbackName(String name) {
        shareCallbackName = name;
    }

    /** The page's function that gets the result of its upload. */
    public void setUploadCallbackName(String name) {
        uploadCallbackName = name;
    }

    /** 0 shared, 1 failed or cancelled, 2 the app for it is not installed. */
    public void onShareResult(int result) {
        call(shareCallbackName, json("result", result));
    }

    /** The WeChat sign-in's result (0 signed in, -1 not) with its tokens. */
    public void onShareResultWithData(int result, String accessToken, String openid, String refreshToken, String userid) {
        JSONObject answer = json("result", result);
        try {
            answer.put("access_token", accessToken).put("openid", openid).put("refresh_token", refreshToken)
                    .put("unionid", userid);
        } catch (JSONException e) {
            // plain values
        }
        call(shareCallbackName, answer);
    }

    public void onHttpResult(boolean success, String body, String callbackName) {
        JSONObject answer = json("success", success);
        try {
            answer.put("data", body == null ? "" : body);
        } catch (JSONException e) {
            // plain values
        }
        call(callbackName, answer);
    }

    public void onUploadSuccess(String body) {
        JSONObject answer = json("success", true);
        try {
            answer.put("data", body == null ? "" : body);
        } catch (JSONException e) {
            // plain values
        }
        call(uploadCallbackName, answer);
    }

    public void onUploadFail(String message) {
        JSONObject answer = json("success", false);
        try {
            answer.put("message", message);
        } catch (JSONException e) {
            // plain values
        }
        call(uploadCallbackName, answer);
    }

    private static JSONObject json(String key, Object value) {
        JSONObject o = new JSONObject();
        try {
            o.put(key, value);
        } catch (JSONException e) {
            // plain values
        }
        return o;
    }

    private void call(String function, JSONObject answer) {
        if (!TextUtils.isEmpty(function) && view != null) {
            view.callJs(function + "(" + answer + ")");
        }
    }
}
