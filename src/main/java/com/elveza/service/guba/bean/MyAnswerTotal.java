package com.elveza.service.guba.bean;

import com.elveza.service.guba.bean.qa.QAResult;

/** A user's answer totals: answers given and the bounty they earned. */
public class MyAnswerTotal extends QAResult {

    private static final long serialVersionUID = 1L;

    private int answerCount;
    private int earnedMoney;

    public int getAnswerCount() {
        return answerCount;
    }

    public int getEarnedMoney() {
        return earnedMoney;
    }
}
