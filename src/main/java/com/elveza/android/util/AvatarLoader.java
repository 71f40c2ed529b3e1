package com.elveza.android.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.elveza.config.AccountConfig;

/**
 * Shows users' avatars: the avatar of a user id is served by the avatar service
 * ({@code <avatar address>/qface/<id>/<size>}); the default picture stands until it has loaded.
 */
public final class AvatarLoader {

    private static final int AVATAR_SIZE = 120;

    private AvatarLoader() {
    }

    public static int getAvatarSize() {
        return AVATAR_SIZE;
    }

    /** The id as the avatar service knows it: no spaces, never null. */
    public static String convertUserId(String userId) {
        return userId == null ? "" : userId.trim();
    }

    public static String getAvatarUrl(String userId) {
        return getAvatarUrl(userId, AVATAR_SIZE);
    }

    private static String getAvatarUrl(String userId, int size) {
        String base = AccountConfig.avatarGet.get();
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(userId)) {
            return null;
        }
        if (!base.startsWith("http")) {
            base = "https://" + base;
        }
        return base + "/qface/" + convertUserId(userId) + "/" + (size > 0 ? size : AVATAR_SIZE);
    }

    /** The avatar of the user id, at the size given (0: the default size). */
    public static void loadAvatar(ImageView view, int radius, int defaultRes, String userId, int size, int vLevel) {
        display(getAvatarUrl(userId, size), view, radius, defaultRes, vLevel);
    }

    /** The avatar at the address given. */
    public static void loadAvatar(String url, ImageView view, int radius, int defaultRes, int vLevel) {
        display(url, view, radius, defaultRes, vLevel);
    }

    /** As {@link #display}, under the name the discover page calls. */
    public static void displayAvatar(String url, ImageView view, int radius, int defaultRes, int vLevel) {
        display(url, view, radius, defaultRes, vLevel);
    }

    /** Shows the default picture, then the picture at the address if there is one. */
    public static void display(String url, ImageView view, int radius, int defaultRes, int vLevel) {
        if (view == null) {
            return;
        }
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        if (!TextUtils.isEmpty(url)) {
            BitmapUtils.displayImage(url, view);
        }
    }
}
