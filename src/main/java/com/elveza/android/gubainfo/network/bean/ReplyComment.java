package com.elveza.android.gubainfo.network.bean;

import org.json.JSONObject;

import java.io.Serializable;

/** A reply just written: its id and the reply as the post's reply list shows it. */
public class ReplyComment implements Serializable {

    private static final long serialVersionUID = 1L;

    public String replyId;
    public Reply reply;

    /** A reply of a post's list. */
    public static class Reply implements Serializable {

        private static final long serialVersionUID = 1L;

        public String reply_id;
        public String reply_text;
        public String reply_time;
        public String reply_like_count;
        public UserInfo reply_user;
        public boolean fake;
    }

    /** The reply made by a write, from its answer ("re"), or null when the write made none. */
    public static ReplyComment from(WriteRespData resp) {
        JSONObject re = resp == null ? null : resp.getData();
        if (re == null) {
            return null;
        }
        ReplyComment comment = new ReplyComment();
        comment.replyId = re.optString("reply_id");
        comment.reply = com.elveza.android.util.JsonUtil.fromJson(re.toString(), Reply.class);
        return comment;
    }
}
