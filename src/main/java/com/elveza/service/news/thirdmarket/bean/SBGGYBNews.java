package com.elveza.service.news.thirdmarket.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class SBGGYBNews implements Serializable {

    private int total;
    private ArrayList<SBGGYBItem> records;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<SBGGYBItem> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<SBGGYBItem> records) {
        this.records = records;
    }
}
