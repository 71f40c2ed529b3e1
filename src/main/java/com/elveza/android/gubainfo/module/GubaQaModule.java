package com.elveza.android.gubainfo.module;

import android.support.v4.app.Fragment;
import android.view.View;

import com.elveza.android.gubainfo.fragment.GubaMsgFragment;
import com.elveza.android.gubainfo.fragment.PostReplyListFragment;
import com.elveza.android.gubainfo.qa.fragment.QAHomeFragment;
import com.elveza.android.gubainfo.util.GubaUtils;
import com.elveza.modules.api.QaModule;
import com.elveza.modules.api.ReplyListFragment;
import com.elveza.modules.guba.GubaArticleCollect;

/**
 * The forum and Q&amp;A module as the other parts use it: the Q&amp;A home page, a news article's
 * comments as a post's reply list, collecting articles, and the user's V mark.
 */
public class GubaQaModule implements QaModule {

    @Override
    public Fragment getQAHomeFragment() {
        return new QAHomeFragment();
    }

    @Override
    public Fragment getGubaMsgFragment() {
        return new GubaMsgFragment();
    }

    @Override
    public ReplyListFragment newPostReplyList4NewsFragment() {
        return new PostReplyListFragment();
    }

    @Override
    public GubaArticleCollect getGubaArticleCollect() {
        return new GubaArticleCollector();
    }

    @Override
    public void setVIcon(View iconView, String v) {
        iconView.setVisibility(GubaUtils.getVLevel(v) > 0 ? View.VISIBLE : View.GONE);
    }
}
