/*
 * Reads the comma-separated account list stored under "follows" in the private preferences file
 * "pf_local_follow", through one shared instance.
 */
package com.elveza.android.porfolio.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The accounts of the portfolios followed on this device while signed out. */
public final class PfLocalFollowCache {

    private static final String PREFS = "pf_local_follow";
    private static final String KEY = "follows";
    private static final PfLocalFollowCache instance = new PfLocalFollowCache();

    public static PfLocalFollowCache getInstance() {
        return instance;
    }

    public List<String> load(Context context) {
        String follows = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
        // A missing or empty value gives an empty list; otherwise the split parts come in a new
        // ArrayList that callers may change.
        return TextUtils.isEmpty(follows) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(follows.split(",")));
    }
}
