package com.elveza.android.gubainfo.network.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** The content of a banner row: the users it suggests, or its pictures. */
public class BannerRe implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<GubaUserDataList> users;
    private ArrayList<BannerRePic> pics;

    public ArrayList<GubaUserDataList> getReUsers() {
        return users;
    }

    public void setReUsers(ArrayList<GubaUserDataList> users) {
        this.users = users;
    }

    public ArrayList<BannerRePic> getRePics() {
        return pics;
    }
}
