package com.elveza.android.gubainfo.module;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elveza.account.AccountManager;
import com.elveza.android.gubainfo.activity.GubaFragmentActivity;
import com.elveza.android.gubainfo.activity.GubaInfoProjPostActivity;
import com.elveza.android.gubainfo.fragment.DiscoverFragment;
import com.elveza.android.gubainfo.fragment.HotBlogFragment;
import com.elveza.android.gubainfo.fragment.ReportSearchFragment;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubalib.R;
import com.elveza.android.lib.modules.Module;
import com.elveza.android.lib.modules.navigator.Navigator;
import com.elveza.android.urlbuild.AppModuleConstants;

/**
 * The forum module's screens by view name, as the app opens them: "explore" (the discover page),
 * "userhome" (a user's page by "uid" and "anchor"), "following" (the users "uid" follows),
 * "MyGubaFriend" and "MyGubaFans" (the signed-in user's following and fans), "refer" (a post
 * forwarding a news article, from a web page's share), "post" (the post screen), "ReportSearch"
 * (the research report search) and "masterOpinion" (dfcft://kanpan: 看盘, the hot blog posts). The
 * forum's home (""), "myCollect", "myDiscuss", "privacySetting" and "recommendFriends" have no page
 * in the app and stay unrouted.
 */
public class GubaModule extends Module {

    @Override
    protected void onCreate(Application application) {
        registerNavigator(AppModuleConstants.GUBA, new Navigator() {
            @Override
            public boolean onStart(Context context, String viewName, Bundle extras) {
                if ("explore".equals(viewName)) {
                    context.startActivity(GubaFragmentActivity.intent(context, DiscoverFragment.class,
                            context.getString(R.string.guba_discover_title), extras).addFlags(newTask(context)));
                } else if ("userhome".equals(viewName)) {
                    StartActivityUtils.startUserHome(context, extras.getString("uid"), extras.getInt("anchor"));
                } else if ("following".equals(viewName)) {
                    StartActivityUtils.startFollowList(context, extras.getString("uid"), false);
                } else if ("MyGubaFriend".equals(viewName) || "MyGubaFans".equals(viewName)) {
                    StartActivityUtils.startFollowList(context, AccountManager.AccountInfo.getUID(),
                            "MyGubaFans".equals(viewName));
                } else if ("refer".equals(viewName)) {
                    StartActivityUtils.startRefer(context, extras.getString("stockCode"), extras.getString("yid"),
                            extras.getString("atText"), extras.getString("postTitle"), extras.getString("postText"),
                            extras.getString("imgUrl"));
                } else if ("post".equals(viewName)) {
                    Intent intent = new Intent(context, GubaInfoProjPostActivity.class).addFlags(newTask(context));
                    context.startActivity(extras == null ? intent : intent.putExtras(extras));
                } else if ("ReportSearch".equals(viewName)) {
                    context.startActivity(GubaFragmentActivity.intent(context, ReportSearchFragment.class,
                            context.getString(R.string.gubainfo_report_search_title), extras).addFlags(newTask(context)));
                } else if ("masterOpinion".equals(viewName)) {
                    context.startActivity(GubaFragmentActivity.intent(context, HotBlogFragment.class,
                            context.getString(R.string.guba_kanpan_title), extras).addFlags(newTask(context)));
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    private static int newTask(Context context) {
        return context instanceof android.app.Activity ? 0 : android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
    }
}
