/*
 * Plugin for the third-market tab: it creates the home fragment once and returns the same instance
 * on later calls, and it claims URLs that CustomURL matches as Home.
 */
package com.elveza.android.berlin;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elveza.android.thirdmarket.fragment.NewThirdMarketHomeFragment;
import com.elveza.android.util.CustomURL;
import com.elveza.plugin.BasePlugin;

public class ThirdMarketNavigator extends BasePlugin {

    private Fragment fragment;

    @Override
    public Fragment getFragment() {
        if (fragment == null) {
            fragment = new NewThirdMarketHomeFragment();
        }
        return fragment;
    }

    @Override
    public boolean canHandleUrl(String url) {
        boolean canHandle = false;
        // Needs a non-empty url and an attached host. A Home match asks the host to show this
        // plugin's tab and returns true; any other match, or no match, returns false.
        if (!TextUtils.isEmpty(url) && null != getHost()) {
            CustomURL customURL = CustomURL.getMatchedCustomURL(url);
            if (null != customURL) {
                switch (customURL) {
                    case Home:
                        getHost().onTabRequested(this);
                        canHandle = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return canHandle;
    }
}
