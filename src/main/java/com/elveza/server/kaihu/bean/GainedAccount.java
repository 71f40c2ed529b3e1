package com.elveza.server.kaihu.bean;

/**
 * A fund account found for a phone number: its id and its owner's name.
 */
public class GainedAccount implements java.io.Serializable {

    private String mFundCode;
    private String mCustName;

    public String getmFundCode() {
        return mFundCode;
    }

    public void setmFundCode(String mFundCode) {
        this.mFundCode = mFundCode;
    }

    public String getmCustName() {
        return mCustName;
    }

    public void setmCustName(String mCustName) {
        this.mCustName = mCustName;
    }
}

