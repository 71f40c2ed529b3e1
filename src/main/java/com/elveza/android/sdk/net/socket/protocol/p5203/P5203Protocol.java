package com.elveza.android.sdk.net.socket.protocol.p5203;

import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

/** P5203: the level-2 permission request (the fields of P5065) sent to a super level-2 server. */
public class P5203Protocol extends Nature {

    public P5203Protocol() {
        super(5203, ServerType.LINUX_SUPER_L2);
    }
}
