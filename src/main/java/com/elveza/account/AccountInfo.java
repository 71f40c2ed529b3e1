package com.elveza.account;

/**
 * The signed-in user's account: ids and tokens that the services send, and the saved sign-in
 * name and password. Empty while no one is signed in.
 */
public class AccountInfo {

    public static final com.elveza.account.bean.User currentUser = new com.elveza.account.bean.User();

    private String uID = "";
    private String pI = "";
    private String cToken = "";
    private String uToken = "";
    private String userName = "";
    private String nickName = "";
    private String userPswd = "";
    private boolean saveMd5Pswd;
    private String stockGroupId = "";

    public String getUID() {
        return uID;
    }

    public void setUID(String uID) {
        this.uID = uID;
    }

    /** The id of the user's default self-stock group on the self-stock server. */
    public String getStockGroupId() {
        return stockGroupId;
    }

    public void setStockGroupId(String stockGroupId) {
        this.stockGroupId = stockGroupId;
    }

    public String getPI() {
        return pI;
    }

    public void setPI(String pI) {
        this.pI = pI;
    }

    public String getCToken() {
        return cToken;
    }

    public void setCToken(String cToken) {
        this.cToken = cToken;
    }

    public String getUToken() {
        return uToken;
    }

    public void setUToken(String uToken) {
        this.uToken = uToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserPswd() {
        return userPswd;
    }

    public void setUserPswd(String userPswd) {
        this.userPswd = userPswd;
    }

    public boolean isSaveMd5Pswd() {
        return saveMd5Pswd;
    }

    public void setSaveMd5Pswd(boolean saveMd5Pswd) {
        this.saveMd5Pswd = saveMd5Pswd;
    }
}
