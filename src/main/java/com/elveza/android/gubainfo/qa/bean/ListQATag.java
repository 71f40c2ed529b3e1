package com.elveza.android.gubainfo.qa.bean;

import com.elveza.service.guba.bean.qa.QATag;

import java.util.List;

/** The topics row of the Q&A home. */
public class ListQATag {

    private List<QATag> list;

    public List<QATag> getList() {
        return list;
    }

    public void setList(List<QATag> list) {
        this.list = list;
    }
}
