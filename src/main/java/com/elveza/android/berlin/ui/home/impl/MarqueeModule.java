/*
 * Shows the content entries of its HomeModuleData in a MarqueeLayout that scrolls through them
 * automatically. initViews builds an ItemAdapter over the entry list and starts the scrolling;
 * onResume and onPause then start and stop it with the host's lifecycle. The marquee field stays
 * null before initViews runs and when the module hid for lack of entries, so both lifecycle
 * methods check it first.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.berlin.ui.view.ItemAdapter;
import com.elveza.android.berlin.ui.view.MarqueeLayout;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.JumpUtil;
import com.elveza.home.bean.HomeModuleData;
import com.elveza.home.model.FunctionItem;

import java.util.List;

/** The home page's scrolling line: its entries roll up one by one; a tap opens the one shown. */
public class MarqueeModule extends BaseHomeModule<HomeModuleData> {

    private MarqueeLayout marquee;

    public MarqueeModule(Context context, HomeModuleData data) {
        super(context, data);
    }

    @Override
    protected View createView() {
        return inflate(getContext(), R.layout.view_home_marquee, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initViews() {
        // The list is final so the anonymous adapter can read it. Count and views both come from
        // this one list.
        final List<FunctionItem> items = moduleData == null ? null : moduleData.getContent();
        if (CollectionUtil.isEmpty(items)) {
            setVisibility(GONE);
            return;
        }
        marquee = (MarqueeLayout) rootView.findViewById(R.id.home_marquee);
        marquee.setAdapter(new ItemAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final FunctionItem item = items.get(position);
                // A new TextView is inflated on every call and convertView goes unused. Passing
                // parent with false supplies layout params without attaching the view.
                TextView text = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_marquee, parent, false);
                text.setText(item.getTitle());
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EMLogEvent.w(v, item.getLabel());
                        // Each view's listener holds its own entry, so a tap opens the link of the
                        // entry that view shows.
                        JumpUtil.openUrl(v.getContext(), item.getJumpUrl());
                    }
                });
                return text;
            }
        });
        // Scrolling starts as soon as the adapter is set. onResume starts it again later, and
        // onPause stops it.
        marquee.startAutoScroll();
    }

    @Override
    public void onResume() {
        if (marquee != null) {
            marquee.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        if (marquee != null) {
            marquee.stopAutoScroll();
        }
    }
}
