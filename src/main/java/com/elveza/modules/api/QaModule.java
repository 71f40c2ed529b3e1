package com.elveza.modules.api;

import android.support.v4.app.Fragment;
import android.view.View;

import com.elveza.modules.guba.GubaArticleCollect;

/**
 * The forum and Q&amp;A module, as the other parts of the app use it.
 */
public interface QaModule {

    /** The Q&amp;A home page. */
    Fragment getQAHomeFragment();

    /** The forum messages of the user. */
    Fragment getGubaMsgFragment();

    /** A new reply list for a news article's comments. */
    ReplyListFragment newPostReplyList4NewsFragment();

    /** The collecting of forum articles, or null when the module has none. */
    GubaArticleCollect getGubaArticleCollect();

    /** Shows the user's verified mark (v) on the icon view. */
    void setVIcon(View iconView, String v);
}
