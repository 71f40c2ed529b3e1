/*
 * Shows an account's quick login setting, hosting a single setting fragment that receives the
 * intent's extras as its arguments.
 */
package com.elveza.android.common.activity;

import android.os.Bundle;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.common.fragment.TradeAloginSettingFragment;
import com.elveza.android.trade.R;

/** The screen of an account's quick login setting ({@link TradeAloginSettingFragment}). */
public class TradeLoginSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_login_setting);
        // After recreation the fragment manager restores the earlier fragment, so one is added
        // only when the container is empty, keeping a single copy.
        if (getSupportFragmentManager().findFragmentById(R.id.trade_setting_container) == null) {
            TradeAloginSettingFragment setting = new TradeAloginSettingFragment();
            setting.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.trade_setting_container, setting).commitNow();
        }
    }
}
