/*
 * A news list reply: rc, me, minID, allCount and a list of NewsItem. It has the same shape as
 * BigNewsList, which holds PushNews instead.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class NewsListResp implements Serializable {

    private int rc;
    private String me;
    private String minID;
    /**
     * allCount is stored apart from news, so it need not equal news.size().
     */
    private int allCount;
    /**
     * This is null until set, so check it before iterating.
     */
    private ArrayList<NewsItem> news;

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getMe() {
        return me;
    }

    public void setMe(String me) {
        this.me = me;
    }

    public String getMinID() {
        return minID;
    }

    public void setMinID(String minID) {
        this.minID = minID;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public ArrayList<NewsItem> getNews() {
        return news;
    }

    public void setNews(ArrayList<NewsItem> news) {
        this.news = news;
    }
}
