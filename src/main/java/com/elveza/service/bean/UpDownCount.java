package com.elveza.service.bean;

/**
 * How many stocks of a theme rose, stayed flat and fell.
 */
public class UpDownCount {

    private String UpCount;
    private String FlatCount;
    private String DownCount;

    public String getUpCount() {
        return UpCount;
    }

    public String getFlatCount() {
        return FlatCount;
    }

    public String getDownCount() {
        return DownCount;
    }
}
