/*
 * One entry of MyQuestionList's data; unlike QuestionListV2 it carries the question's state and
 * time but no asker name.
 */
package com.elveza.service.guba.bean.qa.V2;

import java.io.Serializable;

/** A question that a user asked: its text, bounty, state and how many answered. */
public class QuestionUserV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String qId;
    private String qContent;
    private int money;
    private int answerCount;
    /**
     * Kept as the server's string; nothing in this class maps it to fixed values.
     */
    private String state;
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

    public String getState() {
        return state;
    }

    public String getTime() {
        return time;
    }
}
