/*
 * One entry of NativeDataV2's answer list; unlike HotList it has no answer id, asker, bounty or
 * time, so qId is the only post id it carries.
 */
package com.elveza.service.guba.bean.qa.V2;

import java.io.Serializable;

/** A selected answer of the Q&A home, with its question. */
public class AnswerListV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String qId;
    private String qContent;
    private String aContent;
    private String answererId;
    private String answererName;
    /**
     * An int, so an entry whose count was never set reads 0.
     */
    private int likeCount;

    public String getQId() {
        return qId;
    }

    public String getQContent() {
        return qContent;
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
}
