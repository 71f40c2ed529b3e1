/*
 * Base of the trade message lists. onCreateView inflates the shared layout, takes the market from
 * the arguments and the repository from the market, and routes taps to the subclass hooks. onStart
 * shows what request() returns at once; later TradeEvent answers of the subclass's answerType are
 * parsed by readMessages and replace the list. Every change goes through show(), which calls
 * onShown and then updates the empty text and the adapter.
 */
package com.elveza.android.message.messagecenetr.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.message.messagecenetr.contents.account.HkTradeMessageRequester;
import com.elveza.android.message.messagecenetr.contents.account.MessageRepository;
import com.elveza.android.message.messagecenetr.contents.account.TradeMessageRequester;
import com.elveza.android.message.messagecenetr.contents.cons.MessageConst;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.service.trade.bean.Message;
import com.elveza.service.trade.event.TradeEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;


/**
 * A list of trade messages of a market (argument "market": A, HK or CREDIT; A when none): the kept
 * ones at once, then the message server's answer of the list's kind; taps go to the subclass.
 */
public abstract class TradeMessageListFragment extends TradeBaseFragment {

    public static final String ARG_MARKET = "market";

    /**
     * Shared with subclasses and read directly by the adapter, so after any change call show() to
     * let the rows follow.
     */
    protected final List<Message> items = new ArrayList<Message>();
    protected MessageConst.MessageMarketType market;
    protected MessageRepository repository;
    private MessageListAdapter adapter;
    private TextView empty;

    /** The message center of a market: the HK accounts' or the A-share (and credit) account's. */
    public static MessageRepository repositoryOf(MessageConst.MessageMarketType market) {
        // Only HK gets the HK requester; A and CREDIT share TradeMessageRequester. A new
        // repository is built on every call.
        return market == MessageConst.MessageMarketType.HK ? new HkTradeMessageRequester() : new TradeMessageRequester();
    }

    /**
     * Missing arguments, a missing name or an unknown name all give A; for example "HK" gives HK,
     * while "hk" gives A because valueOf is case-sensitive.
     */
    static MessageConst.MessageMarketType marketOf(Bundle arguments) {
        String name = arguments == null ? null : arguments.getString(ARG_MARKET);
        try {
            return name == null ? MessageConst.MessageMarketType.A : MessageConst.MessageMarketType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return MessageConst.MessageMarketType.A;
        }
    }

    /** The messages of an answer of the message server ({"Status", "Data": [...]}); null when refused or unreadable. */
    static List<Message> readMessages(String answer) {
        List<Message> messages = new ArrayList<Message>();
        try {
            JSONObject o = new JSONObject(answer);
            // The list is read only when Status is 0; a missing Status counts as -1. A refusal or
            // a missing Data array gives null, so the caller keeps its current items.
            JSONArray data = o.optInt("Status", -1) == 0 ? o.optJSONArray("Data") : null;
            if (data == null) {
                return null;
            }
            for (int i = 0; i < data.length(); i++) {
                // An entry that is not an object throws, which voids the whole answer; missing
                // fields take optString's and optInt's fallbacks, so citemstatus becomes 0.
                JSONObject m = data.getJSONObject(i);
                Message message = new Message();
                message.ucid = m.optString("ucid");
                message.ctype = m.optInt("ctype");
                message.title = m.optString("title");
                message.content = m.optString("content");
                message.time = m.optString("time");
                message.citemstatus = m.optInt("citemstatus");
                messages.add(message);
            }
        } catch (Exception e) {
            // A failure anywhere gives null, never a partial list.
            return null;
        }
        return messages;
    }

    /** Shows a message in a row of item_trade_message. */
    static void bind(View row, Message m) {
        ((TextView) row.findViewById(R.id.trade_message_title)).setText(m.title);
        ((TextView) row.findViewById(R.id.trade_message_content)).setText(m.content);
        ((TextView) row.findViewById(R.id.trade_message_time)).setText(m.time);
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the mark
        // shows.
        row.findViewById(R.id.trade_message_unread).setVisibility(m.isRead() ? View.INVISIBLE : View.VISIBLE);
    }

    /** The kind of the message server's answer this list shows ({@link com.elveza.service.trade.api.TradeMessageApi}). */
    protected abstract int answerType();

    /** Asks the server for the list; the kept messages, or null. */
    protected abstract List<Message> request();

    protected abstract void onItemClick(Message message);

    /**
     * Return true to consume the long press; the default false lets the normal click follow.
     */
    protected boolean onItemLongClick(Message message) {
        return false;
    }

    /** The list changed. */
    protected void onShown() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is set here, and subclasses call super first, so they can find their own views
        // in it afterwards.
        mRootView = inflater.inflate(R.layout.fragment_trade_message_center, container, false);
        market = marketOf(getArguments());
        repository = repositoryOf(market);
        empty = (TextView) mRootView.findViewById(R.id.trade_message_empty);
        ListView list = (ListView) mRootView.findViewById(R.id.trade_message_list);
        adapter = new MessageListAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradeMessageListFragment.this.onItemClick(items.get(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return TradeMessageListFragment.this.onItemLongClick(items.get(position));
            }
        });
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing in onStart reloads the list each time the fragment starts again, for example
        // on coming back from a detail page.
        refresh();
    }

    @Override
    public void refresh() {
        // A null result leaves the current items in place until the server's event brings the
        // list.
        List<Message> kept = request();
        if (kept != null) {
            show(kept);
        }
    }

    @Override
    public void onEvent(TradeEvent event) {
        // Events of another answer type, or without data, are ignored, so another list's answer
        // never replaces these items.
        List<Message> messages = event.type == answerType() && event.data != null ? readMessages(event.data) : null;
        if (messages != null) {
            show(messages);
        }
    }

    private void show(List<Message> messages) {
        // The list is replaced, not merged, and the same list object is kept because the adapter
        // and subclasses hold it.
        items.clear();
        items.addAll(messages);
        show();
    }

    protected void show() {
        // The empty view and the adapter are both set in onCreateView, so the null check keeps
        // show() from touching them before the view exists; onShown still runs.
        onShown();
        if (empty != null) {
            empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    private class MessageListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Message getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids do not stay the same when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row the ListView hands back is reused; bind sets all four fields it shows, so
            // nothing from the old message remains.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trade_message, parent, false);
            bind(row, getItem(position));
            return row;
        }
    }
}
