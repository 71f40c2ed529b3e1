/*
 * One entry of SelfMsgData's list: a key and a type string, with its details in a SelfMsgValue.
 */
package com.elveza.service.mynews.bean.selfmsg;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class SelfMsgItem implements Serializable {

    private String key;
    private String type;
    /**
     * This is null until set, and the class does not tie its contents to type.
     */
    private SelfMsgValue value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SelfMsgValue getValue() {
        return value;
    }

    public void setValue(SelfMsgValue value) {
        this.value = value;
    }
}
