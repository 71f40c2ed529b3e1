package com.elveza.android.lib.h5.view;

import android.view.View;

/** The title bar around a web page, where the page may put its buttons. */
public interface AttachView {

    /**
     * Shows a title bar button: position (0 left, 1 right), its tag, its text (or an icon when
     * iconRes is above 0), its visibility and what a tap does.
     */
    void setTitleBarBtn(int position, String tag, String text, int iconRes, int visibility, View.OnClickListener listener);
}
