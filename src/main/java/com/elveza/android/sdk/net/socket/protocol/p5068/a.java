package com.elveza.android.sdk.net.socket.protocol.p5068;

import com.elveza.android.sdk.net.socket.protocol.ProtocolFactory;

/**
 * P5068 ({@link StockListRequest}) under the name that the app's start preloads
 * (LauncherApplication.preloadSocketProtocols): its static set-up registers the protocol, whose
 * pushed replies are then decoded.
 */
public class a extends StockListRequest {

    static {
        ProtocolFactory.create(new a());
    }
}
