package com.elveza.android.lib.modules.navigator;

import android.content.Context;
import android.os.Bundle;

/**
 * Opens the screens of one module by view name; returns false for a name it does not know.
 */
public interface Navigator {
    boolean onStart(Context context, String viewName, Bundle extras);
}
