package com.elveza.android.gubainfo.manager;

import android.os.Bundle;

import com.elveza.android.gubainfo.network.bean.ReplyComment;
import com.elveza.android.gubainfo.network.bean.WriteRespData;
import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.Map;

/**
 * Replies to a post (tid), or to a reply in it (hid), or to a news article (news id and type,
 * whose comments are a post of the forum); with refer the reply is also posted to the replier's
 * own list. The bundle adds the reply made ("mReplyData").
 */
public class GubaReplyManager extends BaseWriteManager {

    private final String newsId;
    private final String newsType;
    private final String postId;
    private final String replyId;
    private final String text;
    private final boolean refer;

    private GubaReplyManager(String newsId, String newsType, String postId, String replyId, String text, boolean refer) {
        this.newsId = newsId;
        this.newsType = newsType;
        this.postId = postId;
        this.replyId = replyId;
        this.text = text;
        this.refer = refer;
    }

    public static GubaReplyManager getInatance(String newsId, String newsType, String postId, String replyId, String text,
                                               boolean refer) {
        return new GubaReplyManager(newsId, newsType, postId, replyId, text, refer);
    }

    @Override
    protected String path() {
        return "/reply/add";
    }

    @Override
    protected Map<String, Object> params() {
        return GubaRequestManager.writeParams("postid", postId, "newsid", newsId, "newstype", newsType, "replyid", replyId,
                "text", text, "refer", refer ? 1 : 0);
    }

    @Override
    protected void putResult(Bundle bundle, WriteRespData resp) {
        bundle.putSerializable("mReplyData", ReplyComment.from(resp));
    }
}
