/*
 * Binds one contest ranking row: place, nickname and yield, with the yield coloured by its sign
 * through HomeViewUtils. Click events are named from a label shared by the whole list plus the
 * row's rank. A tap logs that event and opens the player's link, but only when the row has one.
 */
package com.elveza.android.berlin.ui.home.adapter;

import android.view.View;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.HomeViewUtils;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.JumpUtil;
import com.elveza.service.portfolio.bean.HomePageContestItem;

import java.util.List;

/** A contest's ranking rows: place, player and yield; a tap opens the player's portfolio. */
public class ContestAdapter extends HomeItemAdapter<HomePageContestItem> {

    /**
     * Prefix of the click event names, shared by every row of this list.
     */
    private final String label;

    public ContestAdapter(int layoutRes, List<HomePageContestItem> items, String label) {
        super(layoutRes, items);
        this.label = label;
    }

    @Override
    protected void bind(View itemView, final HomePageContestItem item, final int position) {
        ((TextView) itemView.findViewById(R.id.rank)).setText(item.getRanking());
        ((TextView) itemView.findViewById(R.id.user_name)).setText(item.getUidNick());
        TextView profit = (TextView) itemView.findViewById(R.id.profit);
        // A null rate shows a dash placeholder. Otherwise appendPercent formats it, and
        // setChangeColor colours the text by the same rate.
        profit.setText(item.getRate() == null ? "- - -" : HomeViewUtils.appendPercent(item.getRate()));
        HomeViewUtils.setChangeColor(profit, item.getRate());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without a jump URL do nothing on tap and log nothing.
                if (item.getJumpurl() != null) {
                    // The event name is the label plus the one-based row. For example, label
                    // "contest" with position 2 gives "contest.3".
                    EMLogEvent.w(v, label + "." + (position + 1));
                    JumpUtil.openUrl(v.getContext(), item.getJumpurl());
                }
            }
        });
    }
}
