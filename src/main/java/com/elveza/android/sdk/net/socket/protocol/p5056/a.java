package com.elveza.android.sdk.net.socket.protocol.p5056;

import com.elveza.android.sdk.net.socket.protocol.ProtocolFactory;

/**
 * P5056 ({@link StockQuoteFields}) under the name that the app's start preloads
 * (LauncherApplication.preloadSocketProtocols): its static set-up registers the protocol, whose
 * pushed replies are then decoded.
 */
public class a extends StockQuoteFields {

    static {
        ProtocolFactory.create(new a());
    }
}
