/*
 * Holds the per-user Q&A counts that DZ hands out through getDzData; with no setters or
 * constructor, its fields change only through deserialization.
 */
package com.elveza.service.guba.bean.qa;

import java.io.Serializable;

/** A user's Q&A record: questions asked, answers given, best answers and likes received. */
public class DZData implements Serializable {

    /**
     * Kept fixed so that stored serialized copies stay readable after the class is rebuilt;
     * changing it makes them fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private int questionCount;
    private int answerCount;
    private int bestCount;
    private int likeCount;

    public String getUserId() {
        return userId;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getBestCount() {
        return bestCount;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
