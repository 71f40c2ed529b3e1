/*
 * FlowResponseParser fills these fields through Gson; any key missing from an item leaves its
 * field null, since the class has getters only.
 */
package com.elveza.sdk.home.bean;

/** One item of the recommended home flow. */
public class BaseFlowItem {

    private String id;
    private String type;
    private String title;
    private String url;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
