/*
 * Shows a user's Q&A tab as one list of mixed rows, with a row adapter registered per bean class
 * and the adapter for each item chosen by that item's class. Tab taps do not load anything here;
 * they look up a UserHomeQAFragment.requestList in the holder's extras under REQUEST_LIST and pass
 * it the tab's index, so the screen must put that callback there. If it is missing, taps do
 * nothing.
 */
package com.elveza.android.gubainfo.adapter.homepage.qa;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.data.ContextKey;
import com.elveza.android.display.list.adapter.BaseItemAdapter;
import com.elveza.android.display.list.adapter.ItemViewHolder;
import com.elveza.android.display.list.adapter.MultiTypeAdapter;
import com.elveza.android.gubainfo.adapter.homepage.qa.bean.QAError;
import com.elveza.android.gubainfo.adapter.homepage.qa.bean.QALabel;
import com.elveza.android.gubainfo.fragment.UserHomeQAFragment;
import com.elveza.android.gubainfo.qa.adapter.QARowAdapters;
import com.elveza.android.gubalib.R;
import com.elveza.service.guba.bean.qa.DZData;
import com.elveza.service.guba.bean.qa.HotList;
import com.elveza.service.guba.bean.qa.V2.QuestionUserV2;

/**
 * The rows of a user's Q&A tab: their record, the tabs (all, questions, answers; a tap asks the
 * screen for that list), the items and, when there are none, why.
 */
public class UserHomeQAAdapter extends MultiTypeAdapter {

    /**
     * The key under which the screen puts its list-request callback in the item extras that
     * TabsItem reads.
     */
    static final ContextKey<UserHomeQAFragment.requestList> REQUEST_LIST = ContextKey.create("$requestList");

    /**
     * Question and answer rows reuse the shared row adapters of QARowAdapters, and only the
     * record, tabs and error rows are defined here.
     */
    public UserHomeQAAdapter() {
        register(DZData.class, new RecordItem());
        register(QALabel.class, new TabsItem());
        register(HotList.class, new QARowAdapters.HotListItem());
        register(QuestionUserV2.class, new QARowAdapters.QuestionUserItem());
        register(QAError.class, new ErrorItem());
    }

    /**
     * The record row fills guba_qa_record with four counts in this order: questions, answers, best
     * answers, likes.
     */
    static class RecordItem extends BaseItemAdapter<DZData> {
        @Override
        protected int onGetLayoutId() {
            return R.layout.gb_item_qa_row;
        }

        @Override
        public void bindData(ItemViewHolder holder, DZData data, int position) {
            ((TextView) holder.findView(R.id.txt_row_title)).setText(holder.itemView.getResources().getString(
                    R.string.guba_qa_record, data.getQuestionCount(), data.getAnswerCount(), data.getBestCount(), data.getLikeCount()));
            // The shared row layout also has content and meta views, which this row does not use
            // and so hides.
            holder.findView(R.id.txt_row_content).setVisibility(View.GONE);
            holder.findView(R.id.txt_row_meta).setVisibility(View.GONE);
        }
    }

    static class TabsItem extends BaseItemAdapter<QALabel> {
        /**
         * Each tab is bound in turn by index, so the label's names array needs at least three
         * entries or binding throws.
         */
        private static final int[] IDS = {R.id.txt_tab_0, R.id.txt_tab_1, R.id.txt_tab_2};

        @Override
        protected int onGetLayoutId() {
            return R.layout.gb_item_qa_tabs;
        }

        @Override
        public void bindData(final ItemViewHolder holder, QALabel label, int position) {
            for (int i = 0; i < IDS.length; i++) {
                // The final copy of the index lets each click listener keep its own tab index, 0,
                // 1 or 2.
                final int type = i;
                TextView tab = (TextView) holder.findView(IDS[i]);
                tab.setText(label.getNames()[i]);
                // Only the tab whose index equals the label's selection looks selected; a value
                // outside 0 to 2 selects none.
                tab.setSelected(label.getSelected() == i);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback is looked up when the tab is clicked, not when it is bound,
                        // so a callback put in later is still found.
                        UserHomeQAFragment.requestList request = holder.getExtras().get(REQUEST_LIST);
                        if (request != null) {
                            request.request(type);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shares the plain row layout with RecordItem and writes only the title.
     */
    static class ErrorItem extends BaseItemAdapter<QAError> {
        @Override
        protected int onGetLayoutId() {
            return R.layout.gb_item_qa_row;
        }

        @Override
        public void bindData(ItemViewHolder holder, QAError error, int position) {
            TextView title = (TextView) holder.findView(R.id.txt_row_title);
            // A message from the answer wins, and without one type 0 shows the no-data text while
            // any other type shows the network-error text.
            title.setText(!TextUtils.isEmpty(error.getMessage()) ? error.getMessage()
                    : holder.itemView.getResources().getString(error.getType() == 0 ? R.string.guba_no_data : R.string.guba_net_error));
            holder.findView(R.id.txt_row_content).setVisibility(View.GONE);
            holder.findView(R.id.txt_row_meta).setVisibility(View.GONE);
        }
    }
}
