package com.elveza.android.sdk.net.socket.protocol.p5512;

import com.elveza.android.sdk.net.socket.protocol.ProtocolFactory;

/**
 * P5512 ({@link P5512}) under the name that the app's start preloads
 * (LauncherApplication.preloadSocketProtocols): its static set-up registers the protocol, whose
 * pushed replies are then decoded.
 */
public class a extends P5512 {

    static {
        ProtocolFactory.create(new a());
    }
}
