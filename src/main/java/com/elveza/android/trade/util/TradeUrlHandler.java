package com.elveza.android.trade.util;

import com.elveza.android.util.CustomURL;

/**
 * Opens a link of the trade menus: an app link, or a trade page.
 */
public class TradeUrlHandler {

    public static void open(String url) {
        if (url != null && url.length() > 0) {
            CustomURL.handle(url);
        }
    }
}
