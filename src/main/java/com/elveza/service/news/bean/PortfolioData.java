package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class PortfolioData implements Serializable {

    private PortfolioMessage message;
    private String time;

    public PortfolioMessage getMessage() {
        return message;
    }

    public void setMessage(PortfolioMessage message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
