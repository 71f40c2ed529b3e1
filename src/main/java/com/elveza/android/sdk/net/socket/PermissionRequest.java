package com.elveza.android.sdk.net.socket;

/** A level-2 permission request (P5065, P5203) before it is put into a bundle. */
public class PermissionRequest {
    public byte requestType;
    public long clientId;
    public byte requestFlag;
    public byte permissionLevel;
    public long permissionExtra;
    public String signature;

    @Override
    public String toString() {
        return "PermissionRequest[type=" + requestType + ", clientId=" + clientId + ", flag=" + requestFlag
                + ", level=" + permissionLevel + ", extra=" + permissionExtra + "]";
    }
}
