package com.elveza.android.gubainfo.text.editfilter.impl;

import com.elveza.android.gubainfo.text.editfilter.GubaInputFilter;

/** An answer's text: what the forum stores. */
public class QAReplyInputFilter extends GubaInputFilter {

    public QAReplyInputFilter() {
        super(true);
    }
}
