package com.elveza.android.berlin;

import android.content.Intent;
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

    /** The page opens its sign-in and binding screens from the home screen, whose results come here. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
