package com.elveza.android.lib.h5.model;

import com.google.gson.Gson;

/** The app and device as a web page asks for them; sent to the page as JSON of these fields. */
public class AppInfo {

    public String appname;
    public String appversion;
    public String mobileimei;
    public String mobilemac;
    public String mobile;
    public String ProductType;
    public String uniqueId;
    public String network;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
