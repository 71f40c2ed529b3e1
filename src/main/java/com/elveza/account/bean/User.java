/*
 * The passport user, extending AccountInfo. It overrides the id and sign-in name to keep them in
 * its own UID and UName fields, turning null into "". It adds profile fields filled from passport
 * data and the preference cache. Other setters store whatever they get, null included.
 * bindPhoneState joins the phone and its confirmed flag, and clear resets the profile for
 * sign-out.
 */
package com.elveza.account.bean;

import com.elveza.account.AccountInfo;

/**
 * The signed-in user as the passport describes it: the sign-in ids and tokens of
 * {@link AccountInfo}, and the profile (mobile phone, V status, bindings, real-name state).
 * The single instance is {@code AccountInfo.currentUser}, also reached as
 * {@code AccountManager.currentUser}.
 */
public class User extends AccountInfo {

    /** The user id and sign-in name, under the field names the speed measurement reads. */
    private String UID = "";
    private String UName = "";

    private String cID = "";
    private String c1 = "";
    private String c2 = "";
    private String sso = "";
    private String uMobPhone = "";
    private boolean uMobPhoneActed;
    private String intro = "";
    private String vType = "";
    private String vTypeStatus = "";
    private boolean nonRealNameUser;
    private boolean banned;
    private boolean hasTaoBao;
    private boolean bindQQ;
    private boolean bindSinaMicroBlog;
    private String isBindWX = "";
    private String stockGroupId = "";
    private String permissionStatus = "";

    /**
     * This override and setUID use this class's UID field; AccountInfo's own uID field is not read
     * through them.
     */
    @Override
    public String getUID() {
        return UID;
    }

    @Override
    public void setUID(String uid) {
        // Null is stored as "", and the field starts as "", so getUID never returns null.
        this.UID = uid == null ? "" : uid;
    }

    @Override
    public String getUserName() {
        return UName;
    }

    @Override
    public void setUserName(String userName) {
        // Same null handling as setUID. The stored value lives in UName, not in AccountInfo's
        // userName.
        this.UName = userName == null ? "" : userName;
    }

    public String getCID() {
        return cID;
    }

    /**
     * Unlike setUID, null is kept, so getCID and the other plain getters can return null.
     */
    public void setCID(String cID) {
        this.cID = cID;
    }

    public String getC1() {
        return c1;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public String getC2() {
        return c2;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public String getSSO() {
        return sso;
    }

    public void setSSO(String sso) {
        this.sso = sso;
    }

    public String getuMobPhone() {
        return uMobPhone;
    }

    public void setuMobPhone(String uMobPhone) {
        this.uMobPhone = uMobPhone;
    }

    /**
     * There is no getter for the raw flag; it is read only through bindPhoneState.
     */
    public void setuMobPhoneActed(boolean acted) {
        this.uMobPhoneActed = acted;
    }

    /** Whether a mobile phone is bound and confirmed. */
    public boolean bindPhoneState() {
        // Example: phone "" with acted true gives false, and a non-empty phone with acted false
        // gives false. Only a non-empty phone with acted true gives true.
        return uMobPhone != null && !uMobPhone.isEmpty() && uMobPhoneActed;
    }

    public boolean isBindPhone() {
        return bindPhoneState();
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /** "1" personal V, "2" enterprise V, "" none. */
    public void setvType(String vType) {
        this.vType = vType;
    }

    public boolean isPersonalV() {
        // Any other value, null included, makes both isPersonalV and isEnterpriseV false.
        return "1".equals(vType);
    }

    public boolean isEnterpriseV() {
        return "2".equals(vType);
    }

    public String getvTypeStatus() {
        return vTypeStatus;
    }

    public void setvTypeStatus(String vTypeStatus) {
        this.vTypeStatus = vTypeStatus;
    }

    public boolean isNonRealNameUser() {
        return nonRealNameUser;
    }

    public void setNonRealNameUser(boolean nonRealNameUser) {
        this.nonRealNameUser = nonRealNameUser;
    }

    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public boolean isHasTaoBao() {
        return hasTaoBao;
    }

    public void setHasTaoBao(boolean hasTaoBao) {
        this.hasTaoBao = hasTaoBao;
    }

    public boolean isBindQQ() {
        return bindQQ;
    }

    public void setBindQQ(boolean bindQQ) {
        this.bindQQ = bindQQ;
    }

    public boolean isBindSinaMicroBlog() {
        return bindSinaMicroBlog;
    }

    public void setBindSinaMicroBlog(boolean bindSinaMicroBlog) {
        this.bindSinaMicroBlog = bindSinaMicroBlog;
    }

    public String getIsBindWX() {
        return isBindWX;
    }

    public void setIsBindWX(String isBindWX) {
        this.isBindWX = isBindWX;
    }

    /**
     * Overrides AccountInfo's accessor, so AccountManager.AccountInfo.getStockGroupId reads this
     * class's field, which clear resets.
     */
    public String getStockGroupId() {
        return stockGroupId;
    }

    public void setStockGroupId(String stockGroupId) {
        this.stockGroupId = stockGroupId;
    }

    public String getPermissionStatus() {
        return permissionStatus;
    }

    public void setPermissionStatus(String permissionStatus) {
        this.permissionStatus = permissionStatus;
    }

    /** Forgets everyone: all fields back to empty. */
    public void clear() {
        // Goes through the setters, so the overridden setUID empties this class's UID. UName,
        // userPswd and saveMd5Pswd are not touched.
        setUID("");
        setPI("");
        setCToken("");
        setUToken("");
        setNickName("");
        // One chained assignment sets all eleven remaining profile strings to "".
        cID = c1 = c2 = sso = uMobPhone = intro = vType = vTypeStatus = isBindWX = stockGroupId = permissionStatus = "";
        // All six profile flags are set to false.
        uMobPhoneActed = nonRealNameUser = banned = hasTaoBao = bindQQ = bindSinaMicroBlog = false;
    }
}
