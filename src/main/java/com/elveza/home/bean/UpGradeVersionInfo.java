/*
 * Carries one available app version as plain mutable fields with a getter and setter each and no
 * validation; unlike SilenceUpdateData it is not Serializable.
 */
package com.elveza.home.bean;

/** A newer version of the app: its name and code, what it brings, its package's address, checksum and size. */
public class UpGradeVersionInfo {

    private String versionName;
    /**
     * versionCode and size are ints, so both read 0 when never set; nothing here compares the code
     * with the installed version.
     */
    private int versionCode;
    private String details;
    private String upGradeUrl;
    /**
     * The checksum is kept as given text; nothing here computes it or checks a download against
     * it.
     */
    private String md5;
    private int size;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getUpGradeUrl() {
        return upGradeUrl;
    }

    public void setUpGradeUrl(String upGradeUrl) {
        this.upGradeUrl = upGradeUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
