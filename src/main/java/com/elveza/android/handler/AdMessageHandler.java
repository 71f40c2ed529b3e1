package com.elveza.android.handler;

import android.content.Context;
import android.os.Bundle;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.push.bean.AdMessage;
import com.elveza.android.push.interfaces.PushMessageListener;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.CustomURL;

/**
 * Opens a pushed promotion: an app URL in the app, a web address in a web page.
 */
public class AdMessageHandler implements PushMessageListener<AdMessage> {

    @Override
    public void onMessage(Context context, AdMessage message) {
        String url = message.getUrl();
        if (url == null || CustomURL.handle(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ModuleRouter.open(context, AppModuleConstants.WEB, bundle);
    }
}
