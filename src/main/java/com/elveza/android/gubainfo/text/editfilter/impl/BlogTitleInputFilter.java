package com.elveza.android.gubainfo.text.editfilter.impl;

import com.elveza.android.gubainfo.text.editfilter.GubaInputFilter;

/** A blog post's title (one line): what the forum stores. */
public class BlogTitleInputFilter extends GubaInputFilter {

    public BlogTitleInputFilter() {
        super(false);
    }
}
