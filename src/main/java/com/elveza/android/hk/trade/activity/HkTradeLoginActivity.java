/*
 * Hosts HkTradeLoginFragment with the caller's extras. The result is preset to RESULT_CANCELED
 * with the caller's intent, so leaving without signing in reports a cancel.
 */
package com.elveza.android.hk.trade.activity;

import android.os.Bundle;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.hk.trade.fragment.HkTradeLoginFragment;
import com.elveza.android.trade.R;

/** Holds the HK/US login screen; it ends with the login's result (RESULT_OK once signed in). */
public class HkTradeLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hk_trade_login);
        setResult(RESULT_CANCELED, getIntent());
        // Added only on a fresh start; after a recreation the fragment manager restores the
        // existing login fragment, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.hk_login_container, HkTradeLoginFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
