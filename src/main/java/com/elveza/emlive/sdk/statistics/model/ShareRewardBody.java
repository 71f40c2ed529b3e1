package com.elveza.emlive.sdk.statistics.model;

/**
 * A share to report: the channel, its kind (0 channel) and the platform it went to.
 */
public class ShareRewardBody {
    private String id;
    private int type;
    private int target_plat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTarget_plat() {
        return target_plat;
    }

    public void setTarget_plat(int target_plat) {
        this.target_plat = target_plat;
    }
}
