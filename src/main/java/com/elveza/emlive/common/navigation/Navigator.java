package com.elveza.emlive.common.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elveza.emlive.home.view.activity.H5Activity;
import com.elveza.emlive.live.view.activity.AdH5Activity;
import com.elveza.emlive.live.view.activity.LiveActivity;
import com.elveza.emlive.live.view.activity.LiveFinishActivity;
import com.elveza.emlive.sdk.SdkConfig;
import com.elveza.emlive.sdk.channel.model.Channel;

/**
 * Opens the live screens from one another.
 */
public final class Navigator {

    private Navigator() {
    }

    /** The end screen of a channel's broadcast. */
    public static void navigateToChannel(Context context, Channel channel) {
        Intent intent = new Intent(context, LiveFinishActivity.class).putExtra("channel", channel);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Another channel's room. */
    public static void navigateToRoom(Activity activity, int channelId, Channel channel, String avatarSize) {
        activity.startActivity(new Intent(activity, LiveActivity.class)
                .putExtra("channelId", channelId)
                .putExtra("channel", channel)
                .putExtra("avator_size", avatarSize));
    }

    /** A live service page whose result comes back as the request code. */
    public static void navigateForResult(Activity activity, String url, int requestCode) {
        activity.startActivityForResult(new Intent(activity, H5Activity.class).putExtra("url", url), requestCode);
    }

    /**
     * The room's ad page: op style 1 shows it as a dialog over the room, others as a page; the
     * flag marks the floating-window variant.
     */
    public static void navigateToAd(Activity activity, String url, boolean isLive, int opStyle, boolean isFloating) {
        activity.startActivity(new Intent(activity, AdH5Activity.class)
                .putExtra("url", url)
                .putExtra("is_live", isLive)
                .putExtra("extra_ad_h5_op_type", opStyle)
                .putExtra("extra_ad_h5_window_type", isFloating));
    }

    /** The live app's download page. */
    public static void openAppDownload(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SdkConfig.host() + "/lvbpages/download")));
    }
}
