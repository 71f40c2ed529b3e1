/*
 * Adds eight string fields to AppInfo for device, push and security values. Each has a plain
 * setter, but because the fields are public they can also be read or written directly.
 */
package com.elveza.android.berlin.h5.bean;

import com.elveza.android.lib.h5.model.AppInfo;

/** The app's info for web pages, with the device, push and security values of this app. */
public class EmH5AppInfo extends AppInfo {

    /**
     * Each field starts null and stays null until its setter is called or it is assigned. Nothing
     * here checks or trims the values.
     */
    public String keychainID;
    public String txtradeosv;
    public String deviceId;
    public String pushtoken;
    public String deviceIP;
    public String gToken;
    public String securityEnvContent;
    public String appKey;

    public void setKeychainID(String keychainID) {
        this.keychainID = keychainID;
    }

    public void setTxtradeosv(String txtradeosv) {
        this.txtradeosv = txtradeosv;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPushtoken(String pushtoken) {
        this.pushtoken = pushtoken;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public void setgToken(String gToken) {
        this.gToken = gToken;
    }

    public void setSecurityEnvContent(String securityEnvContent) {
        this.securityEnvContent = securityEnvContent;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
