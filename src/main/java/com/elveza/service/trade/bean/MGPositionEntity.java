package com.elveza.service.trade.bean;

import java.io.Serializable;

/** What of a stock the credit account may sell short (1223): code, name and the quantity lendable. */
public class MGPositionEntity implements Serializable {
    public String mZqdm;
    public String mZqmc;
    public String mZqky;
}
