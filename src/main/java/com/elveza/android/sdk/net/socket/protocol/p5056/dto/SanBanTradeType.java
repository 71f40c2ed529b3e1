package com.elveza.android.sdk.net.socket.protocol.p5056.dto;

/** How a third-market stock trades: by agreement, market making, call auction, or call and continuous auction. */
public enum SanBanTradeType {
    METHOD_T(1), METHOD_M(2), METHOD_C(3), METHOD_B(4);

    private final short value;

    SanBanTradeType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
