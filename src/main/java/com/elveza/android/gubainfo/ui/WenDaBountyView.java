package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.gubalib.R;
import com.elveza.home.bean.QAConfigData;

import java.util.ArrayList;
import java.util.List;

/**
 * The bounty amounts a question can offer, three to a row; one is chosen at a time (shown
 * selected), and choosing one tells the listener its position and amount.
 */
public class WenDaBountyView extends LinearLayout {

    /** An amount was chosen: its cell, its position and its money (yuan, as text). */
    public interface BountyItemClickListener {
        void onBountyItemClick(View view, int position, String money);
    }

    private static final int COLUMNS = 3;

    private final List<TextView> cells = new ArrayList<>();
    private BountyItemClickListener listener;

    public WenDaBountyView(Context context) {
        this(context, null);
    }

    public WenDaBountyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setBountyItemClickListener(BountyItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the amounts (their texts), none chosen. */
    public void setBountyList(Context context, List<QAConfigData.QARewards> rewards) {
        removeAllViews();
        cells.clear();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        LinearLayout row = null;
        for (int i = 0; i < rewards.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final QAConfigData.QARewards reward = rewards.get(i);
            final int position = i;
            final TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(pad, pad, pad, pad);
            cell.setText(reward.getText());
            cell.setTextColor(getResources().getColor(R.color.guba_text_content));
            cell.setBackgroundResource(R.drawable.guba_tab_rect_normal);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (listener != null) {
                        listener.onBountyItemClick(v, position, reward.getMoney());
                    }
                }
            });
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(pad, pad, pad, pad);
            row.addView(cell, params);
            cells.add(cell);
        }
        // The last row keeps its cells the width of the others.
        while (row != null && row.getChildCount() < COLUMNS) {
            row.addView(new View(context), new LayoutParams(0, 1, 1));
        }
    }

    private void select(int position) {
        for (int i = 0; i < cells.size(); i++) {
            boolean chosen = i == position;
            cells.get(i).setSelected(chosen);
            cells.get(i).setBackgroundResource(chosen ? R.drawable.guba_tab_rect_selected : R.drawable.guba_tab_rect_normal);
            cells.get(i).setTextColor(getResources().getColor(chosen ? R.color.guba_like_on : R.color.guba_text_content));
        }
    }

    /** The first amount's cell (null when there are none), for a caller that chooses it by clicking it. */
    public View setFirstBountyItemClicked() {
        return cells.isEmpty() ? null : cells.get(0);
    }
}
