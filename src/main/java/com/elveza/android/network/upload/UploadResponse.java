package com.elveza.android.network.upload;

import org.json.JSONObject;

/** The answer to a picture upload: code 1 and the picture's address, or the reason it failed. */
public class UploadResponse {

    private int code;
    private String url;
    private String message;

    /** The answer in the text, or null when it is none. */
    public static UploadResponse parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            UploadResponse response = new UploadResponse();
            response.code = json.optInt("rc");
            response.url = json.optString("url");
            response.message = json.optString("me");
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }
}
