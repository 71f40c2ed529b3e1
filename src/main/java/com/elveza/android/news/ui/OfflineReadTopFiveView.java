/*
 * Inflates the offline top-five layout into itself and exposes its title, bottom text and
 * RecyclerView as public fields for the caller to fill.
 */
package com.elveza.android.news.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.news.R;

/**
 * 离线阅读top5
 */
public class OfflineReadTopFiveView extends LinearLayout {
    private Context context;

    private LinearLayout rootLayout;
    public TextView titleView;
    public TextView bottomView;
    public RecyclerView recyclerView;

    public OfflineReadTopFiveView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this view as the root returns this view itself, which is why the cast to
        // LinearLayout holds.
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_offline_read_top_five, this);
        titleView = (TextView) rootLayout.findViewById(R.id.tv_title);
        bottomView = (TextView) rootLayout.findViewById(R.id.tv_bottom);
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.v_recycler);
    }
}
