/*
 * Stand-in for the social SDK's debug log (the SDK is not served): a(message) writes the message
 * to the device log.
 */
package com.elbbbird.android.socialsdk.b;

import android.util.Log;

public final class b_2 {

    private b_2() {
    }

    public static void a(String message) {
        Log.d("SocialSDK", String.valueOf(message));
    }
}
