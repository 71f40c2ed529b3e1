package com.elveza.home.bean;

import java.io.Serializable;

/**
 * A kind of question the feedback page offers (from the remote config).
 */
public class FeedbackQuestionTypeItem implements Serializable {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
