package com.elveza.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.stock.R;
import com.elveza.android.ui.UISwitch;
import com.elveza.android.util.PrefsUtil;

import java.util.Arrays;

/**
 * The K-line chart's settings: which indicators it shows, each switched on or off and kept; the
 * chart reads them when it starts.
 */
public class KLineConfigActivity extends BaseActivity {

    static final String[] INDICATORS = {"MA", "VOL", "MACD", "KDJ", "RSI"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);
        ((TextView) findViewById(R.id.setting_title)).setText("K线设置");
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewGroup list = (ViewGroup) findViewById(R.id.setting_list);
        for (int i = 0; i < INDICATORS.length; i++) {
            addSwitch(list, INDICATORS[i], "kline_index_" + INDICATORS[i], i < 2);
        }
    }

    /** Whether the K-line shows the indicator: its kept switch; MA and VOL until one is kept. */
    public static boolean isIndicatorOn(String indicator) {
        return PrefsUtil.getBoolean("kline_index_" + indicator, Arrays.asList(INDICATORS).indexOf(indicator) < 2);
    }

    /** A row with the name and a switch whose state is kept under the key. */
    public static void addSwitch(ViewGroup list, String name, final String key, boolean fallback) {
        View row = LayoutInflater.from(list.getContext()).inflate(R.layout.list_item_kline_index, list, false);
        ((TextView) row.findViewById(R.id.tv_index_name)).setText(name);
        row.findViewById(R.id.tv_set_params).setVisibility(View.GONE);
        row.findViewById(R.id.img_drag).setVisibility(View.GONE);
        UISwitch uiSwitch = (UISwitch) row.findViewById(R.id.cb_enable);
        uiSwitch.setSwitchState(PrefsUtil.getBoolean(key, fallback));
        uiSwitch.setOnUISwitchDelegate(new UISwitch.UISwitchDelegate() {
            @Override
            public void onUISwitchDelegate(boolean isOn) {
                PrefsUtil.putBoolean(key, isOn);
            }
        });
        list.addView(row);
    }
}
