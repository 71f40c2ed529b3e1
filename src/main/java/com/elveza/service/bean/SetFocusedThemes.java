package com.elveza.service.bean;

/**
 * The result of following or unfollowing a theme: 0 done (else an error code), the theme, and whether it is now followed.
 */
public class SetFocusedThemes {

    private int Result;
    private String CategoryCode;
    private boolean Follow;

    public int getResult() {
        return Result;
    }

    public String getCategoryCode() {
        return CategoryCode;
    }

    public boolean isFollow() {
        return Follow;
    }
}
