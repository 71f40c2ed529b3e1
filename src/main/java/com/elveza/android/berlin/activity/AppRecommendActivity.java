/*
 * Shows a title bar whose left button finishes the activity, and below it a web fragment that
 * loads the URL read from MeConfig.appRecommendUrl.
 */
package com.elveza.android.berlin.activity;

import android.os.Bundle;
import android.view.View;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.h5.base.EastmoenyBaseH5Fragment;
import com.elveza.android.ui.titlebar.EMBaseTitleBar;
import com.elveza.config.MeConfig;

/**
 * The apps the company recommends: its web page (MeConfig.appRecommendUrl) under a title bar.
 */
public class AppRecommendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_fragment);
        EMBaseTitleBar titleBar = (EMBaseTitleBar) findViewById(R.id.start_title_bar);
        titleBar.setTitle("应用推荐");
        titleBar.getLeftCtv().setText("返回");
        titleBar.getLeftCtv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This runs only on first creation: after a recreate the fragment manager restores the
        // existing fragment, and replacing it again would make a new page.
        if (savedInstanceState == null) {
            EastmoenyBaseH5Fragment page = new EastmoenyBaseH5Fragment();
            Bundle args = new Bundle();
            args.putString("url", MeConfig.appRecommendUrl.get());
            page.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.start_fragment_container, page).commit();
        }
    }
}
