/*
 * Binds four switches to boolean preferences by index, where SWITCHES[i] and KEYS[i] pair a view
 * with its key. Each switch starts from the stored value and writes it back on every change.
 */
package com.elveza.android.activity.settingactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.PrefsUtil;

/**
 * The message settings: which kinds of notification the app shows (news, self-stock, service
 * messages) and whether night hours are quiet; each switch is kept at once.
 */
public class NoficationSettingActivity extends BaseActivity {

    private static final int[] SWITCHES = {R.id.notify_news, R.id.notify_self_stock, R.id.notify_service, R.id.notify_quiet_night};
    /**
     * Must stay in the same order as SWITCHES and be at least as long, since the loop indexes both
     * arrays by position.
     */
    private static final String[] KEYS = {"notify_news", "notify_self_stock", "notify_service", "notify_quiet_night"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleText(getString(R.string.notification_setting_title));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (int i = 0; i < SWITCHES.length; i++) {
            // Copied into a final local so that each listener keeps its own key.
            final String key = KEYS[i];
            CompoundButton button = (CompoundButton) findViewById(SWITCHES[i]);
            // A missing key defaults to on, except quiet night, which defaults to off. The state
            // is set before the listener is attached, so loading it writes nothing back.
            button.setChecked(PrefsUtil.getBoolean(key, !"notify_quiet_night".equals(key)));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefsUtil.putBoolean(key, isChecked);
                }
            });
        }
    }
}
