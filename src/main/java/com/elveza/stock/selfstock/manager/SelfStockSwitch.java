/*
 * Two process-wide flags, read through getters, that steer where new self-stocks go and how codes
 * merge with the server.
 */
package com.elveza.stock.selfstock.manager;

/**
 * 自选股开关：enabled 时新加的自选股放在列表末尾（否则放在持仓股之后）；reverseOrder 时与服务器合并代码以服务器顺序在前。
 * 两者默认关闭。
 */
public class SelfStockSwitch {
    private static volatile boolean enabled = false;
    private static volatile boolean reverseOrder = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isReverseOrder() {
        return reverseOrder;
    }
}
