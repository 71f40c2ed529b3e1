/*
 * Builds two rows in a plain list and keeps each row's value TextView, which bind refreshes after
 * every tap. The theme row steps through the SkinTheme values in their declared order and wraps
 * around at the end. The status-bar row flips an int setting between 1 and 0 in shared
 * preferences.
 */
package com.elveza.android.activity.settingactivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.ui.titlebar.EMBaseTitleBar;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * Display settings: the app's theme (tapping the entry moves to the next theme) and whether the
 * status bar takes the title bar's colour (the "isTranslucentSupport" setting the screens read).
 */
public class DisplaySettingsActivity extends BaseActivity {

    private TextView themeValue;
    private TextView statusBarValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_list);
        EMBaseTitleBar titleBar = (EMBaseTitleBar) findViewById(R.id.start_title_bar);
        titleBar.setTitle("显示设置");
        titleBar.getLeftCtv().setText("返回");
        titleBar.getLeftCtv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewGroup container = (ViewGroup) findViewById(R.id.start_list_container);
        themeValue = addRow(container, "皮肤", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkinTheme[] themes = SkinTheme.values();
                // Moves to the next theme and wraps around: with three themes, ordinal 2 moves to
                // (2 + 1) % 3 = 0, the first.
                SkinManager.setTheme(themes[(SkinManager.getTheme().ordinal() + 1) % themes.length], DisplaySettingsActivity.this);
                bind();
            }
        });
        statusBarValue = addRow(container, "沉浸式状态栏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStatusBarColored(!isStatusBarColored());
                bind();
            }
        });
        bind();
    }

    private TextView addRow(ViewGroup container, String title, View.OnClickListener onClick) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_start_setting, container, false);
        ((TextView) row.findViewById(R.id.setting_title)).setText(title);
        row.setOnClickListener(onClick);
        container.addView(row);
        // Returns the row's value view so bind can update it later without looking the row up
        // again.
        return (TextView) row.findViewById(R.id.setting_value);
    }

    private void bind() {
        themeValue.setText(SkinManager.getTheme().getThemeName());
        statusBarValue.setText(isStatusBarColored() ? "开" : "关");
    }

    boolean isStatusBarColored() {
        // Stored as an int where 1 means on; when nothing is stored the default is 1, so the
        // setting starts on.
        return getSharedPreferences("eastmoney", Context.MODE_PRIVATE).getInt("isTranslucentSupport", 1) == 1;
    }

    void setStatusBarColored(boolean colored) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the bind that follows already reads the new value.
        getSharedPreferences("eastmoney", Context.MODE_PRIVATE).edit().putInt("isTranslucentSupport", colored ? 1 : 0).apply();
    }
}
