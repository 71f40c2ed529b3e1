package com.elveza.service.trade.bean.credit;

import com.elveza.service.trade.bean.Bank;

/** A bank bound to the credit account: as a fund account's bank, with its password flags. */
public class CreditBank extends Bank {
}
