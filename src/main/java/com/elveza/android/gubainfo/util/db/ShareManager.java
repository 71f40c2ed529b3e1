package com.elveza.android.gubainfo.util.db;

import android.content.Context;

import com.elveza.android.gubainfo.db.manager.GubaSessionManager;

/** The forum's kept values by key, in the forum's one store (see {@link GubaSessionManager}). */
public class ShareManager extends GubaSessionManager {

    private ShareManager(Context context) {
        super(context);
    }

    public static ShareManager getInstance(Context context) {
        return new ShareManager(context);
    }
}
