package com.elveza.android.sdk.net.socket.protocol.p5059;

import com.elveza.android.sdk.net.socket.protocol.ProtocolFactory;

/**
 * P5059 ({@link SelfStockQuoteRequest}) under the name that the app's start preloads
 * (LauncherApplication.preloadSocketProtocols): its static set-up registers the protocol, whose
 * pushed replies are then decoded.
 */
public class a extends SelfStockQuoteRequest {

    static {
        ProtocolFactory.create(new a());
    }
}
