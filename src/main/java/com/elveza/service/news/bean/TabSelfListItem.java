/*
 * Holds one row of the self-selected tab list: six String fields and an int infoType, all set by
 * Gson from matching JSON keys. TabSelfListResp.DataBean collects these rows.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class TabSelfListItem implements Serializable {

    /**
     * code and securityCode are separate fields, and each is set only from its own JSON key.
     */
    private String code;
    private String infoCode;
    private String title;
    private String date;
    private String securityName;
    private String securityCode;
    /**
     * An int that defaults to 0 when the key is absent. It shares its name with the infoType in
     * TabSelfListReq.ListItem.
     */
    private int infoType;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInfoCode() {
        return infoCode;
    }

    public void setInfoCode(String infoCode) {
        this.infoCode = infoCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSecurityName() {
        return securityName;
    }

    public void setSecurityName(String securityName) {
        this.securityName = securityName;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }
}
