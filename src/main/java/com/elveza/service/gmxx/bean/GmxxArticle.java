package com.elveza.service.gmxx.bean;

import java.io.Serializable;

/** A school article: its title and its body (HTML). */
public class GmxxArticle implements Serializable {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
