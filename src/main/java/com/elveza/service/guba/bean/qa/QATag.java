package com.elveza.service.guba.bean.qa;

import java.io.Serializable;

/** A Q&A topic: its name and how many questions it holds. */
public class QATag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tagId;
    private String tagName;
    private int questionCount;

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public int getQuestionCount() {
        return questionCount;
    }
}
