/*
 * Stand-in for the skin library skin.lib (not served): the views of a screen that follow the
 * theme, re-skinned together.
 */
package skin.lib;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SkinViews {

    private final Map<View, List<SkinViewAttr>> attrViews = new LinkedHashMap<>();
    private final List<SkinnableView> customViews = new ArrayList<>();

    void add(View view, List<SkinViewAttr> attrs) {
        attrViews.put(view, new ArrayList<>(attrs));
        for (SkinViewAttr attr : attrs) {
            attr.apply(view, SkinManager.getTheme());
        }
    }

    void add(SkinnableView view) {
        if (!customViews.contains(view)) {
            customViews.add(view);
        }
    }

    void remove(SkinnableView view) {
        customViews.remove(view);
    }

    void reSkin(SkinTheme theme) {
        for (Map.Entry<View, List<SkinViewAttr>> e : attrViews.entrySet()) {
            for (SkinViewAttr attr : e.getValue()) {
                attr.apply(e.getKey(), theme);
            }
        }
        for (SkinnableView view : new ArrayList<>(customViews)) {
            view.reSkin(theme);
        }
    }
}
