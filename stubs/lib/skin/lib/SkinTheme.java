/*
 * Stand-in for the skin library skin.lib (not served): the app's themes. Each theme picks, for a
 * resource, the variant named with its suffix (em_skin_color_5_black for BLACK) when the app has
 * one, else the resource itself.
 */
package skin.lib;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public enum SkinTheme {
    DEFAULT("默认", ""),
    WHITE("白色", "_white"),
    BLACK("黑色", "_black");

    private final String themeName;
    private final String suffix;

    SkinTheme(String themeName, String suffix) {
        this.themeName = themeName;
        this.suffix = suffix;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getSuffix() {
        return suffix;
    }

    /** The current theme. */
    public static SkinTheme getSkinResources() {
        return SkinManager.getTheme();
    }

    /** The resource id of this theme's variant of resId (resId itself when there is none). */
    public int getId(int resId) {
        if (suffix.isEmpty() || resId == 0) {
            return resId;
        }
        Context context = SkinManager.context();
        try {
            Resources res = context.getResources();
            int id = res.getIdentifier(res.getResourceEntryName(resId) + suffix, res.getResourceTypeName(resId), res.getResourcePackageName(resId));
            return id != 0 ? id : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(SkinManager.context(), getId(resId));
    }

    public ColorStateList getColorStateList(int resId) {
        return ContextCompat.getColorStateList(SkinManager.context(), getId(resId));
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(SkinManager.context(), getId(resId));
    }
}
