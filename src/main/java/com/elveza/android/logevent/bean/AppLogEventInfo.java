package com.elveza.android.logevent.bean;

/**
 * One entry of the user-action log with its details: what was acted on (info code and its type),
 * the content (such as the position), and the page it happened on.
 */
public class AppLogEventInfo {

    private final String eventName;
    private String infocode;
    private String infocodetype;
    private String eventContent;
    private String sourPageKey;

    public AppLogEventInfo(String eventName) {
        this.eventName = eventName;
    }

    public void setInfocode(String infocode) {
        this.infocode = infocode;
    }

    public void setInfocodetype(String infocodetype) {
        this.infocodetype = infocodetype;
    }

    public void setEventContent(String eventContent) {
        this.eventContent = eventContent;
    }

    public void setSourPageKey(String sourPageKey) {
        this.sourPageKey = sourPageKey;
    }

    @Override
    public String toString() {
        return eventName + "{infocode=" + infocode + ", infocodetype=" + infocodetype + ", content=" + eventContent
                + ", page=" + sourPageKey + "}";
    }
}
