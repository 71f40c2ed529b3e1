/*
 * Payload of QANativeListV2's data; each section field starts null and stays null unless filled,
 * so callers check before use, and the topics reuse QATag from the first version's QANativeList.
 */
package com.elveza.service.guba.bean.qa.V2;

import com.elveza.service.guba.bean.qa.QATag;

import java.io.Serializable;
import java.util.List;

/** The sections of the Q&A home: hot questions, selected answers, topics, popular answerers. */
public class NativeDataV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<QuestionListV2> questionList;
    private List<AnswerListV2> answerList;
    private List<QATag> tagList;
    private DZList dzList;

    public List<QuestionListV2> getQuestionList() {
        return questionList;
    }

    public List<AnswerListV2> getAnswerList() {
        return answerList;
    }

    public List<QATag> getTagList() {
        return tagList;
    }

    /**
     * One level deeper than the other sections: the answerers themselves come from
     * DZList.getDzInfoList().
     */
    public DZList getDZList() {
        return dzList;
    }
}
