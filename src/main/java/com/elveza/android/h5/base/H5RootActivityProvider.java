package com.elveza.android.h5.base;

import android.app.Activity;
import android.view.View;
import android.os.Bundle;

/**
 * Tells a web view the activity it shows in.
 */
public interface H5RootActivityProvider {

    Activity getRootActivity();

    /** The arguments of the fragment that shows the web view, or null. */
    default Bundle getFragmentArguments() {
        return null;
    }

    /** Sets up a title bar button that the page's script asks for; nothing until overridden. */
    default void setTitleBarBtn(int type, String action, String title, int icon, int visible, View.OnClickListener listener) {
    }
}
