package com.elveza.android.berlin.h5.bean;

import com.elveza.home.bean.PlusPopWindowConfigItem;

/** An entry of a web page's own title menu: a tap calls the page's function, with the entry's parameter when it has one. */
public class H5PlusPopUpWindowItem extends PlusPopWindowConfigItem {

    private String param;
    private String callbackname;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getCallbackname() {
        return callbackname;
    }

    public void setCallbackname(String callbackname) {
        this.callbackname = callbackname;
    }
}
