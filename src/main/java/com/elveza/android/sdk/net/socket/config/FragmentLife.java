package com.elveza.android.sdk.net.socket.config;

import android.support.v4.app.Fragment;

import com.elveza.android.lifecycle.ActivityBinder;

/** The life of a loop bound to a fragment: it runs while the fragment is shown. */
public class FragmentLife extends ActivityBinder {

    public FragmentLife(Fragment fragment) {
        super(fragment);
    }
}
