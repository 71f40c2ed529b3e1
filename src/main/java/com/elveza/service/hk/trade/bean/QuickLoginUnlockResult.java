package com.elveza.service.hk.trade.bean;

/**
 * What unlocking a quick login of an HK account gave: as opening it, with the time the key was
 * made and whether quick login stays on.
 */
public class QuickLoginUnlockResult extends HkLoginResult {

    private String cssj;
    private String rapid_Flag;

    public String getCssj() {
        return cssj;
    }

    public void setCssj(String cssj) {
        this.cssj = cssj;
    }

    public String getRapid_Flag() {
        return rapid_Flag;
    }

    public void setRapid_Flag(String rapid_Flag) {
        this.rapid_Flag = rapid_Flag;
    }
}

