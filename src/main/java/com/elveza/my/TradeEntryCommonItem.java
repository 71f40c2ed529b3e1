package com.elveza.my;

/**
 * A trade menu entry from the trade menu config: its key, name, link (URL or app link, the app
 * version that opens it natively, its type), whether it needs a login, whether it is hidden, its
 * icon, its extra text and the event it logs.
 */
public class TradeEntryCommonItem implements java.io.Serializable {

    private String mKey;
    private String mMenuName;
    private String mLinkUrl;
    private String mLinkType;
    private String mLinkNativeVersion;
    private String mIsLogin;
    private String mHide;
    private String mIconUrl;
    private String mText;
    private String logevent;

    public String getmKey() {
        return mKey;
    }

    public void setmKey(String mKey) {
        this.mKey = mKey;
    }

    public String getmMenuName() {
        return mMenuName;
    }

    public void setmMenuName(String mMenuName) {
        this.mMenuName = mMenuName;
    }

    public String getmLinkUrl() {
        return mLinkUrl;
    }

    public void setmLinkUrl(String mLinkUrl) {
        this.mLinkUrl = mLinkUrl;
    }

    public String getmLinkType() {
        return mLinkType;
    }

    public void setmLinkType(String mLinkType) {
        this.mLinkType = mLinkType;
    }

    public String getmLinkNativeVersion() {
        return mLinkNativeVersion;
    }

    public void setmLinkNativeVersion(String mLinkNativeVersion) {
        this.mLinkNativeVersion = mLinkNativeVersion;
    }

    public String getmIsLogin() {
        return mIsLogin;
    }

    public void setmIsLogin(String mIsLogin) {
        this.mIsLogin = mIsLogin;
    }

    public String getmHide() {
        return mHide;
    }

    public void setmHide(String mHide) {
        this.mHide = mHide;
    }

    public String getmIconUrl() {
        return mIconUrl;
    }

    public void setmIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public String getLogevent() {
        return logevent;
    }

    public void setLogevent(String logevent) {
        this.logevent = logevent;
    }

    private String mImportText;

    /** A text the entry shows in its accent colour (a rate, a count), null when none. */
    public String getmImportText() {
        return mImportText;
    }

    public void setmImportText(String mImportText) {
        this.mImportText = mImportText;
    }
}
