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
    private String jumpappurl;
    private String jumpweburl;
    private String imageurl;
    private String logeventstr;
    /** Where the ad shows (the ad config's slot type), set when it is read. */
    private int adtype;
    private transient boolean showInHome;
    private transient String typeName;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    /** One ad read from its JSON, marked with the slot type; null when it does not parse. */
    public static HomePageData parseData(String json, int adType) {
        HomePageData data = com.elveza.android.util.JsonUtil.fromJson(json, HomePageData.class);
        if (data != null) {
            data.adtype = adType;
        }
        return data;
    }

    public int getAdType() {
        return adtype;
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

    /** The in-app link (dfcft://) an ad opens. */
    public String getJumpAppUrl() {
        return jumpappurl;
    }

    /** The web page an ad opens when it has no in-app link. */
    public String getJumpWebUrl() {
        return jumpweburl;
    }

    public void setJumpWebUrl(String jumpWebUrl) {
        this.jumpweburl = jumpWebUrl;
    }

    /** The ad's picture. */
    public String getImageUrl() {
        return imageurl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageurl = imageUrl;
    }

    /** The user-action log's name of a tap on it. */
    public String getLogeventStr() {
        return logeventstr;
    }

    public void setLogeventStr(String logeventStr) {
        this.logeventstr = logeventStr;
    }
}
