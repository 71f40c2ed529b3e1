package com.elveza.service.trade.bean.credit;

import com.elveza.service.trade.bean.RevokeResult;

/** What became of one credit entrust asked to be cancelled (status 0 cancelled). */
public class CreditRevokeResult extends RevokeResult {
}
