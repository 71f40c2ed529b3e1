/*
 * One row of QAHotList's data, pairing a question's fields (those prefixed q, its bounty money,
 * answer count and asker) with one answer's fields (those prefixed a, its answerer and like
 * count).
 */
package com.elveza.service.guba.bean.qa;

import java.io.Serializable;

/** A question with its latest (or best) answer, as the Q&A lists show one. */
public class HotList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String qId;
    private String qContent;
    /**
     * An int, so a row whose money was never set reads 0 rather than null.
     */
    private int money;
    private int answerCount;
    private String askerId;
    private String askerName;
    private String aId;
    private String aContent;
    private String answererId;
    private String answererName;
    private int likeCount;
    /**
     * Kept as the server's text; nothing in this class parses or formats it.
     */
    private String time;

    public String getQId() {
        return qId;
    }

    public String getQContent() {
        return qContent;
    }

    public int getMoney() {
        return money;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public String getAskerId() {
        return askerId;
    }

    public String getAskerName() {
        return askerName;
    }

    public String getAId() {
        return aId;
    }

    public String getAContent() {
        return aContent;
    }

    public String getAnswererId() {
        return answererId;
    }

    public String getAnswererName() {
        return answererName;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getTime() {
        return time;
    }
}
