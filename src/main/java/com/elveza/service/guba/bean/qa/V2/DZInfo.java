/*
 * One entry of DZList, which NativeDataV2 holds: the answerer's userId and display fields, with an
 * answerCount that reads 0 when never set.
 */
package com.elveza.service.guba.bean.qa.V2;

import java.io.Serializable;

/** A popular answerer: who, what about, how many answers. */
public class DZInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String nickName;
    private String intro;
    private int answerCount;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIntro() {
        return intro;
    }

    public int getAnswerCount() {
        return answerCount;
    }
}
