/*
 * Opens a user's profile as a web page inside H5Activity. The page address is built from the SDK
 * host plus a profile path.
 */
package com.elveza.emlive.common.profile;

import android.content.Context;
import android.content.Intent;

import com.elveza.emlive.home.view.activity.H5Activity;
import com.elveza.emlive.sdk.SdkConfig;

/**
 * Opens a live user's profile page.
 */
public final class ProfileNavigator {

    private ProfileNavigator() {
    }

    public static void openProfile(Context context, String userId) {
        // The id is appended to the query as given; H5Activity reads this url extra and loads it.
        context.startActivity(new Intent(context, H5Activity.class)
                .putExtra("url", SdkConfig.host() + "/lvbpages/profile?id=" + userId));
    }
}
