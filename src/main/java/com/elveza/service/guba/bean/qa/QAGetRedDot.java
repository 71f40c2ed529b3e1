package com.elveza.service.guba.bean.qa;

/** Whether the user has Q&A news (new answers to their questions): how many. */
public class QAGetRedDot extends QAResult {

    private static final long serialVersionUID = 1L;

    private int count;

    public int getCount() {
        return count;
    }
}
