package com.elveza.service.guba.bean.qa.V2;

import java.io.Serializable;

/** A hot question of the Q&A home: its text, asker, bounty and answer count. */
public class QuestionListV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String qId;
    private String qContent;
    private String askerName;
    private int money;
    private int answerCount;

    public String getQId() {
        return qId;
    }

    public String getQContent() {
        return qContent;
    }

    public String getAskerName() {
        return askerName;
    }

    public int getMoney() {
        return money;
    }

    public int getAnswerCount() {
        return answerCount;
    }
}
