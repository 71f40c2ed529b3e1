package com.elveza.home.bean;

/**
 * One function icon or configured ad of the home config: its id, title, icon, the link it opens,
 * its log label and its place; whether the user shows it on the home page and the group it
 * belongs to are set by the app.
 */
public class HomePageData {

    private String id;
    private String title;
    private String label;
    private String iconurl;
    private String jumpurl;
    private int position;
    private transient boolean showInHome;
    private transient String typeName;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getIconUrl() {
        return iconurl;
    }

    /** The link the icon opens. */
    public String jumpUrl() {
        return jumpurl;
    }

    public int getPosition() {
        return position;
    }

    public boolean isShowInHome() {
        return showInHome;
    }

    public void setShowInHome(boolean showInHome) {
        this.showInHome = showInHome;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
