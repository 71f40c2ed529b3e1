package com.elveza.android.sdk.net.socket.protocol.p5501;

import com.elveza.android.sdk.net.socket.protocol.ProtocolFactory;

/**
 * P5501 ({@link ShQuoteFields}) under the name that the app's start preloads
 * (LauncherApplication.preloadSocketProtocols): its static set-up registers the protocol, whose
 * pushed replies are then decoded.
 */
public class a extends ShQuoteFields {

    static {
        ProtocolFactory.create(new a());
    }
}
