/*
 * Opens an attachment's address in the app's web screen, whose intent comes from the H5 module
 * that the module router returns; nothing happens without that module.
 */
package com.elveza.android.lib.attachment;

import android.content.Context;
import android.content.Intent;

import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;

/**
 * Opens an article's attachment (a PDF) in the app's web page.
 */
public class AttachmentViewer {

    public static void open(Context context, String url) {
        H5Module h5 = ModuleRouter.getModule(H5Module.class);
        // With no H5 module registered the call returns silently, and the caller gets no sign that
        // nothing opened.
        if (h5 == null) {
            return;
        }
        Intent intent = h5.createIntent(context);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
