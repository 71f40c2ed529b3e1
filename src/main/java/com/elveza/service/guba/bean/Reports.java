package com.elveza.service.guba.bean;

import java.util.List;

/** A page of the research report search: rc 1 for success, me the server's message. */
public class Reports {

    private int rc;
    private String me;
    private List<Report> re;

    public int getRc() {
        return rc;
    }

    public String getMe() {
        return me;
    }

    public List<Report> getReports() {
        return re;
    }
}
