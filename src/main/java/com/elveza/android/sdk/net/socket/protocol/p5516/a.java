package com.elveza.android.sdk.net.socket.protocol.p5516;

import com.elveza.android.sdk.net.socket.protocol.ProtocolFactory;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

/**
 * P5516, which only the app's start names (LauncherApplication.preloadSocketProtocols, which
 * preloads it): no request of the app asks it, so it holds no fields. Its static set-up registers
 * the protocol, whose pushed replies are then decoded; its server is of the kind of the protocols
 * numbered next to it.
 */
public class a extends Nature {

    static {
        ProtocolFactory.create(new a());
    }

    public a() {
        super(5516, ServerType.WINDOWS);
    }
}
