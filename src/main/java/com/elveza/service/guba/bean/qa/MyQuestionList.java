package com.elveza.service.guba.bean.qa;

import com.elveza.service.guba.bean.qa.V2.QuestionUserV2;

import java.util.List;

/** A page of the questions that a user asked. */
public class MyQuestionList extends QAResult {

    private static final long serialVersionUID = 1L;

    private List<QuestionUserV2> data;

    public List<QuestionUserV2> getData() {
        return data;
    }
}
