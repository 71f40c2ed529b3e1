package com.elveza.android.message.messagecenetr.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.message.messagecenetr.contents.manager.MessageCenterManager;
import com.elveza.android.trade.R;
import com.elveza.service.trade.api.TradeMessageApi;
import com.elveza.service.trade.bean.Message;

import java.util.List;

/**
 * The trade message center of a market: the latest message of each kind with its unread mark, the
 * unread count for the badges, "all read", and a kind's messages ({@link TradeMessageDetailFragment})
 * on a tap.
 */
public class TradeMessageCenterFragment extends TradeMessageListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView.findViewById(R.id.trade_message_all_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repository.markAllRead();
                for (Message m : items) {
                    m.citemstatus = 1;
                }
                show();
            }
        });
        return mRootView;
    }

    @Override
    protected int answerType() {
        return TradeMessageApi.TYPE_CENTER_MESSAGES;
    }

    @Override
    protected List<Message> request() {
        return repository.getCenterMessages();
    }

    @Override
    protected void onShown() {
        int unread = 0;
        for (Message m : items) {
            unread += m.isRead() ? 0 : 1;
        }
        MessageCenterManager.getInstance(market).setUnreadCount(unread);
    }

    /** Shows the kind's messages in place of the center (back comes back). */
    @Override
    protected void onItemClick(Message kind) {
        repository.sendSkipType(kind.ucid, kind.ctype);
        Bundle args = new Bundle();
        args.putString(ARG_MARKET, market.name());
        args.putInt(TradeMessageDetailFragment.ARG_TYPE, kind.ctype);
        args.putString(TradeMessageDetailFragment.ARG_TITLE, kind.title);
        TradeMessageDetailFragment detail = new TradeMessageDetailFragment();
        detail.setArguments(args);
        getFragmentManager().beginTransaction().replace(((View) getView().getParent()).getId(), detail)
                .addToBackStack(null).commit();
    }

    public List<Message> getKinds() {
        return items;
    }
}
