package com.elveza.android.gubainfo.text.editfilter.impl;

import com.elveza.android.gubainfo.text.editfilter.GubaInputFilter;

/** A private question's text: what the forum stores. */
public class QAPrivateQuestionInputFilter extends GubaInputFilter {

    public QAPrivateQuestionInputFilter() {
        super(true);
    }
}
