package com.elveza.android.berlin.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.HomeModuleManager;
import com.elveza.android.berlin.ui.home.bean.FunctionSection;
import com.elveza.android.ui.titlebar.EMBaseTitleBar;
import com.elveza.home.bean.HomePageData;

import java.util.ArrayList;
import java.util.List;

/**
 * The function icons of the home page: all icons by group, each marked when it is on the home
 * page; tapping one adds it to or takes it off the home page (at most nine), and the choice is
 * kept for the user. With "directAdd" the page opens ready to add.
 */
public class FeatureManagerActivity extends BaseActivity {

    static final int MAX_HOME_ICONS = 9;
    private final List<String> homeIds = new ArrayList<>();
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_list);
        EMBaseTitleBar titleBar = (EMBaseTitleBar) findViewById(R.id.start_title_bar);
        titleBar.setTitle(getIntent().getBooleanExtra("directAdd", false) ? "添加功能" : "功能管理");
        titleBar.getLeftCtv().setText("返回");
        titleBar.getLeftCtv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        container = (ViewGroup) findViewById(R.id.start_list_container);
        HomeModuleManager manager = HomeModuleManager.getInstance();
        manager.loadFunctionIds();
        for (HomePageData icon : manager.getHomeIcons(null, null)) {
            homeIds.add(icon.getId());
        }
        bind();
    }

    private void bind() {
        container.removeAllViews();
        for (FunctionSection section : HomeModuleManager.getInstance().buildFunctionSections(null, null)) {
            if (section.isHeader()) {
                TextView header = new TextView(this);
                header.setText(section.getName());
                header.setPadding(32, 24, 32, 8);
                container.addView(header);
                continue;
            }
            final HomePageData icon = section.getData();
            View row = LayoutInflater.from(this).inflate(R.layout.item_start_setting, container, false);
            ((TextView) row.findViewById(R.id.setting_title)).setText(icon.getTitle());
            ((TextView) row.findViewById(R.id.setting_value)).setText(homeIds.contains(icon.getId()) ? "已添加" : "添加");
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(icon.getId());
                }
            });
            container.addView(row);
        }
    }

    /** Adds the icon to the home page or takes it off, and keeps the choice. */
    void toggle(String id) {
        if (homeIds.contains(id)) {
            homeIds.remove(id);
        } else if (homeIds.size() >= MAX_HOME_ICONS) {
            Toast.makeText(this, "首页最多添加" + MAX_HOME_ICONS + "个功能", Toast.LENGTH_SHORT).show();
            return;
        } else {
            homeIds.add(id);
        }
        HomeModuleManager.getInstance().saveFunctionIds(new ArrayList<>(homeIds));
        bind();
    }
}
