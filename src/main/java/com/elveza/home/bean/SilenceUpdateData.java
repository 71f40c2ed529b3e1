/*
 * Holds one offered app upgrade as plain mutable fields, each with its own getter and setter and
 * no checks, so any text field may be null until set; being Serializable, the whole object can
 * travel in an Intent or Bundle.
 */
package com.elveza.home.bean;

import java.io.Serializable;

/** An offered upgrade of the app: the text shown, the package's address, size and checksum. */
public class SilenceUpdateData implements Serializable {

    private String details;
    private String md5;
    private String upGradeUrl;
    /**
     * Size is kept as text here, unlike the int size of UpGradeVersionInfo, and this class fixes
     * no unit for it.
     */
    private String size;
    private String versionName;
    private String displayHint;
    /**
     * A primitive, so it reads 0 when the data never set it.
     */
    private int strategyType;

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUpGradeUrl() {
        return upGradeUrl;
    }

    public void setUpGradeUrl(String upGradeUrl) {
        this.upGradeUrl = upGradeUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDisplayHint() {
        return displayHint;
    }

    public void setDisplayHint(String displayHint) {
        this.displayHint = displayHint;
    }

    public int getStrategyType() {
        return strategyType;
    }

    public void setStrategyType(int strategyType) {
        this.strategyType = strategyType;
    }
}
