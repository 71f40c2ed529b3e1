/*
 * Binds each data center entry's icon, title and subtitle into its row. On tap it logs the entry's
 * label as a click event, then opens the entry's jump URL.
 */
package com.elveza.android.berlin.ui.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.JumpUtil;
import com.elveza.home.bean.HomeModuleContent;

import java.util.List;

/** Data center entries: icon, title and subtitle; a tap opens the entry's function. */
public class DataCenterAdapter extends HomeItemAdapter<HomeModuleContent.DataCenterData> {

    public DataCenterAdapter(int layoutRes, List<HomeModuleContent.DataCenterData> items) {
        super(layoutRes, items);
    }

    @Override
    protected void bind(View itemView, final HomeModuleContent.DataCenterData item, int position) {
        // The icon is loaded from the entry's URL by BitmapUtils.
        BitmapUtils.displayImage(item.getIconUrl(), (ImageView) itemView.findViewById(R.id.data_center_icon));
        ((TextView) itemView.findViewById(R.id.data_center_title)).setText(item.getTitle());
        ((TextView) itemView.findViewById(R.id.data_center_subtitle)).setText(item.getSubtitle());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is logged first, so the event is recorded before the new page opens.
                EMLogEvent.w(v, item.getLabel());
                JumpUtil.openUrl(v.getContext(), item.getJumpUrl());
            }
        });
    }
}
