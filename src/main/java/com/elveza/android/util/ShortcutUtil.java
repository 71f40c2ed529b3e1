package com.elveza.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * Puts shortcuts on the launcher: through the shortcut service where the system has one, else
 * by the launcher's install broadcast.
 */
public final class ShortcutUtil {

    private ShortcutUtil() {
    }

    /** Adds the shortcut under the id; false when the launcher takes none. */
    public static boolean addShortcut(Context context, String id, String name, int iconRes, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager == null || !manager.isRequestPinShortcutSupported()) {
                return false;
            }
            ShortcutInfo info = new ShortcutInfo.Builder(context, id)
                    .setShortLabel(name)
                    .setIcon(Icon.createWithResource(context, iconRes))
                    .setIntent(intent.getAction() == null ? new Intent(intent).setAction(Intent.ACTION_VIEW) : intent)
                    .build();
            return manager.requestPinShortcut(info, null);
        }
        installShortcut(context, name, intent, iconRes);
        return true;
    }

    /** Adds the shortcut under its name. */
    public static void addShortcut(Context context, String name, Intent intent, int iconRes) {
        addShortcut(context, name, name, iconRes, intent);
    }

    /** The launcher's install broadcast. */
    public static void installShortcut(Context context, String name, Intent intent, int iconRes) {
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
    }

    /** Whether a shortcut of the name is pinned (known only through the shortcut service). */
    public static boolean hasShortcut(Context context, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null) {
                for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                    if (name != null && name.equals(String.valueOf(info.getShortLabel()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
