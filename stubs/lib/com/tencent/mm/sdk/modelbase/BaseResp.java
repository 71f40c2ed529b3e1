/* Stand-in for the WeChat SDK (not served): the answer WeChat hands back to an app. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;
    public static final int ERR_UNSUPPORT = -5;

    public int errCode;
    public String errStr;

    public abstract int getType();
}
