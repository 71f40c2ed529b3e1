/*
 * Shows one kind's messages for a market, reading the kind and title from the arguments after the
 * base class has built the list. A tap marks an unread message read, both locally and through the
 * repository, and then opens where its kind leads. A long press asks before deleting the message.
 */
package com.elveza.android.message.messagecenetr.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.message.messagecenetr.contents.skip.MessageSkip;
import com.elveza.android.trade.R;
import com.elveza.android.util.CustomURL;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.api.TradeMessageApi;
import com.elveza.service.trade.bean.Message;

import java.util.List;

/**
 * The messages of one kind (arguments "ctype", "title", "market"): a tap reads a message and opens
 * where its kind leads ({@link MessageSkip}: a trade web page or an app link), a long press deletes it.
 */
public class TradeMessageDetailFragment extends TradeMessageListFragment {

    public static final String ARG_TYPE = "ctype";
    public static final String ARG_TITLE = "title";

    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without arguments, getInt yields 0 for the kind and the header gets no title.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        type = args.getInt(ARG_TYPE);
        ((TextView) mRootView.findViewById(R.id.trade_message_header)).setText(args.getString(ARG_TITLE));
        // Only the center marks all messages read, so the shared layout's button is hidden here.
        mRootView.findViewById(R.id.trade_message_all_read).setVisibility(View.GONE);
        return mRootView;
    }

    @Override
    protected int answerType() {
        return TradeMessageApi.TYPE_DETAIL_MESSAGES;
    }

    @Override
    protected List<Message> request() {
        // Whatever the repository returns at once is shown; the server's answer arrives later as
        // an event of answerType, which the base class handles.
        return repository.getDetailMessages(null, "", "-1", type, 20);
    }

    /** Marks the message read and opens where its kind leads, if anywhere. */
    @Override
    protected void onItemClick(Message m) {
        if (!m.isRead()) {
            m.citemstatus = 1;
            repository.updateMessageStatus(m.ctype, 1, m.ucid);
            show();
        }
        MessageSkip skip = new MessageSkip(m.ctype, m.time);
        // Nothing opens when the kind has no address or the fragment is detached, because both
        // branches need the activity.
        if (TextUtils.isEmpty(skip.url) || getActivity() == null) {
            return;
        }
        // Target 0 opens the address, after processUrl, in the H5 module's page with the skip's
        // extras; any other target goes to CustomURL.
        if (skip.target == 0) {
            Intent page = ModuleRouter.getModule(H5Module.class).createIntent(getActivity());
            page.putExtra("url", HomeConfig2.getInstance().processUrl(skip.url));
            page.putExtras(skip.getParams());
            startActivity(page);
        } else {
            CustomURL.handle(skip.url);
        }
    }

    @Override
    protected boolean onItemLongClick(final Message m) {
        showAlertDialog(getString(R.string.trade_message_delete_ask), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                repository.deleteMessage(m.ucid);
                // The item is removed after the repository call, and show() then updates the rows
                // and the empty text.
                items.remove(m);
                show();
            }
        });
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public List<Message> getMessages() {
        return items;
    }
}
