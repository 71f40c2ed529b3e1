package com.elveza.android.gubainfo.network.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The answer to a write (post, reply, like, vote, follow, report, black list): rc 1 is success,
 * me the server's message, and what the write made under "re" (the new post's or reply's id).
 */
public class WriteRespData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int rc;
    private String me;
    private String data;

    /** The answer in the text, or null when it is no such JSON. */
    public static WriteRespData parseData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            WriteRespData resp = new WriteRespData();
            resp.rc = object.optInt("rc");
            resp.me = object.optString("me");
            JSONObject re = object.optJSONObject("re");
            resp.data = re == null ? null : re.toString();
            return resp;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    public int getRc() {
        return rc;
    }

    public boolean isSuccess() {
        return rc == 1;
    }

    public String getMe() {
        return me;
    }

    /** What the write made, or null. */
    public JSONObject getData() {
        try {
            return data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The id of the post or reply that the write made, or "". */
    public String getPost_id() {
        JSONObject re = getData();
        return re == null ? "" : re.optString("post_id", re.optString("reply_id"));
    }
}
