/*
 * Binds each market analysis item's title, plus one line joining source and time, into its row. On
 * tap it logs the item's label as a click event and opens the article's jump URL.
 */
package com.elveza.android.berlin.ui.home.adapter;

import android.view.View;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.JumpUtil;
import com.elveza.home.bean.HomeModuleContent;

import java.util.List;

/** Market analyses: title, source and time; a tap opens the article. */
public class AnalyticAdapter extends HomeItemAdapter<HomeModuleContent.HomeAnalyticData> {

    public AnalyticAdapter(int layoutRes, List<HomeModuleContent.HomeAnalyticData> items) {
        super(layoutRes, items);
    }

    @Override
    protected void bind(View itemView, final HomeModuleContent.HomeAnalyticData item, int position) {
        ((TextView) itemView.findViewById(R.id.analytic_title)).setText(item.getTitle());
        // A missing source or time becomes empty, and trim drops the two spaces left at an end.
        // For example, a null source with time "10:30" shows "10:30".
        String info = (item.getSource() == null ? "" : item.getSource()) + "  " + (item.getTime() == null ? "" : item.getTime());
        ((TextView) itemView.findViewById(R.id.analytic_info)).setText(info.trim());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the article opens.
                EMLogEvent.w(v, item.getLabel());
                JumpUtil.openUrl(v.getContext(), item.getJumpurl());
            }
        });
    }
}
