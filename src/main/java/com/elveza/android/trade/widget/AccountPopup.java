/*
 * Shows the locally stored trade accounts in a full-width drop-down under the anchor view and uses
 * the anchor's tag as the result. show() clears that tag, reloads the accounts and opens the list.
 * A pick writes the chosen user id to the tag and then dismisses, so the dismiss listener reads
 * either a user id or null for no choice. A removal deletes the account from local storage and
 * from the list, then tells the page while isDeleting() returns true.
 */
package com.elveza.android.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.manager.TradeLocalManager;

import java.util.ArrayList;

/**
 * The accounts used on this device, under the account input of the login page: choosing one
 * puts its id on the input (as its tag), removing one tells the page.
 */
public class AccountPopup extends PopupWindow {

    /** Told of an account removed. */
    public interface OnDeleteListener {
        void onClick(User user);
    }

    /**
     * Carries the result as well as placing the popup: its tag holds the picked user id.
     */
    private final View anchor;
    private final AccountListAdapter adapter;
    /**
     * Set only while onDelete runs, so code called during the removal can tell it apart from a
     * pick.
     */
    private boolean deleting;

    public AccountPopup(final Context context, final View anchor, OnDismissListener dismissListener,
                        final OnDeleteListener deleteListener) {
        super(context);
        this.anchor = anchor;
        adapter = new AccountListAdapter(context, new AccountListAdapter.AccountClickListener() {
            @Override
            public void onSelect(User user) {
                // The tag is written before dismiss() so the dismiss listener already sees the
                // choice.
                anchor.setTag(user.getUserId());
                dismiss();
            }

            @Override
            public void onDelete(User user) {
                deleting = true;
                // The account leaves local storage first, then its row, and only then is the page
                // told.
                TradeLocalManager.deleteTradeFuncNumber(context, user.getUserId());
                adapter.removeUser(user);
                if (deleteListener != null) {
                    deleteListener.onClick(user);
                }
                deleting = false;
            }
        });
        adapter.setDataSource(new AccountListAdapter.AccountDataSource() {
            @Override
            public ArrayList<? extends User> getUsers() {
                // Read from local storage each time the adapter loads, so the list follows any
                // removal.
                return new ArrayList<User>(TradeLocalManager.getAllTradeFuncNumberArray(context));
            }
        });
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setBackgroundColor(0xFFFFFFFF);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(dismissListener);
    }

    public void show() {
        // Clears the previous pick, so a dismiss without a choice leaves the tag null.
        anchor.setTag(null);
        adapter.loadData();
        showAsDropDown(anchor);
    }

    /** Whether an account is being removed (the popup closes then without a choice). */
    public boolean isDeleting() {
        return deleting;
    }
}
