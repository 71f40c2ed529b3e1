/*
 * Stand-in for the skin library skin.lib (not served): one attribute of a view ("background",
 * "textColor" or "src") and the resource it takes, applied again in each theme.
 */
package skin.lib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SkinViewAttr {

    public final String attrName;
    public final int resId;

    public SkinViewAttr(String attrName, int resId) {
        this.attrName = attrName;
        this.resId = resId;
    }

    void apply(View view, SkinTheme theme) {
        boolean isColor = "color".equals(view.getResources().getResourceTypeName(resId));
        if ("background".equals(attrName)) {
            if (isColor) {
                view.setBackgroundColor(theme.getColor(resId));
            } else {
                view.setBackgroundResource(theme.getId(resId));
            }
        } else if ("textColor".equals(attrName) && view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getColorStateList(resId));
        } else if ("src".equals(attrName) && view instanceof ImageView) {
            ((ImageView) view).setImageResource(theme.getId(resId));
        }
    }
}
