package com.elveza.android.h5.base;

import android.app.Activity;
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
}
