/*
 * Lists the user's forum messages with a "more" footer, and loads page 1 when the view is created.
 * load sends a request and keeps it, and answers come back later as GubaEvents to onEvent, which
 * ignores any event whose requestId differs from the kept request. A good answer commits the
 * requested page, replaces the list for page 1 or appends for later pages, and shows the footer
 * while fewer messages are listed than the forum's total.
 */
package com.elveza.android.gubainfo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.gubainfo.fragment.base.ParentFragment;
import com.elveza.android.gubainfo.network.bean.UserInfo;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubalib.R;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.util.JsonUtil;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.List;

/**
 * The user's forum messages (the messages page's "互动消息" tab): others' replies to the user's
 * posts and posts or replies that mention the user, newest first, more on demand; a tap opens the
 * post. Without messages, or when the forum refuses, the page says so.
 */
public class GubaMsgFragment extends ParentFragment {

    /**
     * The number of messages asked for per page.
     */
    private static final int PAGE_SIZE = 20;

    private ArrayAdapter<Message> adapter;
    private TextView txtEmpty;
    private TextView txtMore;
    /**
     * Only the latest request is kept, so the answer to an earlier one that arrives afterwards is
     * dropped.
     */
    private HttpRequest request;
    /**
     * The last page that loaded; tapping "more" asks for the page after it.
     */
    private int page = 1;
    /**
     * The page of the request in flight, copied to page only on success, so a failed "more" asks
     * for the same page again: with page 2 loaded, a tap asks for 3, a failure keeps 2, and the
     * next tap asks for 3 again.
     */
    private int requestedPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_guba_msg, container, false);
        ListView list = (ListView) root.findViewById(R.id.list_guba_msg);
        txtEmpty = (TextView) root.findViewById(R.id.txt_guba_msg_empty);
        txtMore = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
        txtMore.setText(R.string.guba_msg_more);
        txtMore.setVisibility(View.GONE);
        // The footer is added as not selectable, so the list's item click never sees it and item
        // positions still match the adapter's.
        list.addFooterView(txtMore, null, false);
        txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(page + 1);
            }
        });
        adapter = new ArrayAdapter<Message>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Message message = getItem(position);
                // A message without a user shows an empty name.
                String name = message.user == null ? "" : message.user.getUser_nickname();
                ((TextView) row.findViewById(android.R.id.text1)).setText(getString(
                        "at".equals(message.kind) ? R.string.guba_msg_at : R.string.guba_msg_reply, name, message.time));
                ((TextView) row.findViewById(android.R.id.text2)).setText(message.text);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = adapter.getItem(position);
                // Opens the post by its id and type from the message.
                StartActivityUtils.startGubaContent(mActivity, message.post_id, message.post_type);
            }
        });
        load(1);
        return root;
    }

    private void load(int page) {
        requestedPage = page;
        request = GubaRequestManager.getInstance().requestMessages(page, PAGE_SIZE);
    }

    @Override
    public void onEvent(GubaEvent event) {
        super.onEvent(event);
        // The adapter check skips events that arrive before the view has been created.
        if (request == null || event.requestId != request.requestId || adapter == null) {
            return;
        }
        // Only a successful event is parsed, so a failure goes on as null.
        Messages messages = event.isSuccess ? JsonUtil.fromJson((String) event.getData(), Messages.class) : null;
        // Only rc 1 with a list counts as success.
        if (messages == null || messages.rc != 1 || messages.re == null) {
            // The forum's own message is shown when it is not empty, otherwise the network-error
            // text.
            txtEmpty.setText(messages != null && messages.me != null && messages.me.length() > 0
                    ? messages.me : getString(R.string.guba_net_error));
            // The empty text shows only when nothing is listed, and rows already listed stay after
            // a failure.
            txtEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            return;
        }
        page = requestedPage;
        // Page 1 is a fresh load, so earlier rows are cleared before adding.
        if (page == 1) {
            adapter.clear();
        }
        adapter.addAll(messages.re);
        txtEmpty.setText(R.string.guba_msg_empty);
        txtEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        // With a total count of 45 and 20 per page, the footer shows after pages 1 and 2 and hides
        // once 45 are listed.
        txtMore.setVisibility(adapter.getCount() < messages.count ? View.VISIBLE : View.GONE);
    }

    /** A page of messages as the forum answers it. */
    static class Messages {
        /**
         * These fields are filled by name from the answer's JSON.
         */
        int rc;
        String me;
        int count;
        List<Message> re;
    }

    /** A message: "reply" to the user's post or "at" (a mention), its text and time, the post and who wrote. */
    static class Message {
        /**
         * The row reads "at" as a mention, and any other value gets the reply text.
         */
        String kind;
        String text;
        String time;
        String post_id;
        String post_type;
        UserInfo user;
    }
}
