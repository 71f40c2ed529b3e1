package com.elveza.service.guba.bean.qa;

import java.util.List;

/** A page of questions with their answers (the hot list, or a user's). */
public class QAHotList extends QAResult {

    private static final long serialVersionUID = 1L;

    private List<HotList> data;

    public List<HotList> getData() {
        return data;
    }
}
