package com.elveza.android.trade.fragment.credit;

import com.elveza.android.common.activity.TradeCreditEntryActivity;

/**
 * The credit login that the credit trade home opens to switch accounts: the login of
 * {@link TradeCreditEntryActivity}.
 */
public class CreditLoginWithoutDFCFActionbarActivity extends TradeCreditEntryActivity {
}
