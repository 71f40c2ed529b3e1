/*
 * Shows a list of forum users with a follow toggle per row, and opens the user's home page on a
 * click. initViews restores the list cached for the current account and then requests a fresh one.
 * Results come back through onEvent and are matched by request id. Follow and unfollow requests
 * record their request id in pendingFollows, so the result event can update the right user.
 * currentUid is set only by a successful list response. onResume uses it to refetch after an
 * account switch, and onPause uses it to cache under that account.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.AdapterModuleHelper;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.berlin.ui.home.HomeModuleManager;
import com.elveza.android.berlin.ui.home.HomeViewUtils;
import com.elveza.android.berlin.ui.home.OnItemClickListener;
import com.elveza.android.berlin.ui.home.adapter.GubaFriendsAdapter;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.util.log.LogUtil;
import com.elveza.home.bean.HomeModuleData;
import com.elveza.library.cache.db.DbCache;
import com.elveza.service.guba.manager.GubaRequestManager;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.bean.UserInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GubaFriendsModule extends BaseHomeModule<HomeModuleData> implements GubaFriendsAdapter.GubaFriendsListener {

    private static final String TAG = GubaFriendsModule.class.getSimpleName();
    private GubaFriendsAdapter adapter;
    /**
     * Handed to the adapter through setData, so it is only ever changed in place.
     */
    private List<UserInfo> friends;
    private int followRequestId;
    /**
     * Maps each follow or unfollow request id to the user it targets.
     */
    private HashMap<Integer, UserInfo> pendingFollows;
    /**
     * Stays null until the first successful list response, so until then onResume skips the
     * account check and cacheFriends saves nothing.
     */
    private String currentUid = null;

    public GubaFriendsModule(Context context, HomeModuleData data) {
        super(context, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the logged-in account has changed, the old list is cleared and refetched. adapter
        // must already have been set by initViews.
        if (currentUid != null && !currentUid.equals(AccountManager.AccountInfo.getUID())) {
            friends.clear();
            currentUid = AccountManager.AccountInfo.getUID();
            requestData();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        cacheFriends();
    }

    @Override
    public void initViews() {
        super.initViews();
        friends = new ArrayList<>();
        adapter = new GubaFriendsAdapter(getContext(), this);
        adapter.setData(friends);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recycler_view);
        moduleProvider = new AdapterModuleHelper<>(getContext(), adapter);
        HomeViewUtils.setupRecyclerView(recyclerView, moduleProvider);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes friends directly. The log key uses a 1-based position, so the
                // first row gives "wz1".
                String userId = friends.get(position).getUserId();
                Bundle bundle = new Bundle();
                bundle.putString("uid", userId);
                ModuleRouter.open(getContext(), AppModuleConstants.USER_HOME, "userhome", bundle);
                EMLogEvent.w(GubaFriendsModule.this, "jgg.tjgy.wz" + (position + 1), "14", userId);
            }
        });
        pendingFollows = new HashMap<>();
        // Restored before the request, so the cached list shows until the response arrives.
        restoreFriends();
        requestData();
    }

    @Override
    public void requestData() {
        followRequestId = GubaRequestManager.getInstance().getFollowFriends(3).requestId;
    }

    @Override
    public boolean isAutoLoad() {
        return true;
    }

    @SuppressWarnings("unused")
    public void onEvent(GubaEvent action) {
        switch (action.type) {
            // 关注 / 取消关注请求结果
            case 87:
            case 88:
                UserInfo userInfo = pendingFollows.get(action.requestId);
                // Type 88 is treated as follow and 87 as unfollow, which drives the new state and
                // the failure text.
                boolean follow = action.type == 88;
                if (action.success) {
                    if (userInfo != null) {
                        userInfo.setUserIsFollowing(follow);
                    }
                } else {
                    // The failure toast appears only for requests this module started; other
                    // modules' requests fail silently here.
                    if (pendingFollows.containsKey(action.requestId)) {
                        Toast.makeText(getContext(), follow ? "关注失败" : "取消关注失败", Toast.LENGTH_SHORT).show();
                    }
                }
                if (userInfo != null) {
                    adapter.refreshItem(userInfo.getUserId());
                }
                // The whole list is refreshed even for events that did not come from this module.
                adapter.notifyDataSetChanged();
                break;
            // 按用户同步关注状态
            case 103:
            case 104:
                if (action.data != null) {
                    for (UserInfo item : friends) {
                        if (action.data.equals(item.getUserId())) {
                            // data holds a user id. Type 103 marks that user as followed and 104
                            // as not followed, and no refresh is issued here.
                            item.setUserIsFollowing(action.type == 103);
                        }
                    }
                }

                break;
            // 好友列表请求结果
            case 99:
                // Only the latest list request counts; older responses are ignored.
                if (followRequestId == action.requestId) {
                    if (action.success && action.data != null) {
                        friends.clear();
                        friends.addAll((List<UserInfo>) action.data);
                        adapter.notifyDataSetChanged();
                        currentUid = AccountManager.AccountInfo.getUID();
                        setVisibility(VISIBLE);
                    } else if (friends.size() == 0) {
                        setVisibility(GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isScrollable() {
        return true;
    }


    private void cacheFriends() {
        if (friends.size() > 0 && currentUid != null) {
            LogUtil.debug(TAG, "cacheGubaData key : " + currentUid);
            // The key is the prefix plus currentUid, matching the key restoreFriends builds for
            // the same account. The entry expires after two days.
            DbCache.open("home_guba_friends" + currentUid).expire(2 * 24 * 60 * 60 * 1000).save(friends);
        }
    }

    private void restoreFriends() {
        List<UserInfo> list = HomeModuleManager.getInstance().getCached("home_guba_friends" + AccountManager.AccountInfo.getUID(),
                new TypeToken<List<UserInfo>>() {
                });
        if (list != null && list.size() > 0) {
            LogUtil.debug(TAG, "restore from cache key : " + AccountManager.AccountInfo.getUID());
            friends.addAll(list);
        }
    }


    @Override
    public void setFollowing(int pos) {
        UserInfo uInfo = friends.get(pos);
        HttpRequest request;
        // The current state chooses whether to follow or unfollow. The state itself changes only
        // when the result event arrives.
        if (uInfo.isUserIsFollowing()) {
            EMLogEvent.w(this, String.format("jgg.tjgy.wz%d.qxgz", pos + 1), "14", uInfo.getUserId());
            request = GubaRequestManager.getInstance().unfollow(uInfo.getUserId());
        } else {
            EMLogEvent.w(this, String.format("jgg.tjgy.wz%d.gz", pos + 1), "14", uInfo.getUserId());
            request = GubaRequestManager.getInstance().follow(uInfo.getUserId());
        }
        // Remembers the target user so onEvent can update it when the result event arrives.
        pendingFollows.put(request.requestId, uInfo);
    }
}
