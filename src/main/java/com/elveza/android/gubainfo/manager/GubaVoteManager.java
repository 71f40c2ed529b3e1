/*
 * Gives BaseWriteManager a vote on one post; sending, parsing and the handler message come from
 * the base class.
 */
package com.elveza.android.gubainfo.manager;

import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.Map;

/** Votes in a post's poll for the chosen items (ids joined by commas). */
public class GubaVoteManager extends BaseWriteManager {

    private final String postId;
    /**
     * Passed to writeParams as given, with no joining or checking of the ids here.
     */
    private final String items;

    private GubaVoteManager(String postId, String items) {
        this.postId = postId;
        this.items = items;
    }

    public static GubaVoteManager getInatance(String postId, String items) {
        return new GubaVoteManager(postId, items);
    }

    @Override
    protected String path() {
        return "/article/vote";
    }

    @Override
    protected Map<String, Object> params() {
        return GubaRequestManager.writeParams("postid", postId, "items", items);
    }
}
