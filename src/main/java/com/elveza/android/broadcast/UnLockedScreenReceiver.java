package com.elveza.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elveza.android.network.speedmeasurement.NetworkSpeedMeasurement;

/**
 * Told when the user unlocks the screen (ACTION_USER_PRESENT): the quote server checks, paused
 * while the app was in the background, go on.
 */
public class UnLockedScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            NetworkSpeedMeasurement.getInstance().resume(false);
        }
    }
}
