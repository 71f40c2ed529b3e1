package com.elveza.android.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class RelativeStockAndLinks implements Serializable {

    private String relativeStock;
    private String body;

    public String getRelativeStock() {
        return relativeStock;
    }

    public void setRelativeStock(String relativeStock) {
        this.relativeStock = relativeStock;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
