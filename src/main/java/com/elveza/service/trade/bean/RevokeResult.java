package com.elveza.service.trade.bean;

import java.io.Serializable;

/**
 * The outcome of cancelling one entrust: status 0 when cancelled, with its note or error.
 */
public class RevokeResult implements Serializable {
    public String mWtbh;
    public int mStatus;
    public String mCdsm;
    public String mMessage;
}
