package com.elveza.service.guba.bean.qa;

import java.io.Serializable;

/** What every answer of the Q&A service carries: rc 1 for success and a message. */
public class QAResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private int rc;
    private String msg;

    public int getRc() {
        return rc;
    }

    public boolean isSuccess() {
        return rc == 1;
    }

    public String getMsg() {
        return msg;
    }
}
