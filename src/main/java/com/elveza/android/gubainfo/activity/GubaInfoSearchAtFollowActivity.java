/*
 * Loads the users the account follows once, on opening, then filters that list locally on each
 * change of the typed text. onEvent fills following, and show() rebuilds shown and the adapter's
 * rows in step. onPick encodes the chosen user's nickname and id into a mention token returned as
 * "AT_USER".
 */
package com.elveza.android.gubainfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elveza.account.AccountManager;
import com.elveza.android.gubainfo.activity.base.GubaSearchListActivity;
import com.elveza.android.gubainfo.network.bean.GubaRecommendFriendList;
import com.elveza.android.gubainfo.network.bean.UserInfo;
import com.elveza.android.gubainfo.text.handler.AtUserTextHandler;
import com.elveza.android.gubalib.R;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a user to mention among the ones the user follows (filtered by the name typed): the result
 * ("AT_USER") is the mention's token.
 */
public class GubaInfoSearchAtFollowActivity extends GubaSearchListActivity {

    /**
     * The whole answer, kept so each keystroke can filter again without a new request.
     */
    private final List<UserInfo> following = new ArrayList<>();
    /**
     * The users passing the filter, index-for-index with the adapter's rows, so a tapped position
     * finds its user.
     */
    private final List<UserInfo> shown = new ArrayList<>();
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = GubaRequestManager.getInstance().getFollowing(100, 1, AccountManager.AccountInfo.getUID()).requestId;
    }

    @Override
    protected int titleRes() {
        return R.string.guba_at_follow_title;
    }

    @Override
    protected int hintRes() {
        return R.string.guba_at_follow_search;
    }

    @Override
    protected void onPick(int position) {
        UserInfo user = shown.get(position);
        setResult(RESULT_OK, new Intent().putExtra("AT_USER",
                AtUserTextHandler.encode(user.getUser_nickname(), user.getUser_id())));
        finish();
    }

    @Override
    protected void onKeyword(String keyword) {
        // Filtering is local; typing sends no request.
        show();
    }

    @Override
    public void onEvent(GubaEvent event) {
        if (event.requestId != requestId) {
            return;
        }
        // Cleared even when the request failed, so a failure shows an empty list with the network
        // error note.
        following.clear();
        if (event.success) {
            GubaRecommendFriendList list = GubaRecommendFriendList.parseData((String) event.data);
            if (list != null && list.getDatalist() != null) {
                following.addAll(list.getDatalist());
            }
        }
        // The note's text is chosen here; show() decides whether it is visible.
        txtEmpty.setText(event.success ? R.string.guba_at_follow_none : R.string.guba_net_error);
        show();
    }

    /** The followed users whose nickname holds the text typed. */
    private void show() {
        String filter = edtSearch.getText().toString().trim();
        shown.clear();
        adapter.clear();
        for (UserInfo user : following) {
            // A null nickname counts as empty, so it matches only an empty filter.
            String name = user.getUser_nickname() == null ? "" : user.getUser_nickname();
            // The match is a case-sensitive substring test: the filter "ab" matches "xaby" but not
            // "AB", and an empty filter matches every user.
            if (name.contains(filter)) {
                shown.add(user);
                adapter.add(name);
            }
        }
        txtEmpty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
