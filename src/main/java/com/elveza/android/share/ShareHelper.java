package com.elveza.android.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
    public static final int ITEM_MORE = 0;
    public static final int ITEM_QQ = 5;
    public static final int ITEM_GUBA = 9;

    private static final int[] ITEMS = {ITEM_WEIXIN, ITEM_PENGYOUQUAN, ITEM_SINA, ITEM_MESSAGE};
    private static final String[] NAMES = {"微信好友", "微信朋友圈", "新浪微博", "短信"};

    /** Told which place the user shared to. */
    public interface OnShareListener {
        void onItemShared(int item);
    }

    /** Told which place the user chose (the caller shares to the forum itself). */
    public interface OnItemSharedListener extends OnShareListener {
    }

    /** The picture to share, asked for when the user has chosen (it may have loaded by then). */
    public interface BitmapProvider {
        Bitmap provide();
    }

    private static String nameOf(int item) {
        switch (item) {
            case ITEM_QQ:
                return "QQ";
            case ITEM_GUBA:
                return "股吧";
            case ITEM_MORE:
                return "更多";
            default:
                for (int i = 0; i < ITEMS.length; i++) {
                    if (ITEMS[i] == item) {
                        return NAMES[i];
                    }
                }
                return String.valueOf(item);
        }
    }

    /**
     * A dialog of the given places; the one chosen is told to the listener, then shared to (the
     * forum is the listener's; "more" offers the device's apps that take text; WeChat's two only
     * when WeChat is installed).
     */
    public static AlertDialog shareToItems(final List<Integer> items, final Activity activity, final String content,
                                           final String title, final String link, Bitmap image, Bitmap thumb,
                                           String pictureUrl, final OnItemSharedListener listener,
                                           final BitmapProvider provider) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = nameOf(items.get(i));
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("分享")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int item = items.get(which);
                        if (listener != null) {
                            listener.onItemShared(item);
                        }
                        if (item == ITEM_MORE) {
                            shareLink(activity, null, title, link, content);
                        } else if ((item == ITEM_WEIXIN || item == ITEM_PENGYOUQUAN)
                                && !com.elbbbird.android.socialsdk.SocialSDK.isWeChatInstalled()) {
                            Logger.i("ShareHelper", "WeChat is not installed: no share to " + item);
                        } else if (item != ITEM_GUBA) {
                            shareDirectly(activity, item, title, link);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        return dialog;
    }

    /** The share text: "title link" with the app's name at the end. */
    public static String buildShareText(String appName, String title, String link) {
        StringBuilder text = new StringBuilder();
        if (title != null && !title.isEmpty()) {
            text.append(title).append(' ');
        }
        if (link != null && !link.isEmpty()) {
            text.append(link).append(' ');
        }
        return text.append("(来自").append(appName).append(")").toString();
    }

    /** Shares a picture with its text: the dialog of places, each a share of the text. */
    public static AlertDialog shareWithImage(Activity activity, String text, Bitmap image) {
        return share(null, activity, null, text, text, image, image, null, null);
    }

    /** Offers the device's apps that take text, with the title, content and link. */
    public static void shareLink(Activity activity, String pictureUrl, String title, String link, String content) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, content, link}) {
            if (part != null && !part.isEmpty()) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, "分享到"));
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
