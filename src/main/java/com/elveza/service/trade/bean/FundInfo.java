package com.elveza.service.trade.bean;

import java.io.Serializable;

/**
 * A fund holding (money-market fund bound to the cash account), as the fund info query returns it.
 */
public class FundInfo implements Serializable {
    public String mJgbm;
    public String mZjzh;
    public String mJjgs;
    public String mGsmc;
    public String mJjzh;
    public String mJyzh;
    public String mJjdm;
    public String mJjmc;
    public String mSffs;
    public String mJjzrye;
    public String mJjye;
    public String mKyfe;
    public String mJydjs;
    public String mDjfe;
    public String mJjsz;
    public String mCbj;
    public String mFezzj;
    public String mDwc;

    @Override
    public String toString() {
        return mJjdm + " " + mJjmc + " " + mJjye;
    }
}
