package com.elveza.android.news.decoration;

import android.support.v7.widget.LinearLayoutManager;

import com.elveza.android.news.R;
import com.elveza.android.ui.DividerDecoration;

/**
 * The lines between the rows of a news list.
 */
public class NewsItemDecoration extends DividerDecoration {

    public NewsItemDecoration() {
        super(LinearLayoutManager.VERTICAL);
        setColorRes(R.color.em_skin_color_10);
    }
}
