/*
 * Lists the trade accounts given by a data source, marking the current one and offering select and
 * delete taps to one listener. The adapter keeps its own list: loadData refills it from the
 * source, and removeUser drops a row without asking the source again. setDataSource,
 * setCurrentUserId and setHideDelete only store values, so loadData or a refresh must follow them
 * before rows change.
 */
package com.elveza.android.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.TradeRule;

import java.util.ArrayList;
import java.util.List;

/**
 * The trade accounts of an account list: name and hidden account, the current one marked, a
 * delete button unless hidden. Where the accounts come from is the data source's business.
 */
public class AccountListAdapter extends BaseAdapter {

    /**
     * Gives the accounts to list. Screens name the method differently; the adapter asks
     * {@link #getUsers}, and each name stands for the next.
     */
    public interface AccountDataSource {
        /**
         * The adapter calls only this method, so a source may override any one method in the
         * chain. For example, a source overriding only fetchData is reached through getUsers,
         * getData, getAccounts and fetchData.
         */
        default ArrayList<? extends User> getUsers() {
            return getData();
        }

        default ArrayList<? extends User> getData() {
            return getAccounts();
        }

        default ArrayList<? extends User> getAccounts() {
            return fetchData();
        }

        default ArrayList<? extends User> fetchData() {
            return fetchUsers();
        }

        default ArrayList<? extends User> fetchUsers() {
            return fetchAccounts();
        }

        default ArrayList<? extends User> fetchAccounts() {
            // The end of the chain: a source that overrides nothing answers null, and loadData
            // then shows no rows.
            return null;
        }
    }

    /** The same, as the HK pages name it. */
    public interface DataSourceListener extends AccountDataSource {
    }

    /** Told when an account is chosen or its delete button tapped. */
    public interface AccountClickListener {
        void onSelect(User user);

        void onDelete(User user);
    }

    private final Context context;
    private final AccountClickListener clickListener;
    /**
     * The adapter's own copy of the accounts; removing a row here leaves the data source's list as
     * it was.
     */
    private final List<User> users = new ArrayList<User>();
    private AccountDataSource dataSource;
    private String currentUserId;
    private boolean hideDelete;

    public AccountListAdapter(Context context, AccountClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setDataSource(AccountDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setHideDelete(boolean hideDelete) {
        this.hideDelete = hideDelete;
    }

    /** Asks the data source for the accounts again. */
    public void loadData() {
        // Cleared first, so old accounts vanish even when there is no source or it answers null.
        users.clear();
        ArrayList<? extends User> data = dataSource == null ? null : dataSource.getUsers();
        if (data != null) {
            users.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void removeUser(User user) {
        // Removes the first equal account, or does nothing if none is listed.
        users.remove(user);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_trade_account, parent, false);
        final User user = users.get(position);
        TextView name = (TextView) view.findViewById(R.id.account_name);
        name.setText(user.getKhmc() + " " + TradeRule.getHiddenAccount(user.getUserId()));
        // Only a non-null account id equal to currentUserId is marked, so a null currentUserId
        // marks no row.
        name.setSelected(user.getUserId() != null && user.getUserId().equals(currentUserId));
        View delete = view.findViewById(R.id.account_delete);
        // Set on every bind because a recycled row may carry the other visibility.
        delete.setVisibility(hideDelete ? View.GONE : View.VISIBLE);
        // Listeners are set again on every bind so a recycled row reports the account now at this
        // position, not the one it showed before.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onDelete(user);
                }
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSelect(user);
                }
            }
        });
        return view;
    }
}
