package com.elveza.service.guba.bean.qa;

import java.util.List;

/** The Q&A home's topics as the first version of the service sent them. */
public class QANativeList extends QAResult {

    private static final long serialVersionUID = 1L;

    private List<QATag> data;

    public List<QATag> getData() {
        return data;
    }
}
