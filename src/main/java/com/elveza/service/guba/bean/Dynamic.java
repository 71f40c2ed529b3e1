package com.elveza.service.guba.bean;

/** The answer with a user's dynamic page: rc 1 for success. */
public class Dynamic {

    private int rc;
    private String me;
    private DynamicData re;

    public int getRc() {
        return rc;
    }

    public String getMe() {
        return me;
    }

    public DynamicData getDynamicData() {
        return re;
    }
}
