/*
 * Fields shared by the news requests: GubaCFHListReq, NewsCFHListReq, NewsDetailRSCountReq and
 * NewsSimilarReq extend it and add their own args. It only stores values; nothing here fills,
 * checks or signs them. A field the caller never sets stays null, or 0 for timeStamp.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class NewsBaseReq implements Serializable {

    private String appKey;
    private String client;
    private String clientVersion;
    private String clientType;
    private String randomCode;
    private String reserve;
    /**
     * A long with no unit fixed here; the caller decides what value goes in.
     */
    private long timeStamp;
    /**
     * method is a plain String chosen by the caller for each request; no subclass shown here sets
     * it.
     */
    private String method;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getRandomCode() {
        return randomCode;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
