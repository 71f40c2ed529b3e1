package com.elveza.service.portfolio.bean;

import java.util.List;

/** A contest's ranking as the contest service gives it. */
public class HomePageContestResult {

    private int result;
    private String message;
    private List<HomePageContestItem> data;

    public boolean isSuccess() {
        return result == 1;
    }

    public String getMessage() {
        return message;
    }

    public List<HomePageContestItem> getData() {
        return data;
    }
}
