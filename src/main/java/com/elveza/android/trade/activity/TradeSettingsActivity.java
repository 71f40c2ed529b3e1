package com.elveza.android.trade.activity;

import com.elveza.android.common.activity.TradeLoginSettingActivity;

/**
 * The trade settings of an account type (extra "type_k"); the credit trade frame's "设置" opens it
 * for the credit account, whose setting is its quick login.
 */
public class TradeSettingsActivity extends TradeLoginSettingActivity {

    /** The account type whose settings are shown. */
    public enum SETTING_TYPE {
        RZRQ
    }
}
