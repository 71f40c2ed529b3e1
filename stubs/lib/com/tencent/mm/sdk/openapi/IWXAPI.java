/* Stand-in for the WeChat SDK (not served): the app's handle on the WeChat app. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    /** Whether the WeChat app is installed on the phone. */
    boolean isWXAppInstalled();
}
