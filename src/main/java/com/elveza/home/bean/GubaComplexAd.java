package com.elveza.home.bean;

import java.util.List;

/**
 * The forum's mixed ad: a title and the ads shown together under it.
 */
public class GubaComplexAd {

    private String title;
    private List<HomePageData> adList;

    public String getTitle() {
        return title;
    }

    public List<HomePageData> getAdList() {
        return adList;
    }
}
