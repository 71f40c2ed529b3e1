package com.elveza.home.model;

/** One text entry of a home module: its title, the link it opens and its log label. */
public class FunctionItem {

    private String title;
    private String jumpurl;
    private String label;

    public FunctionItem() {
    }

    public FunctionItem(String title, String jumpurl, String label) {
        this.title = title;
        this.jumpurl = jumpurl;
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJumpUrl() {
        return jumpurl;
    }

    public void setJumpUrl(String jumpurl) {
        this.jumpurl = jumpurl;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
