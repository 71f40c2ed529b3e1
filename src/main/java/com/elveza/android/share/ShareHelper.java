package com.elveza.android.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.elbbbird.android.socialsdk.otto.ShareBusEvent;
import com.elveza.android.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The app's share: a dialog of the places to share to (those not hidden by the caller); the one
 * chosen is told to the listener and handed to the social SDK, whose result arrives on the event
 * bus as a {@link ShareBusEvent}. The SDK is a stand-in here: it does not reach the platforms and
 * reports each share as done.
 */
public class ShareHelper {

    public static final int ITEM_WEIXIN = 1;
    public static final int ITEM_PENGYOUQUAN = 2;
    public static final int ITEM_SINA = 3;
    public static final int ITEM_MESSAGE = 7;

    private static final int[] ITEMS = {ITEM_WEIXIN, ITEM_PENGYOUQUAN, ITEM_SINA, ITEM_MESSAGE};
    private static final String[] NAMES = {"微信好友", "微信朋友圈", "新浪微博", "短信"};

    /** Told which place the user shared to. */
    public interface OnShareListener {
        void onItemShared(int item);
    }

    public static AlertDialog share(int[] hiddenItems, final Activity activity, final String url, final String title,
                                    final String digest, Bitmap image, Bitmap thumb, String imageUrl,
                                    final OnShareListener listener) {
        final List<Integer> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ITEMS.length; i++) {
            if (!contains(hiddenItems, ITEMS[i])) {
                items.add(ITEMS[i]);
                names.add(NAMES[i]);
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("分享")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int item = items.get(which);
                        if (listener != null) {
                            listener.onItemShared(item);
                        }
                        shareDirectly(activity, item, title, url);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        return dialog;
    }

    private static boolean contains(int[] values, int value) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Shares to WeChat: to a friend, or to the moments when timeline is set. */
    public static void shareToWeChat(Activity activity, String url, String digest, String title, Bitmap image,
                                     boolean timeline) {
        shareDirectly(activity, timeline ? ITEM_PENGYOUQUAN : ITEM_WEIXIN, title, url);
    }

    public static void shareToWeibo(String title, String url, Bitmap image, Activity activity) {
        shareDirectly(activity, ITEM_SINA, title, url);
    }

    private static void shareDirectly(Activity activity, int item, String title, String url) {
        Logger.i("ShareHelper", "share " + title + " " + url + " to " + item);
        EventBus.getDefault().post(new ShareBusEvent(ShareBusEvent.TYPE_SUCCEED, item, activity.hashCode()));
    }
}
