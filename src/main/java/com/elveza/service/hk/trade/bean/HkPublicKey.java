package com.elveza.service.hk.trade.bean;

/** The server's public key (base64 X.509) that the login password is encrypted with. */
public class HkPublicKey implements java.io.Serializable {
    private String keyContent;

    public String getKeyContent() {
        return keyContent;
    }

    public void setKeyContent(String keyContent) {
        this.keyContent = keyContent;
    }
}
