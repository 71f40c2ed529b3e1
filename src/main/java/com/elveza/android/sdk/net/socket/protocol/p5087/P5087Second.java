package com.elveza.android.sdk.net.socket.protocol.p5087;

import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

/** P5005: the market's net money flow of super-large deals, minute by minute; its fields are those of {@link P5087}. */
public class P5087Second extends Nature {

    public P5087Second() {
        super(5005, ServerType.LINUX);
    }
}
