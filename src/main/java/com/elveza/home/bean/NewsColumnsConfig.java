package com.elveza.home.bean;

import java.io.Serializable;

/**
 * A column of the news pages as the remote config gives it: its title, and where it leads, an
 * app column (jumpappurl, a column id such as "news" or "ywjh") or a web page (jumpurlweb).
 */
public class NewsColumnsConfig implements Serializable {

    private String title;
    private String jumpappurl;
    private String jumpurlweb;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJumpappurl() {
        return jumpappurl;
    }

    public void setJumpappurl(String jumpappurl) {
        this.jumpappurl = jumpappurl;
    }

    public String getJumpUrlWeb() {
        return jumpurlweb;
    }

    public void setJumpUrlWeb(String jumpUrlWeb) {
        this.jumpurlweb = jumpUrlWeb;
    }
}
