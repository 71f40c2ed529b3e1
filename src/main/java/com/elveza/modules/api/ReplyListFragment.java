package com.elveza.modules.api;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * The forum's reply list shown under a news article, as a fragment.
 */
public interface ReplyListFragment {

    Fragment getFragment();

    /** Shows a reply just posted (the posting screen's result) before the list reloads. */
    void addFakeData(Intent data);

    void setShareCount(int count);
}
