package com.elveza.android.gubainfo.network.bean;

import com.elveza.android.util.JsonUtil;

import java.io.Serializable;

/** The answer to a write (post, reply, like, follow, report, black list): rc 1 is success. */
public class WriteRespData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int rc;
    private String me;
    private String post_id;

    public static WriteRespData parseData(String json) {
        try {
            return JsonUtil.fromJson(json, WriteRespData.class);
        } catch (RuntimeException e) {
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

    public String getPost_id() {
        return post_id;
    }
}
