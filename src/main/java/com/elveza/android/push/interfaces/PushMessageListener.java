package com.elveza.android.push.interfaces;

import android.content.Context;

/**
 * Opens push messages of one kind when the user chooses them.
 */
public interface PushMessageListener<T extends IPushMessage> {
    void onMessage(Context context, T message);
}
