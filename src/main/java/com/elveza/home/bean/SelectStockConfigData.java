package com.elveza.home.bean;

import java.io.Serializable;

/**
 * A stock-picking entry from the remote config: its name, description and the page it opens.
 */
public class SelectStockConfigData implements Serializable {

    private String title;
    private String subtitle;
    private String jumpappurl;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getJumpappurl() {
        return jumpappurl;
    }
}
