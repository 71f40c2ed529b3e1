/*
 * Binds a list of mixed objects into the news row layout, choosing by type: reminders, one row of
 * all secretary Q&A, notices, and anything else as plain text, such as section titles or the
 * strings from ReportListAdapter. show hides the digest when it is null or empty, and hides the
 * time only when it is null. Only notice rows are clickable; their taps go to the page's callback.
 */
package com.elveza.android.news.adapter;

import android.view.View;
import android.widget.TextView;

import com.elveza.android.display.adapter.base.BaseViewHolder;
import com.elveza.android.news.R;
import com.elveza.android.news.callback.ItemClickCallback;
import com.elveza.android.news.fragment.StockItemBaseFragment;
import com.elveza.service.news.bean.StockItemAskDMResp;
import com.elveza.service.news.bean.StockItemListItem;
import com.elveza.service.news.bean.StockItemNoticeEventReminderResp;

/**
 * A stock's notices page: the section titles, its reminders, the board secretary's answers and
 * the company's notices; a tapped notice goes to the page's {@link ItemClickCallback}.
 */
public class NoticeListAdapter extends com.elveza.android.display.adapter.base.BaseListAdapter<Object> {

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_news_list;
    }

    @Override
    protected void onBindItem(final BaseViewHolder holder, final Object item, final int position) {
        TextView title = holder.getView(R.id.news_item_title);
        TextView digest = holder.getView(R.id.news_item_digest);
        TextView time = holder.getView(R.id.news_item_time);
        // Holders are recycled and only notice rows set a listener, so it is cleared first;
        // otherwise a title row could keep a notice's tap.
        holder.itemView.setOnClickListener(null);
        if (item instanceof StockItemNoticeEventReminderResp.ListItem) {
            StockItemNoticeEventReminderResp.ListItem reminder = (StockItemNoticeEventReminderResp.ListItem) item;
            show(title, reminder.getTitle(), digest, reminder.getContent(), time, reminder.getDate());
        } else if (item instanceof StockItemAskDMResp) {
            StringBuilder answers = new StringBuilder();
            // A null data list leaves the digest empty, so show hides it.
            if (((StockItemAskDMResp) item).getData() != null) {
                for (StockItemAskDMResp.QuestionBean q : ((StockItemAskDMResp) item).getData()) {
                    answers.append("问：").append(q.getQuestion()).append("\n答：").append(q.getAnswer()).append('\n');
                }
            }
            // trim drops the final newline. The null time hides the time view.
            show(title, "问董秘", digest, answers.toString().trim(), time, null);
        } else if (item instanceof StockItemListItem) {
            final StockItemListItem notice = (StockItemListItem) item;
            // It may be null, and then a tap does nothing.
            final ItemClickCallback callback = getContext(StockItemBaseFragment.itemClickKey);
            show(title, notice.getTitle(), digest, notice.getSource(), time, notice.getDate());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onClick(holder, notice, position);
                    }
                }
            });
        } else {
            // Any other item, for example a section title string, becomes the title alone, and
            // both digest and time are hidden.
            show(title, String.valueOf(item), digest, null, time, null);
        }
    }

    private static void show(TextView title, String titleText, TextView digest, String digestText, TextView time,
                             String timeText) {
        title.setText(titleText);
        digest.setText(digestText);
        // The digest hides on null or empty. The time below hides only on null, so an empty date
        // still leaves its view visible.
        digest.setVisibility(digestText == null || digestText.isEmpty() ? View.GONE : View.VISIBLE);
        time.setText(timeText);
        time.setVisibility(timeText == null ? View.GONE : View.VISIBLE);
    }
}
