package com.elveza.android.lib.attachment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Opens an attachment (a PDF) from its address in the app that shows such files. */
public final class AttachmentOpener {

    private AttachmentOpener() {
    }

    /** False, with a message, when no app on the device shows the file. */
    public static boolean open(Activity activity, String url) {
        return open(activity, url, "application/pdf");
    }

    /** The same for a file of the given MIME type (a .doc, say). */
    public static boolean open(Activity activity, String url, String mimeType) {
        if (activity == null || url == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimeType);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
