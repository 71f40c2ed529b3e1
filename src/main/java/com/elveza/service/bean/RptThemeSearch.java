package com.elveza.service.bean;

/**
 * A theme found by a search: its code, name, rise (Zdf) and whether the user follows it.
 */
public class RptThemeSearch {

    private String CategoryCode;
    private String CategoryName;
    private String Zdf;
    private boolean IsFollowed;

    public String getCategoryCode() {
        return CategoryCode;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public String getZdf() {
        return Zdf;
    }

    public boolean isFollowed() {
        return IsFollowed;
    }

    public void setIsFollowed(boolean followed) {
        IsFollowed = followed;
    }
}
