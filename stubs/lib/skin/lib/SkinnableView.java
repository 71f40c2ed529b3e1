/*
 * Stand-in for the skin library skin.lib (not served): a view that redraws itself for a new theme.
 */
package skin.lib;

public interface SkinnableView {
    void reSkin(SkinTheme skinTheme);
}
