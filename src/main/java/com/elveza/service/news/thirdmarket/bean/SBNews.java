package com.elveza.service.news.thirdmarket.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class SBNews implements Serializable {

    private int total;
    private ArrayList<SBNewItem> records;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<SBNewItem> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<SBNewItem> records) {
        this.records = records;
    }
}
