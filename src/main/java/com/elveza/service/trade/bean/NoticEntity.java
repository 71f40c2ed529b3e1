/*
 * Holds one popup notice as four mutable fields with plain accessors and no checks, so a field
 * never set stays null, or 0 for showType.
 */
package com.elveza.service.trade.bean;

/**
 * A notice shown in a popup: title, content (HTML), how it shows and its button.
 */
public class NoticEntity implements java.io.Serializable {

    private String title;
    private String content;
    /**
     * Any int is accepted; nothing in this class limits showType to particular values.
     */
    private int showType;
    private String btnText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }
}

