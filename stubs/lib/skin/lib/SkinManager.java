/*
 * Stand-in for the skin library skin.lib (not served): keeps the chosen theme (saved in the app's
 * preferences) and re-skins the open activities when it changes.
 */
package skin.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SkinManager {

    private static final String PREFS = "skin";
    private static final String KEY = "theme";
    private static final SkinManager INSTANCE = new SkinManager();
    private static final List<WeakReference<BaseSkinActivity>> ACTIVITIES = new ArrayList<>();
    private static Context sContext;
    private static SkinTheme sTheme = SkinTheme.DEFAULT;

    private SkinManager() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String saved = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, SkinTheme.DEFAULT.name());
        try {
            sTheme = SkinTheme.valueOf(saved);
        } catch (IllegalArgumentException e) {
            sTheme = SkinTheme.DEFAULT;
        }
    }

    static Context context() {
        return sContext;
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public static SkinTheme getTheme() {
        return sTheme;
    }

    public static SkinTheme getSkinTheme() {
        return sTheme;
    }

    public static SkinTheme getSkin() {
        return sTheme;
    }

    public static SkinTheme getSkinResources() {
        return sTheme;
    }

    public static SkinTheme getResources() {
        return sTheme;
    }

    public static SkinTheme getCurrentSkin() {
        return sTheme;
    }

    public static SkinTheme getCurrentTheme() {
        return sTheme;
    }

    /** Saves the theme and re-skins every open skinnable activity, the given one first. */
    public static void setTheme(SkinTheme theme, BaseSkinActivity activity) {
        sTheme = theme;
        if (sContext != null) {
            sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, theme.name()).apply();
        }
        if (activity != null) {
            activity.reSkin(theme);
        }
        for (BaseSkinActivity each : activities()) {
            if (each != activity) {
                each.reSkin(theme);
            }
        }
    }

    public int getColor(int resId) {
        return sTheme.getColor(resId);
    }

    public int getId(int resId) {
        return sTheme.getId(resId);
    }

    public Drawable getDrawable(int resId) {
        return sTheme.getDrawable(resId);
    }

    public String getThemeSuffix() {
        return sTheme.getSuffix();
    }

    static synchronized void register(BaseSkinActivity activity) {
        ACTIVITIES.add(new WeakReference<>(activity));
    }

    static synchronized void unregister(BaseSkinActivity activity) {
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            BaseSkinActivity a = ACTIVITIES.get(i).get();
            if (a == null || a == activity) {
                ACTIVITIES.remove(i);
            }
        }
    }

    private static synchronized List<BaseSkinActivity> activities() {
        List<BaseSkinActivity> list = new ArrayList<>();
        for (WeakReference<BaseSkinActivity> ref : ACTIVITIES) {
            if (ref.get() != null) {
                list.add(ref.get());
            }
        }
        return list;
    }
}
