package com.elveza.android.gubainfo.util;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.elveza.account.AccountManager;
import com.elveza.android.data.ContextKey;

/** What the parts of a user's home page share. */
public class UserHomeHelper {

    /** The shown user's nickname, once the header has it. */
    public static final ContextKey<String> $nickName = ContextKey.create("$nickName");
    /** Switches the page's tab (by its anchor). */
    public static final ContextKey<ChangePage> $changePage = ContextKey.create("$changePage");

    /** Switches the home page's tab to the anchor's, handing the bundle to that tab's fragment. */
    public interface ChangePage {
        void selectPage(int anchor, Bundle bundle);

        void selectPage(int anchor);
    }

    /** Whether the user id is the logged-in user's (an empty id means one's own page). */
    public static boolean isMe(String uid) {
        String me = AccountManager.AccountInfo.getUID();
        return TextUtils.isEmpty(uid) ? !TextUtils.isEmpty(me) : uid.equals(me);
    }

    /** The colour with the alpha (0 to 1, clamped) in place of its own. */
    public static int getColorWithAlpha(float alpha, int color) {
        int a = (int) (Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }
}
