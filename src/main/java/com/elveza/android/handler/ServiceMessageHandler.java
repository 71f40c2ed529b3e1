/*
 * Handles a pushed service notice by sending the app's MyMessage custom URL through CustomURL;
 * nothing in the message itself is read.
 */
package com.elveza.android.handler;

import android.content.Context;

import com.elveza.android.push.bean.EmServiceMessage;
import com.elveza.android.push.interfaces.PushMessageListener;
import com.elveza.android.util.CustomURL;

/**
 * Opens a pushed service notice: the user's messages.
 */
public class ServiceMessageHandler implements PushMessageListener<EmServiceMessage> {

    @Override
    public void onMessage(Context context, EmServiceMessage message) {
        CustomURL.handle(CustomURL.MyMessage.toString());
    }
}
