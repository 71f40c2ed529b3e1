package com.elveza.service.guba.bean.qa;

/** The answer to a user's Q&A record. */
public class DZ extends QAResult {

    private static final long serialVersionUID = 1L;

    private DZData data;

    public DZData getDzData() {
        return data;
    }
}
