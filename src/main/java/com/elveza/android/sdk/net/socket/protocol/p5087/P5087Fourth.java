package com.elveza.android.sdk.net.socket.protocol.p5087;

import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

/** P5039: the market's net money flow of medium and small deals, minute by minute; its fields are those of {@link P5087}. */
public class P5087Fourth extends Nature {

    public P5087Fourth() {
        super(5039, ServerType.LINUX);
    }
}
