package com.elveza.service.trade.bean.credit;

import java.io.Serializable;

/**
 * A row of the repayment lists: a contract (type 0 financing, 1 lending) or the sum of all (2),
 * with its name and code, entrust date, contract number, due date, the amount and quantity
 * financed or lent, the unpaid principal, interest and their total, the stock already returned.
 */
public class CreditCashRepayHy implements Serializable {
    public int type;
    public String name;
    public String code;
    public String wtrq;
    public String hybh;
    public String rzrqfx;
    public String dqrq;
    public String rzje;
    public String rzsl;
    public String rqsl;
    public String whbj;
    public String whxf;
    public String whze;
    public String yhzqsl;
}
