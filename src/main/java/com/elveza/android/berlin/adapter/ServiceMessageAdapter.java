/*
 * Binds service messages to rows from the list it was given. Each row compares its message's day
 * with the previous message's day to decide whether to show the day header. That means the list is
 * expected to keep same-day messages together in time order. The unread dot comes from
 * HomeMessageManager, looked up by getThirdMsgID.
 */
package com.elveza.android.berlin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.HomeMessageManager;
import com.elveza.sdk.home.bean.old.ServiceMessageReply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The service messages: each with its title, text and time; the first message of a day shows
 * the day above it, and an unread one a dot. The time view carries the day as its tag.
 */
public class ServiceMessageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Kept by reference as passed in; later changes to it show after notifyDataSetChanged.
     */
    private final List<ServiceMessageReply.Item> messages;

    public ServiceMessageAdapter(Context context, List<ServiceMessageReply.Item> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ServiceMessageReply.Item getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Day key in yyyy-MM-dd in the device's time zone. For example, messages at 23:50 and 00:10
     * fall on different days, so the second gets its own header.
     */
    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_service_message, parent, false);
        ServiceMessageReply.Item item = messages.get(position);
        String day = day(item.getSendTime());
        TextView group = (TextView) view.findViewById(R.id.tv_time_group);
        group.setText(day);
        // Row 0 always shows its day; later rows show it only when their day differs from the row
        // above.
        group.setVisibility(position == 0 || !day.equals(day(messages.get(position - 1).getSendTime())) ? View.VISIBLE : View.GONE);
        TextView time = (TextView) view.findViewById(R.id.msg_time);
        time.setText(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(item.getSendTime())));
        // The tag lets code holding the time view read the row's day without reformatting the send
        // time.
        time.setTag(day);
        ((TextView) view.findViewById(R.id.msg_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.msg_content)).setText(item.getContent());
        // INVISIBLE keeps the dot's space, so read and unread rows lay out the same.
        view.findViewById(R.id.msg_unread).setVisibility(HomeMessageManager.isRead(item.getThirdMsgID()) ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
