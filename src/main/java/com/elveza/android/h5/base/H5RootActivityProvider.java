package com.elveza.android.h5.base;

import android.app.Activity;

/**
 * Tells a web view the activity it shows in.
 */
public interface H5RootActivityProvider {

    Activity getRootActivity();
}
