package com.elveza.android.sdk.net.socket.protocol.p5087;

import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

/** P5041: the market's net money flow of large deals, minute by minute; its fields are those of {@link P5087}. */
public class P5087Third extends Nature {

    public P5087Third() {
        super(5041, ServerType.LINUX);
    }
}
