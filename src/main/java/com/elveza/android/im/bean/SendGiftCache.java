/*
 * A plain holder of seven fields, each with one getter and one setter; nothing here checks, links
 * or derives values, so every field stays at its Java default (0, false or null) until its setter
 * is called.
 */
package com.elveza.android.im.bean;

/**
 * A gift being sent, kept until the server answers: which gift, how many, and its combo.
 */
public class SendGiftCache {
    private int giftId;
    private String giftIconUrl;
    private String giftName;
    private int count;
    private boolean isContinue;
    /**
     * Kept apart from count: no method here ties the number of clicks to the number of gifts.
     */
    private int clickCount;
    /**
     * Only stored and handed back; this class gives the id no meaning and sets no value for it.
     */
    private int burstsId;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getGiftIconUrl() {
        return giftIconUrl;
    }

    public void setGiftIconUrl(String giftIconUrl) {
        this.giftIconUrl = giftIconUrl;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean isContinue) {
        this.isContinue = isContinue;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getBurstsId() {
        return burstsId;
    }

    public void setBurstsId(int burstsId) {
        this.burstsId = burstsId;
    }
}
