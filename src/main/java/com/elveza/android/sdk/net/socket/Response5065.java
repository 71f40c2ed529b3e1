package com.elveza.android.sdk.net.socket;

/** The level-2 permission answer (P5065) as it is cached between runs. */
public class Response5065 {
    public byte resultCode;
    public int userHSPermission;
    public int userHKPermission;
    public long permissionExtra;
    public int reserved;
    public long timestamp;

    @Override
    public String toString() {
        return "Response5065[resultCode=" + resultCode + ", hs=" + userHSPermission + ", hk=" + userHKPermission
                + ", extra=" + permissionExtra + ", reserved=" + reserved + ", timestamp=" + timestamp + "]";
    }
}
