package com.elveza.android.gubainfo.manager;

import android.os.Bundle;

import com.elveza.android.gubainfo.network.bean.ReplyComment;
import com.elveza.android.gubainfo.network.bean.WriteRespData;
import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.Map;

/**
 * Replies to a forum item by its type and id (a post, or another kind of thread), or to a reply
 * in it (replyId); with refer the reply is also posted to the replier's own list. The bundle adds
 * the reply made ("mReplyData").
 */
public class GubaReplyCommonManager extends BaseWriteManager {

    private final int type;
    private final String id;
    private final int source;
    private final String replyId;
    private final String text;
    private final boolean refer;

    private GubaReplyCommonManager(int type, String id, int source, String replyId, String text, boolean refer) {
        this.type = type;
        this.id = id;
        this.source = source;
        this.replyId = replyId;
        this.text = text;
        this.refer = refer;
    }

    public static GubaReplyCommonManager getInatance(int type, String id, int source, String replyId, String text, boolean refer) {
        return new GubaReplyCommonManager(type, id, source, replyId, text, refer);
    }

    @Override
    protected String path() {
        return "/reply/add";
    }

    @Override
    protected Map<String, Object> params() {
        return GubaRequestManager.writeParams("postid", id, "type", type, "source", source, "replyid", replyId,
                "text", text, "refer", refer ? 1 : 0);
    }

    @Override
    protected void putResult(Bundle bundle, WriteRespData resp) {
        bundle.putSerializable("mReplyData", ReplyComment.from(resp));
    }
}
