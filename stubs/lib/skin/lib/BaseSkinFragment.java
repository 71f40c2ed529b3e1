/*
 * Stand-in for the skin library skin.lib (not served): a fragment that follows the theme; its
 * registered views and child fragments are re-skinned when the theme changes.
 */
package skin.lib;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

public class BaseSkinFragment extends Fragment {

    private final SkinViews skinViews = new SkinViews();

    public void addSkinView(View view, List<SkinViewAttr> attrs) {
        skinViews.add(view, attrs);
    }

    public void addCustomView(SkinnableView view) {
        skinViews.add(view);
    }

    public void removeCustomView(SkinnableView view) {
        skinViews.remove(view);
    }

    public void reSkin(SkinTheme theme) {
        skinViews.reSkin(theme);
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof BaseSkinFragment && child.isAdded()) {
                    ((BaseSkinFragment) child).reSkin(theme);
                }
            }
        }
    }
}
