package com.elveza.android.sdk.net.socket.protocol.p5068.dto;

/** Which stocks a list asks for: the given codes, Shanghai and Shenzhen A-shares, sectors, the third market, its market-making or its call-auction stocks. */
public enum StockType {
    T0_ZI_XUAN(0), T1_HU_SHEN_A(1), T14_BAN_KUAI_ZHUI_ZONG(14), T33_SAN_BAN(33), T38_ZUOSHIZHUANRANG(38), T44_JHJJZR(44);

    private final short value;

    StockType(int value) {
        this.value = (short) value;
    }

    public short toValue() {
        return value;
    }
}
