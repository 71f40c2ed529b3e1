/*
 * Builds and shows alert dialogs: a share list limited to the channel numbers that channelName
 * knows, and a two-button confirm dialog. show drops unknown numbers while keeping the shown
 * numbers and the row names in step, so the row a tap reports leads back to its channel number for
 * the listener. showShareDialog only hands over to show, and every method returns a dialog it has
 * already shown.
 */
package com.elveza.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elveza.android.listener.ShareItemListener;

import java.util.ArrayList;
import java.util.List;

/** The share dialog: the channels asked for, by their numbers; a tap tells the listener. */
public final class ShareDialog {

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private ShareDialog() {
    }

    /** The channel's name, or null for a number the dialog does not know. */
    static String channelName(int item) {
        switch (item) {
            case 0:
                return "复制链接";
            case 1:
                return "微信好友";
            case 2:
                return "微信朋友圈";
            case 3:
                return "新浪微博";
            case 7:
                return "短信";
            case 8:
                return "邮件";
            case 11:
                return "文件";
            default:
                // A null name makes show leave the number out of the list.
                return null;
        }
    }

    public static AlertDialog show(Activity activity, int[] items, final ShareItemListener listener) {
        // shown and names grow together, so row i of the list is shown.get(i); for items {0, 5,
        // 2}, 5 has no name, the rows are two and shown is [0, 2], so a tap on row 1 gives the
        // listener 2.
        final List<Integer> shown = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int item : items) {
            String name = channelName(item);
            if (name != null) {
                shown.add(item);
                names.add(name);
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(shown.get(which));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        return dialog;
    }

    /** The share dialog of a page's screenshot. */
    public static AlertDialog showShareDialog(Activity activity, int[] items, ShareItemListener listener) {
        return show(activity, items, listener);
    }

    /**
     * Either listener may be null; its button then only closes the dialog.
     */
    public static AlertDialog showConfirmDialog(Context context, String message, String title, String ok, String cancel,
                                                DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, onOk)
                .setNegativeButton(cancel, onCancel)
                .create();
        dialog.show();
        return dialog;
    }
}
