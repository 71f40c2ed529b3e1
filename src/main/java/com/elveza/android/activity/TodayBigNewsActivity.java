/*
 * Sets up a title bar whose left button closes the page. On first creation only, it loads the news
 * module's list fragment by class name into the container, passing the activity's extras on as the
 * fragment's arguments.
 */
package com.elveza.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.ui.titlebar.EMBaseTitleBar;

/**
 * Today's must-read news: the news module's big-news list under a title bar.
 */
public class TodayBigNewsActivity extends BaseActivity {

    /**
     * Named as a string and instantiated by reflection, so this screen needs no compile-time
     * reference to the news module's class.
     */
    static final String LIST_FRAGMENT = "com.elveza.android.news.fragment.BigNewsListFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_fragment);
        EMBaseTitleBar titleBar = (EMBaseTitleBar) findViewById(R.id.start_title_bar);
        titleBar.setTitle("今日必看");
        titleBar.getLeftCtv().setText("返回");
        titleBar.getLeftCtv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation the fragment manager restores the list itself; adding it only on first
        // creation keeps that restored fragment instead of replacing it with a fresh one.
        if (savedInstanceState == null) {
            Fragment list = Fragment.instantiate(this, LIST_FRAGMENT, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.start_fragment_container, list).commit();
        }
    }
}
