package com.elveza.android.gubainfo.text.editfilter.impl;

import com.elveza.android.gubainfo.text.editfilter.GubaInputFilter;

/** A question's text: what the forum stores. */
public class QAQuestionInputFilter extends GubaInputFilter {

    public QAQuestionInputFilter() {
        super(true);
    }
}
