package com.elveza.debug.api;

import android.content.Context;
import android.content.Intent;

/**
 * The testers' page of the app (its config items).
 */
public interface TestPageApi {
    Intent getTestPageIntent(Context context);
}
