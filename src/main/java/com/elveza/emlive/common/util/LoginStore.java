/*
 * Persists the live account as JSON under one fixed key in the app's LocalStore. Clearing writes
 * null under the same key.
 */
package com.elveza.emlive.common.util;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.JsonUtil;
import com.elveza.cache.LocalStore;
import com.elveza.emlive.sdk.account.model.Account;

/**
 * The live account kept on the device between runs.
 */
public class LoginStore {

    private static final String KEY = "live_login_account";
    private final LocalStore store = LocalStore.getInstance(AppContext.getContext());

    /**
     * Each save overwrites the previously stored account, because the key never changes.
     */
    public void save(Account account) {
        store.put(KEY, JsonUtil.toJson(account));
    }

    public void clear() {
        store.put(KEY, null);
    }
}
