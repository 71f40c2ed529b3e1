package com.elveza.home.bean;

import java.util.List;

/** A named group of home function icons: the ids of the icons it lists. */
public class FunctionGroup {

    private String name;
    private String imgurl;
    private List<String> content;

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public List<String> getContent() {
        return content;
    }
}
