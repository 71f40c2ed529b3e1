package com.elveza.android.push;

/**
 * How a push registration is marked when it is reported: by phone number, or by device.
 */
public final class PushFlag {

    public static final int BY_DEVICE = 0;
    public static final int BY_PHONE = 1;

    private PushFlag() {
    }

    public static int create(String phoneNum) {
        return phoneNum == null || phoneNum.isEmpty() ? BY_DEVICE : BY_PHONE;
    }
}
