package com.elveza.third.pay.wechat.helper;

import com.tencent.mm.sdk.openapi.IWXAPI;

/** WeChat Pay's part of a payment page's address. */
public final class WxPayHelper {

    private WxPayHelper() {
    }

    /** Whether the page may offer WeChat Pay: WeChat is installed. */
    public static boolean buildPayParam(IWXAPI api) {
        return api != null && api.isWXAppInstalled();
    }
}
