package com.elveza.home.bean;

import com.elveza.home.model.FunctionItem;

import java.util.List;

/**
 * One module of the home page as the home config gives it: its key (which module shows it), its
 * place (plate and position), its header (name, subtitle, "more" link) and its content items.
 * A module whose property is "config" shows only when it has content.
 */
public class HomeModuleData<T> {

    private String key;
    private String show;
    private int position;
    private int platePosition;
    private String property;
    private boolean first;
    private String name;
    private String subtitle;
    private String moretxt;
    private String moreurl;
    private String label;
    private String sec_label;
    private String sec_subtitle;
    private List<T> content;
    private List<FunctionItem> grid;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isShow() {
        return "1".equals(show);
    }

    public void setShow(String show) {
        this.show = show;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPlatePosition() {
        return platePosition;
    }

    public void setPlatePosition(int platePosition) {
        this.platePosition = platePosition;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public boolean isConfig() {
        return "config".equals(property);
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getMoretxt() {
        return moretxt;
    }

    public String getMoreurl() {
        return moreurl;
    }

    public String getLabel() {
        return label;
    }

    public String getSec_label() {
        return sec_label;
    }

    public void setSec_label(String sec_label) {
        this.sec_label = sec_label;
    }

    public String getSec_subtitle() {
        return sec_subtitle;
    }

    public List<T> getContent() {
        return content;
    }

    public List<FunctionItem> getGrid() {
        return grid;
    }
}
