package com.elveza.service.bean;

import java.util.List;

/** The answer of the theme news service: a status (0 is success), its message and the news. */
public class InvestNewsResp {

    private int status;
    private String message;
    private List<InvestNewsItem> data;

    public boolean isSuccess() {
        return status == 0;
    }

    public String getMessage() {
        return message;
    }

    public List<InvestNewsItem> getData() {
        return data;
    }
}
