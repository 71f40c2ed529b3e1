/*
 * Packs a report's post id, reply id, text and reason into one array and gives BaseWriteManager
 * the path and fields to post. The factory sets the array order that params reads back by index.
 */
package com.elveza.android.gubainfo.manager;

import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.Map;

/** Reports a user for a reason type (1 to 3), with the texts the report carries. */
public class GubaReportManager extends BaseWriteManager {

    private final String userId;
    /**
     * The order is fixed as postId, replyId, text, reason, and params reads indexes 0 to 3; each
     * value is passed on as the factory got it, null included.
     */
    private final String[] texts;
    private final int type;

    private GubaReportManager(String userId, String[] texts, int type) {
        this.userId = userId;
        this.texts = texts;
        this.type = type;
    }

    public static GubaReportManager getInstanceReport(String userId, String postId, String replyId, String text,
                                                      String reason, int type) {
        return new GubaReportManager(userId, new String[]{postId, replyId, text, reason}, type);
    }

    @Override
    protected String path() {
        return "/user/report";
    }

    @Override
    protected Map<String, Object> params() {
        return GubaRequestManager.writeParams("reportuid", userId, "postid", texts[0], "replyid", texts[1],
                "text", texts[2], "reason", texts[3], "rptype", type);
    }
}
