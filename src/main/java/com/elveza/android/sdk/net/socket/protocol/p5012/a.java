package com.elveza.android.sdk.net.socket.protocol.p5012;

import com.elveza.android.sdk.net.socket.protocol.ProtocolFactory;
import com.elveza.android.sdk.net.socket.protocol.markettime.MarketTimeProtocol;

/**
 * P5012 ({@link MarketTimeProtocol}) under the name that the app's start preloads
 * (LauncherApplication.preloadSocketProtocols): its static set-up registers the protocol, whose
 * pushed replies are then decoded.
 */
public class a extends MarketTimeProtocol {

    static {
        ProtocolFactory.create(new a());
    }
}
