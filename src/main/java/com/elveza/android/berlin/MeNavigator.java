package com.elveza.android.berlin;

import android.support.v4.app.Fragment;

import com.elveza.android.berlin.fragment.MeFragment;
import com.elveza.plugin.BasePlugin;

public class MeNavigator extends BasePlugin {

    private Fragment fragment;

    @Override
    public Fragment getFragment() {
        // Created on first request and reused afterwards.
        if (fragment == null) {
            fragment = new MeFragment();
        }
        return fragment;
    }

}
