package com.elveza.android.push.bean;

/**
 * Who receives pushes: the passport user and the phone number and password the push account is
 * registered with (the device's push account stands in when there is no phone number).
 */
public class PushMessage {

    private final String userId;
    private final String phoneNum;
    private final String password;

    public PushMessage(String userId, String phoneNum, String password) {
        this.userId = userId == null ? "" : userId;
        this.phoneNum = phoneNum;
        this.password = password == null ? "" : password;
    }

    public String getUserId() {
        return userId;
    }

    public boolean hasPhoneNum() {
        return phoneNum != null && !phoneNum.isEmpty();
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getPassword() {
        return password;
    }
}
