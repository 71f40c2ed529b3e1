package com.elveza.home.bean;

import java.util.List;

/**
 * An entry of the "me" page from the remote config: its title and icon, what it opens (in-app or
 * web), its ad image and alert, whether it needs sign-in, and the small icons in a row under it.
 */
public class MeConfigData {

    private String title;
    private String subtitle;
    private String typename;
    private String iconurl;
    private String imageurl;
    private String adname;
    private String alert;
    private String jumpappurl;
    private String jumpweburl;
    private int needlogin;
    private List<IconChild> children;
    private transient String locationTag;

    /** A small icon in the row under an entry. */
    public static class IconChild {
        private String title;
        private String iconurl;
        private String jumpappurl;
        private String jumpweburl;

        public String getTitle() {
            return title;
        }

        public String getIconurl() {
            return iconurl;
        }

        public String getJumpappurl() {
            return jumpappurl;
        }

        public String getJumpweburl() {
            return jumpweburl;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTypename() {
        return typename;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getAdname() {
        return adname;
    }

    public String getAlert() {
        return alert;
    }

    public String getJumpappurl() {
        return jumpappurl;
    }

    public String getJumpweburl() {
        return jumpweburl;
    }

    public boolean needLogin() {
        return needlogin == 1;
    }

    public List<IconChild> getChildren() {
        return children;
    }

    public String getLocationTag() {
        return locationTag;
    }

    public void setLocationTag(String locationTag) {
        this.locationTag = locationTag;
    }
}
