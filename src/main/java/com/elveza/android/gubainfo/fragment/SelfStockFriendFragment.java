package com.elveza.android.gubainfo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.elveza.account.AccountManager;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.service.guba.manager.GubaRequestManager;

/**
 * The self-stock page's 股友 tab (SelfStockMainFragment loads it by name): the posts of the users
 * that the signed-in user follows, newest first, paged; a guest is asked to log in. The page's
 * "com.action.gubainfo.NEEDREFRESHING" broadcast, sent when the tab is shown again, refreshes it.
 */
public class SelfStockFriendFragment extends PostBaseListFragment {

    private static final String ACTION_NEED_REFRESHING = "com.action.gubainfo.NEEDREFRESHING";

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListView != null && isLogin()) {
                refresh();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastUtil.registerReceiver(getContext(), refreshReceiver, new IntentFilter(ACTION_NEED_REFRESHING));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastUtil.unregisterReceiver(getContext(), refreshReceiver);
        super.onDestroy();
    }

    @Override
    public String getOnRefreshUrl(int countPerPage, int pageId) {
        return GubaRequestManager.baseUrl() + "/user/followingposts?userid=" + Uri.encode(AccountManager.AccountInfo.getUID())
                + "&ps=" + countPerPage + "&p=" + pageId;
    }

    /** The next page is paged through the refresh address. */
    @Override
    public String getOnGetDownUrl(int countPerPage, int pageId, String lastId) {
        return "";
    }
}
