package com.elveza.android.gubainfo.text.editfilter.impl;

import com.elveza.android.gubainfo.text.editfilter.GubaInputFilter;

/** A post's text: what the forum stores. */
public class GubaPostInputFilter extends GubaInputFilter {

    public GubaPostInputFilter() {
        super(true);
    }
}
