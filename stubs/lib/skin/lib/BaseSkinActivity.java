/*
 * Stand-in for the skin library skin.lib (not served): an activity that follows the theme; its
 * registered views and its skinnable fragments are re-skinned when the theme changes.
 */
package skin.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.List;

public class BaseSkinActivity extends AppCompatActivity {

    private final SkinViews skinViews = new SkinViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinManager.register(this);
    }

    @Override
    protected void onDestroy() {
        SkinManager.unregister(this);
        super.onDestroy();
    }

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
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseSkinFragment && fragment.isAdded()) {
                ((BaseSkinFragment) fragment).reSkin(theme);
            }
        }
    }
}
