/*
 * An image reference: a source string plus width, height and emheight, all kept as Strings.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class Image implements Serializable {

    private String src;
    /**
     * Width and height are text, so size arithmetic needs parsing first. For example,
     * Integer.parseInt("640") gives 640, while null or non-numeric text throws
     * NumberFormatException.
     */
    private String width;
    private String height;
    private String emheight;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getEmheight() {
        return emheight;
    }

    public void setEmheight(String emheight) {
        this.emheight = emheight;
    }
}
